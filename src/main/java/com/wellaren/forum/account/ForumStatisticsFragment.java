/*
 * Shows a forum module's statistics as one card with a row per available count, choosing dark or
 * light layouts by the theme's primary background colour. onActivityCreated reads the module id,
 * looks up the forum account in the session store, hides both the card and the empty view, and
 * starts a LoadStatisticsTask. The task shows the progress bar, fetches statistics in the
 * background, then turns each non-null count into a StatisticsItem and either installs a
 * StatisticsCard or shows the empty view. The refresh menu item and an activity result with
 * request code 111 start the same load again.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.SessionStore.SessionResult;
import com.wellaren.model.StatisticsItem;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.util.BaseTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ways.to.make.money.pcuyygfuusdvdakskq.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The view fields are assigned in onActivityCreated, so they stay null until then and the load
 * task depends on that method having run first.
 */
public final class ForumStatisticsFragment extends Fragment {

    /**
     * Read from the ARG_MODULE_ID argument; it keys the account lookup and every session store
     * call the task makes.
     */
    protected long moduleId;
    /**
     * Set in onCreate; onCreateView and the card classes read its theme, so onCreate must run
     * before any of them.
     */
    protected ApplicationContext appContext;

    /**
     * Looked up once in onActivityCreated; the task checks its statistics field to decide whether
     * the account must be loaded before fetching.
     */
    private ForumAccount forumAccount;

    /**
     * Holds the most recent task; the refresh item reads its status so that a second load is not
     * started while one is still running.
     */
    private LoadStatisticsTask loadTask;

    /**
     * Shown only when at least one count arrived; after an attached task finishes, exactly one of
     * this card and the empty view is visible.
     */
    private CardViewNative statsCard;
    private TextView emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked and the refresh item never appears.
        setHasOptionsMenu(true);

        // Get application
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Any value other than exactly DARK falls through to the light layout.
        if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing key yields 0 from getLong, which is then used as the module id.
        moduleId = getArguments().getLong("ARG_MODULE_ID");

        forumAccount = appContext.sessionStore.getForumAccount(moduleId);

