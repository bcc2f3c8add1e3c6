/*
 * Checks the forum statistics screen under Robolectric against the ForumServer that ForumTestBase
 * starts, whose data is reloaded from its file before each test. Each test may edit forum().data,
 * then opens ForumStatisticsActivity, either directly through open() or by a tap on the account
 * screen. It waits with settle() for the load and what it posts back to the main thread, then
 * reads the statistics card row by row through the row labels. The rows follow the counts that
 * ForumServer.statistics() puts in its answer, so removing a part of the data removes its rows.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.ways.to.make.money.pcuyygfuusdvdakskq.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class StatisticsScreenTest extends ForumTestBase {

    private Activity open() throws Exception {
        final Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        final Activity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        // setup() only creates and resumes the activity; settle() lets the background load finish
        // and runs its callback, so the rows exist before any assertion reads them.
        settle();
        return activity;
    }

    private static String value(final Activity activity, final String label) {
        // row() throws an AssertionError listing the labels present when no row has this label, so
        // a missing count fails here with a readable message.
        return ((TextView) row(activity.findViewById(R.id.card_statistics_stats), label).findViewById(R.id.row_value)).getText().toString();
    }

    private static void refresh(final Activity activity) throws Exception {
        // One tap and a settle, for a plain reload; refreshTwice also checks that a second tap
        // during a running load starts none.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
    }

    @Test
    public void openingFromTheAccountScreenShowsTheCounts() throws Exception {
        // Set before the screen is built; the label colour check at the end of this test depends
        // on it.
        app.configManager.theme.PrimaryBgColor = "DARK";
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        row(main.findViewById(R.id.card_forum), "Statistics").performClick();
        // Robolectric records the started intent without launching it, so the test builds the
        // statistics activity from that intent, with whatever extras MainActivity put in it.
        final Intent intent = shadowOf(app).getNextStartedActivity();
        final Activity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        settle();
        final ViewGroup card = activity.findViewById(R.id.card_statistics_stats);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals("Statistics", title(card));
        assertEquals(Arrays.asList("Threads", "Posts", "Members", "Active members", "Online", "Guests online"), labels(card));
        assertEquals("2", value(activity, "Threads"));
        assertEquals("15", value(activity, "Posts"));
        assertEquals("2", value(activity, "Active members"));
        // Online shows the server's totalOnline, which is the members marked online plus
        // guestsOnline.
        assertEquals("1,234,568", value(activity, "Online"));
        final TextView label = row(card, "Threads").findViewById(R.id.row_label);
        assertEquals(activity.getColor(R.color.theme_dark_text), label.getCurrentTextColor());
    }

    @Test
    public void tappingARowToastsItsWholeValue() throws Exception {
        // The value fits in a long; its grouped form, 1,234,567,890,123,456,789, is 25 characters,
        // too long for the row.
        forum().data.put("guestsOnline", 1234567890123456789L);
        final Activity activity = open();
        // The row keeps the first 19 characters of the grouped number and adds "..."; the tap
        // below shows the whole value in a toast.
        assertEquals("1,234,567,890,123,4...", value(activity, "Guests online"));
        row(activity.findViewById(R.id.card_statistics_stats), "Guests online").performClick();
        assertEquals("1,234,567,890,123,456,789", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAndResult111Reload() throws Exception {
        final Activity activity = open();
        final MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh);
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());
        // Changed after the first load, so seeing 5 afterwards proves that the refresh fetched the
        // counts again.
        forum().data.put("guestsOnline", 5);
        refreshTwice(activity);
        assertEquals("5", value(activity, "Guests online"));

        final CardViewNative view = activity.findViewById(R.id.card_statistics_stats);
        final Object card = view.getCard();
        // Request code 111 with result 0 and no data also reloads; assertNotSame checks that a new
        // Card object was set on the view rather than the old one being reused.
        activity.getFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
        settle();
        assertNotSame(card, view.getCard());

        // A white action bar gives the black refresh icon instead of the white one; a second
        // activity is opened so its menu is built with the new theme.
        app.configManager.theme.ActionBarBgColor = "#FFFFFF";
        final MenuItem black = shadowOf(open()).getOptionsMenu().findItem(R.id.menu_refresh);
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(black.getIcon()).getCreatedFromResId());
    }

    @Test
    public void onlyTheCountsGivenGetRows() throws Exception {
        // Without guestsOnline the server sends neither totalOnline nor guestOnline, so the Online
        // and Guests online rows disappear.
        forum().data.remove("guestsOnline");
        final Activity activity = open();
        assertEquals(Arrays.asList("Threads", "Posts", "Members", "Active members"), labels(activity.findViewById(R.id.card_statistics_stats)));
        // With threads, members and guestsOnline all gone, statistics() answers an empty object
        // with status 200; the screen hides the card and shows the empty view, and since nothing
        // failed, no toast appears.
        forum().data.remove("threads");
        forum().data.remove("members");
        refresh(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aForumErrorShowsTheEmptyViewAndItsMessage() throws Exception {
        final String forumUrl = app.configManager.forumUrls.get(1L);
        // The request path becomes /closed/statistics, which the server answers with 404 and the
        // message checked below; the screen shows that message as a toast.
        app.configManager.forumUrls.put(1L, forumUrl + "closed/");
        final Activity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals("No such request: /closed/statistics", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        app.configManager.forumUrls.put(1L, "http://127.0.0.1:1/");
        refresh(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }
}
