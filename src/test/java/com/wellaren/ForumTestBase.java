package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.stub.ForumServer;
import com.wellaren.util.BaseTask;
import com.ways.to.make.money.pcuyygfuusdvdakskq.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Runs the forum stand-in on the settings file's forum address, with its data file fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {

    private static ForumServer server;
    protected ApplicationContext app;

    @Before
    public void startForum() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        if (server == null) {
            final URI forum = URI.create(app.configManager.forumUrls.get(1L));
            server = new ForumServer(new File("stubs/forum/forum-data.json"), forum.getPort());
        }
        server.reload();
    }

    protected static ForumServer forum() {
        return server;
    }

    /** Lets every queued background task finish and runs what they post back, until nothing is left. */
    public static void settle() throws InterruptedException {
        for (int round = 0; round < 4; round++) {
            final CountDownLatch reached = new CountDownLatch(1);
            new BaseTask() {
                @Override
                protected Object doInBackground() {
                    reached.countDown();
                    return null;
                }
            }.execute();
            reached.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The labels of a card's rows, in order. */
    protected static List<String> labels(final ViewGroup card) {
        final List<String> labels = new ArrayList<String>();
        for (int i = 0; i < card.getChildCount(); i++) {
            final TextView label = card.getChildAt(i).findViewById(R.id.row_label);
            if (label != null) {
                labels.add(label.getText().toString());
            }
        }
        return labels;
    }

    /** The row of a card that has the given label. */
    protected static View row(final ViewGroup card, final String label) {
        for (int i = 0; i < card.getChildCount(); i++) {
            final TextView view = card.getChildAt(i).findViewById(R.id.row_label);
            if (view != null && view.getText().toString().equals(label)) {
                return card.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + label + " in " + labels(card));
    }

    /** Taps Refresh twice while the first load runs: only the first starts a load, which shows the progress. */
    protected static void refreshTwice(final Activity activity) throws InterruptedException {
        final View progress = activity.findViewById(R.id.progress);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(View.VISIBLE, progress.getVisibility());
        progress.setVisibility(View.GONE);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(View.GONE, progress.getVisibility());
        settle();
    }

    protected static String title(final View card) {
        return ((TextView) card.findViewById(R.id.card_header_title)).getText().toString();
    }
}