        // Both views are found through the activity rather than getView(), and start hidden until
        // the task decides which one to show.
        statsCard = getActivity().findViewById(R.id.card_statistics_stats);
        statsCard.setVisibility(View.GONE);
        emptyView = getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);


        // Every pass through onActivityCreated starts a load without checking for an earlier task.
        loadTask = new LoadStatisticsTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            MenuItem refresh = menu.findItem(R.id.menu_refresh);
            // The icon follows the contrast colour against the action bar background: white
            // contrast gets the white icon, anything else the black one. A malformed colour string
            // makes parseColor throw; it is logged and the item keeps its default icon.
            int contrastColor = ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.theme.ActionBarBgColor));
            if (contrastColor == Color.WHITE) {
                refresh.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refresh.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // A new load starts only when no task exists or the last one has finished, so quick
            // repeated taps do not overlap fetches; the item is passed to the superclass either
            // way.
            if (loadTask == null || loadTask.status == BaseTask.Status.FINISHED) {
                loadTask = new LoadStatisticsTask();
                loadTask.execute();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 111 reloads whatever the resultCode, without checking whether a task is
        // already running.
        if (requestCode == 111) {
            loadTask = new LoadStatisticsTask();
            loadTask.execute();
        }
    }

    /**
     * Fades the bar out and relies on ProgressFadeListener to set it GONE at the end, since the
     * animation by itself does not change visibility. Does nothing when the fragment has no view.
     */
    private void hideProgress() {
        try {
            if (getView() != null) {
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                Animation progressAnimOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                progressAnimOut.setAnimationListener(new ProgressFadeListener(progressBar));
                progressBar.startAnimation(progressAnimOut);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * A null view here throws inside the try and is only logged, so no bar is shown.
     */
    private void showProgress() {
        try {
            ProgressBar progressBar = getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Keeps the bar that started the fade so the end callback hides that same instance.
     */
    final class ProgressFadeListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressFadeListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        //************************************************************************************************************
        //** AnimationListener implementation 

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // Runs after fade_out_fast finishes, taking the bar out of the layout.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * doInBackground only returns fetchStatistics's result, and onPostExecute fills the views from
     * it; the status read by the refresh handler comes from BaseTask.
     */
    private final class LoadStatisticsTask extends BaseTask {

        @Override
        protected final Object doInBackground() {
            return fetchStatistics();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The cast holds because doInBackground returns either a SessionResult from the
            // session store or null.
            SessionResult<ForumStatistics> sr = (SessionResult<ForumStatistics>) result;
            // When the fragment is detached all view work is skipped, including hiding the
            // progress bar.
            if (isAdded()) {
                if (sr != null && sr.success && sr.data != null) {
                    // The default DecimalFormat groups digits by locale, so with US symbols a
                    // count of 12345 is shown as 12,345.
                    DecimalFormat myFormatter = new DecimalFormat();
                    List<StatisticsItem> items = new ArrayList<StatisticsItem>();

                    // Each count is optional: a null field adds no row, so rows keep this fixed
                    // order but some may be missing. A count of zero is not null and still gets a
                    // row.
                    if (sr.data.totalThreads != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.label = getString(R.string.total_threads);
                        item.value = myFormatter.format(sr.data.totalThreads);
                        items.add(item);
                    }
                    if (sr.data.totalPosts != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.label = getString(R.string.total_posts);
                        item.value = myFormatter.format(sr.data.totalPosts);
                        items.add(item);
                    }
                    if (sr.data.totalMembers != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.label = getString(R.string.total_members);
                        item.value = myFormatter.format(sr.data.totalMembers);
                        items.add(item);
                    }
                    if (sr.data.activeMembers != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.label = getString(R.string.active_members);
                        item.value = myFormatter.format(sr.data.activeMembers);
                        items.add(item);
                    }
                    if (sr.data.totalOnline != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.label = getString(R.string.total_online);
                        item.value = myFormatter.format(sr.data.totalOnline);
                        items.add(item);
                    }
                    if (sr.data.guestOnline != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.label = getString(R.string.guest_online);
                        item.value = myFormatter.format(sr.data.guestOnline);
                        items.add(item);
                    }

                    if (items.size() > 0) {
                        StatisticsCard card = new StatisticsCard(appContext);
                        card.items = items;
                        card.A();
                        // The first successful result sets the card on the view; later refreshes
                        // pass the new card to statsCard.a instead.
                        if (statsCard.getCard() == null) {
                            statsCard.setCard(card);
                        } else {
                            statsCard.a(card);
                        }
                        statsCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        // A successful response whose counts are all null shows the empty view
                        // like a failure, but without a toast.
                        statsCard.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    // Only a non-empty server message is toasted; a null result from a caught
                    // exception shows the empty view silently.
                    if (sr != null && sr.message != null && sr.message.length() > 0) {
                        Toast.makeText(getActivity(), sr.message, Toast.LENGTH_LONG).show();
                    }
                }
                // Reached on every attached outcome, so the bar is hidden after success, empty
                // data or failure alike.
                hideProgress();
            }
        }

        @Override
        protected final void onPreExecute() {
            showProgress();
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the background thread, calling the session store in sequence and never touching
         * views.
         */
        private SessionResult<ForumStatistics> fetchStatistics() {
            try {
                // Load the forum account first when its statistics are missing
                if (forumAccount.statistics == null) {
                    // Any exception here is logged and turns into a null result, including one
                    // from a null forumAccount. onPostExecute then shows the empty view.
                    appContext.sessionStore.loadForumAccount(moduleId);
                }
                // Fetched whether or not the account load ran; onPostExecute reads its success,
                // data and message fields.
                return appContext.sessionStore.getForumStatistics(moduleId);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return null;
        }
    }

    /**
     * items must be assigned before the list rows are built, because c() iterates it directly.
     */
    public final class StatisticsCard extends CardWithList {
        List<StatisticsItem> items;
        /**
         * Replaced with a fresh list every time c() runs.
         */
        private List<ListObject> rows;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader a() {
            // imageUrl is left unset here, so the header's icon is hidden and only the title is
            // shown.
            StatisticsHeader header = new StatisticsHeader(m());
            header.a(getString(R.string.statistics));
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<ListObject> c() {
            // Each item becomes one row with the same list icon, in the order the task added them.
            rows = new ArrayList<ListObject>();
            for (StatisticsItem item : items) {
                StatisticsRow row = new StatisticsRow(this);
                row.label = item.label;
                row.value = item.value;
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                rows.add(row);
            }
            return rows;
        }

        @Override
        public final View a(ListObject item, View view) {
            TextView labelView = view.findViewById(R.id.row_label);
            TextView valueView = view.findViewById(R.id.row_value);
            ImageView iconView = view.findViewById(R.id.icon);
            StatisticsRow row = (StatisticsRow) item;
            labelView.setText(row.label);
            // Values longer than 20 characters keep their first 19 plus an ellipsis, so a
            // 25-character value shows 19 characters then ...; a value of exactly 20 is shown
            // whole.
            if (row.value.length() > 20) {
                valueView.setText(row.value.substring(0, 19) + "...");
            } else {
                valueView.setText(row.value);
            }
            iconView.setImageResource(row.iconRes);
            // The icon tint is fixed and does not follow the theme.
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int d() {
            // Uses the same DARK test as the fragment's own layout so rows match the card's
            // background.
            if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        public final class StatisticsRow extends DefaultListObject {
            public String label;
            public String value;
            public int iconRes;

            public StatisticsRow(Card weakParentCard) {
                super(weakParentCard);

                // Tapping a row toasts its full value, which shows text that the row itself
                // truncated.
                a(new OnItemClickListener() {
                    @Override
                    public final void a(ListObject listObject) {
                        StatisticsRow row = (StatisticsRow) listObject;
                        Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        public final class StatisticsHeader extends CardHeader {
            public String imageUrl;

            public StatisticsHeader(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView icon = view.findViewById(R.id.card_header_ico);
                    if (icon != null) {
                        // A null or empty URL hides the icon instead of starting an image request.
                        if (TextUtils.isEmpty(imageUrl)) {
                            icon.setVisibility(View.GONE);
                        } else {
                            try {
                                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder
                                                .newBuilderWithSource(Uri.parse(imageUrl))
                                                .build());
                                builder.d = false;
                                // Passing the icon's current controller lets Fresco reuse it when
                                // the header is bound again.
                                icon.setController(builder
                                        .setOldController(icon.getController())
                                        .build());
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    }

                    TextView titleView = view.findViewById(R.id.card_header_title);
                    if (titleView != null) {
                        titleView.setText(A);
                        // The title colour comes from the theme's title colour resource, chosen by
                        // the same DARK test as the layouts.
                        if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
                            titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }

            }
        }
    }
}
