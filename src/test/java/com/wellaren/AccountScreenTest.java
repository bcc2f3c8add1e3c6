/*
 * Robolectric tests of the account screen that MainActivity shows. Each test opens the activity,
 * waits with settle for the background loads, then checks the account and forum cards' titles,
 * rows and avatar, the options menu, and the screens that taps start. The token saved by signIn
 * decides whether the screen loads as a member or a guest. Config flags edited in the data from
 * forum() decide which rows appear.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.util.BaseTask;
import it.gmariotti.cardslib.library.view.CardViewNative;
import com.ways.to.make.money.pcuyygfuusdvdakskq.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AccountScreenTest extends ForumTestBase {

    /**
     * setup runs create through resume and visible; settle then lets the queued loads finish
     * before anything is checked.
     */
    private MainActivity open() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Module 1 is the one the screen shows, as the ARG_MODULE_ID checks below expect.
     */
    private ForumAccount account() {
        return app.sessionStore.getForumAccount(1);
    }

    /**
     * Only saved preferences change, so the effect shows on the next open and not on a screen
     * already shown.
     */
    private void signIn(final String token) {
        app.preferences.setForumToken(account(), token);
        app.preferences.setForumSecret(account(), "ada-secret");
    }

    private static ViewGroup card(final MainActivity activity, final int id) {
        return activity.findViewById(id);
    }

    /**
     * Row screens are started through the application context, so the started intent is read from
     * the application's shadow rather than the activity's.
     */
    private static Intent tap(final MainActivity activity, final int card, final String label) {
        row(card(activity, card), label).performClick();
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void openingShowsProgressThenTheGuestCards() throws Exception {
        // Only create and start run here, so the progress view can be checked before any load has
        // finished.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        final MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        controller.postCreate(null).resume().visible();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        final ViewGroup account = card(activity, R.id.card_account);
        assertEquals("Account", title(account));
        final SimpleDraweeView avatar = account.findViewById(R.id.card_header_ico);
        assertEquals("res:///" + R.drawable.default_avatar_light, avatar.getController().uri.toString());
        assertEquals(Arrays.asList("Sign in", "Sign up"), labels(account));
        assertEquals("Forum", title(card(activity, R.id.card_forum)));
        assertEquals(Arrays.asList("People", "Statistics"), labels(card(activity, R.id.card_forum)));
    }

    @Test
    public void darkThemePicksTheDarkLayouts() throws Exception {
        // The shared ConfigManager is changed before open, because the screen reads the theme when
        // it is built.
        app.configManager.theme.PrimaryBgColor = "DARK";
        final MainActivity activity = open();
        final ViewGroup account = card(activity, R.id.card_account);
        final View screen = activity.getFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals(activity.getColor(R.color.theme_dark_bg), ((ColorDrawable) screen.getBackground()).getColor());
        final TextView label = row(account, "Sign in").findViewById(R.id.row_label);
        assertEquals(activity.getColor(R.color.theme_dark_text), label.getCurrentTextColor());
        final SimpleDraweeView avatar = account.findViewById(R.id.card_header_ico);
        assertEquals("res:///" + R.drawable.default_avatar_dark, avatar.getController().uri.toString());
    }

    @Test
    public void signedInCardShowsTheMember() throws Exception {
        signIn("ada-token");
        final MainActivity activity = open();
        final ViewGroup account = card(activity, R.id.card_account);
        assertEquals("Ada", title(account));
        final SimpleDraweeView avatar = account.findViewById(R.id.card_header_ico);
        // The member Ada's avatar is expected at the forum's base address followed by
        // avatars/7.png.
        assertEquals(app.configManager.forumUrls.get(1L) + "avatars/7.png", avatar.getController().uri.toString());
        assertEquals(Arrays.asList("Messages", "Profile", "Sign out"), labels(account));
    }

    @Test
    public void tappingEachItemOpensItsScreen() throws Exception {
        MainActivity activity = open();
        row(card(activity, R.id.card_account), "Sign in").performClick();
        // Sign in and sign up start for a result from the activity itself, so they are read from
        // the activity's shadow with their request codes.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), started.intent.getComponent().getClassName());
        // Sign in uses request code 3 and sign up uses 7. resultForRequest111Reloads shows that a
        // result for 3 doesn't reload the screen.
        assertEquals(3, started.requestCode);
        row(card(activity, R.id.card_account), "Sign up").performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);
        assertEquals(1L, started.intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals(ForumPeopleActivity.class.getName(), tap(activity, R.id.card_forum, "People").getComponent().getClassName());
        final Intent statistics = tap(activity, R.id.card_forum, "Statistics");
        assertEquals(ForumStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals(1L, statistics.getLongExtra("ARG_MODULE_ID", 0));

        signIn("ada-token");
        activity = open();
        assertEquals(ForumMessageActivity.class.getName(), tap(activity, R.id.card_account, "Messages").getComponent().getClassName());
        final Intent profile = tap(activity, R.id.card_account, "Profile");
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("Ada", profile.getStringExtra("ARG_USER_NAME"));
        // Id 7 matches the avatars/7.png member seen in signedInCardShowsTheMember.
        assertEquals(7L, profile.getLongExtra("ARG_USER_ID", 0));
    }

    @Test
    public void signOutAsksThenReturnsToTheGuestCard() throws Exception {
        signIn("ada-token");
        final MainActivity activity = open();
        row(card(activity, R.id.card_account), "Sign out").performClick();
        // The negative button cancels: the title and the saved token must both stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("Ada", title(card(activity, R.id.card_account)));
        assertEquals("ada-token", app.preferences.getForumToken(account()));

        row(card(activity, R.id.card_account), "Sign out").performClick();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button must clear the saved token and secret and the store's session, then
        // show the guest rows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(app.preferences.getForumToken(account()));
        assertNull(app.preferences.getForumSecret(account()));
        assertNull(app.sessionStore.sessionToken);
        assertEquals(Arrays.asList("Sign in", "Sign up"), labels(card(activity, R.id.card_account)));
        // The forum ended the session: the same token no longer signs in.
        signIn("ada-token");
        assertEquals("Account", title(card(open(), R.id.card_account)));
    }

    @Test
    public void menuRefreshesAndColoursItsIcons() throws Exception {
        // Hold the background thread so that the menu is made before the first load ends.
        final CountDownLatch hold = new CountDownLatch(1);
        // Every BaseTask shares one background thread in order, so this task blocks the screen's
        // first load until the latch opens.
        new BaseTask() {
            @Override
            protected Object doInBackground() {
                try {
                    // The 10-second timeout keeps the shared thread from being held forever if the
                    // test fails before countDown.
                    return hold.await(10, TimeUnit.SECONDS);
                } catch (final InterruptedException e) {
                    return null;
                }
            }
        }.execute();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Search stays hidden while the forum config hasn't loaded yet.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        hold.countDown();
        settle();
        final MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh);
        final MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        // White icons are expected on the settings' action bar colour; the #FFFFFF bar at 775
        // expects black ones instead.
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());

        final Object card = ((CardViewNative) card(activity, R.id.card_account)).getCard();
        refreshTwice(activity);
        // A different card object after refreshing shows the cards were rebuilt, not just updated
        // in place.
        assertNotSame(card, ((CardViewNative) card(activity, R.id.card_account)).getCard());

        // For #FFFFFF the luminance is 0.299·255 + 0.587·255 + 0.114·255 = 255, above the 127.5
        // midpoint, so black is the contrasting colour.
        app.configManager.theme.ActionBarBgColor = "#FFFFFF";
        final MainActivity light = open();
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(shadowOf(light).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(shadowOf(light).getOptionsMenu().findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
    }

    @Test
    public void searchOpensTheResultsAndCollapses() throws Exception {
        final MainActivity activity = open();
        final MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("rules", true);
        final Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1L, started.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("rules", started.getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void resultForRequest111Reloads() throws Exception {
        final MainActivity activity = open();
        final CardViewNative view = activity.findViewById(R.id.card_forum);
        final Object card = view.getCard();
        final Fragment fragment = activity.getFragmentManager().findFragmentById(android.R.id.content);
        // Result code 0 for request 3 must leave the card object the same; the same result for
        // request 111 must rebuild it.
        fragment.onActivityResult(3, 0, null);
        settle();
        assertSame(card, view.getCard());
        fragment.onActivityResult(111, 0, null);
        settle();
        assertNotSame(card, view.getCard());
    }

    @Test
    public void signUpPeopleAndSearchFollowTheForumFlags() throws Exception {
        final JSONObject config = forum().data.getJSONObject("config");
        // A missing allowRegistration hides Sign up just as "0" does at 820.
        config.remove("allowRegistration");
        // Guests lose the People row when allowGuestPeople is "0", and lose the search item when
        // allowGuestSearch is "0".
        config.put("allowGuestPeople", "0").put("allowGuestSearch", "0");
        MainActivity activity = open();
        assertEquals(Arrays.asList("Sign in"), labels(card(activity, R.id.card_account)));
        assertEquals(Arrays.asList("Statistics"), labels(card(activity, R.id.card_forum)));
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());

        // The config is fetched once per account: forget it so that the next screen fetches the changed one.
        account().forumConfig = null;
        // hidePeople "1" hides People even though allowGuestPeople is now "1".
        config.put("allowRegistration", "0").put("allowGuestPeople", "1").put("hidePeople", "1");
        activity = open();
        assertEquals(Arrays.asList("Sign in"), labels(card(activity, R.id.card_account)));
        assertEquals(Arrays.asList("Statistics"), labels(card(activity, R.id.card_forum)));

        account().forumConfig = null;
        // A signed-in member still sees People with allowGuestPeople "0". With enableConversations
        // "1", Conversations sits between Messages and Profile.
        config.put("allowGuestPeople", "0").put("hidePeople", "0").put("enableConversations", "1");
        signIn("ada-token");
        activity = open();
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), labels(card(activity, R.id.card_account)));
        assertEquals(Arrays.asList("People", "Statistics"), labels(card(activity, R.id.card_forum)));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void refusedSessionOrUnreachableForumLeavesTheGuestCards() throws Exception {
        // The forum refuses this token, so loadUser leaves no user and the guest card shows.
        signIn("stale-token");
        MainActivity activity = open();
        assertEquals("Account", title(card(activity, R.id.card_account)));
        assertEquals(Arrays.asList("Sign in", "Sign up"), labels(card(activity, R.id.card_account)));

        // Nothing listens on port 1 of the loopback address, so every call throws and the screen
        // keeps its guest cards.
        app.configManager.forumUrls.put(1L, "http://127.0.0.1:1/");
        // Clearing the cached config means every flag reads as off: no Sign up, no People.
        account().forumConfig = null;
        activity = open();
        assertEquals(Arrays.asList("Sign in"), labels(card(activity, R.id.card_account)));
        assertEquals(Arrays.asList("Statistics"), labels(card(activity, R.id.card_forum)));
    }
}
