/*
 * Shows a forum module's account screen as two card lists, built from the stored forum account's
 * sign-in state and forum config. The module id comes from the fragment arguments and selects the
 * account in the session store. Both cards stay hidden while a background task loads any missing
 * config and user. When it ends, both cards are rebuilt from that same updated account, and the
 * options menu is invalidated so the search item is checked again. Row taps start forum activities
 * with the module id. Sign-out clears the stored credentials before a background sign-out runs.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.util.BaseTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ways.to.make.money.pcuyygfuusdvdakskq.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own search listener: onCreateOptionsMenu registers it with the action bar
 * SearchView, and a submitted query opens the forum search screen for this module.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener,
SearchView.OnQueryTextListener {

    /**
     * Found through the host activity in onActivityCreated. Each stays hidden until the first load
     * finishes, and every later load hands it a newly built card.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Cast from the activity's application context in onCreate. Config, preferences and the
     * session store are all reached through it, so it must be set before onCreateView runs.
     */
    protected ApplicationContext appContext;

    /**
     * Holds the latest load task, so the refresh action can skip starting a second load while one
     * is still running.
     */
    private LoadAccountTask loadTask;
    /**
     * Read from the ARG_MODULE_ID argument and passed on under the same extra name to every
     * activity started from this screen.
     */
    protected long moduleId;
    /**
     * Fetched from the session store for this module. Loads fill its config and user in place, and
     * the cards, menu and click handlers all read this one object.
     */
    private ForumAccount forumAccount;

    /**
     * Null until the options menu is inflated. onQueryTextSubmit collapses it, so a submit can
     * only arrive after the menu is built.
     */
    protected MenuItem searchItem = null;
    private SearchView searchView;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Declare that this Fragment has menu items to add to ActionBar
        setHasOptionsMenu(true);

        // Needs an attached activity, and the cast requires the application object to be an
        // ApplicationContext.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    /**
     * Picks the layout from the theme's primary background setting. Only the exact, case-sensitive
     * value DARK gets the dark layout; any other value, such as dark or Dark, gets the light one.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate layout for this fragment
        if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Get moduleid
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        // Runs after the module id is read, because the account is looked up by it. The arguments
        // bundle must be set, and a missing ARG_MODULE_ID reads as 0.
        forumAccount = appContext.sessionStore.getForumAccount(moduleId);

        // Both cards are hidden right away, so no empty card shows before the load builds real
        // content.
        accountCard = getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);

        forumCard = getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Every time the activity is created, a fresh load starts, and onPostExecute fills the
        // cards when it finishes.
        loadTask = new LoadAccountTask();
        loadTask.execute();
    }


    /**
     * Runs again after each completed load, because onPostExecute invalidates the menu. The search
     * item therefore follows the latest sign-in state and config.
     */
    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        // Any failure here, such as a missing menu item or an unset account, is logged and
        // swallowed, and the menu stays as inflated.
        try {
            final MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Search shows for signed-in users, or for guests when guest search is on, but only
            // inside MainActivity. In every other case the item is hidden, no listener is
            // attached, and the icons are left alone.
            if ((forumAccount.isGuestSearchEnabled() || forumAccount.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();
                // A failure while setting up the SearchView is logged here, and the icon tinting
                // below still runs.
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    final SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    // getSystemService can return null. The view then has no searchable info, but
                    // submits still reach onQueryTextSubmit through the listener set below.
                    if (searchManager != null) {
                        final SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }

                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (final Exception ex) {
                    ErrorLogger.log(ex);
                }
                // White icons where the action bar needs a light contrast color
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.theme.ActionBarBgColor)) == Color.WHITE) {
                    // White icons are chosen when the contrast colour for ActionBarBgColor is
                    // white, and black icons otherwise. Color.parseColor throws on a value it
                    // cannot parse, and that exception goes to the outer catch, leaving the
                    // default icons.
                    menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                // Reached when neither guest search nor sign-in allows searching, or the host is
                // not MainActivity.
                searchItem.setVisible(false);
            }

        } catch (final Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when none exists or the last one has finished, so
                // repeated taps during a load do nothing.
                if (loadTask == null || loadTask.status == BaseTask.Status.FINISHED) {
                    loadTask = new LoadAccountTask();
                    loadTask.execute();
                }
                break;
        }
        // Every item, refresh included, returns whatever the superclass reports.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Returning false leaves text changes to the SearchView's default handling, so no search
        // runs while the user types.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // The search screen gets the module id and the raw query text, and it is started from the
        // application context.
        final Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        // Collapsing the action view closes the search field once the query has been handed to the
        // search screen.
        searchItem.collapseActionView();
        // Returning true tells the SearchView the submit was handled here, so it does not also
        // launch its own search intent.
        return true;
    }

    @Override
    public boolean onClose() {
        // Returning false lets the SearchView apply its default close behaviour.
        return false;
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 starts a reload; any other code is passed to the superclass only.
        if (requestCode == 111) {
            loadTask = new LoadAccountTask();
            loadTask.execute();
        }
    }

    /**
     * Runs on LoadAccountTask's background thread and fetches only what is missing: first the
     * forum config if it is absent, then the user if absent. After both are present, a reload
     * makes neither call. It returns true on success and false when any step throws, but
     * onPostExecute ignores the result, so the cards are rebuilt either way.
     */
    private Boolean loadAccount() {
        try {
            if (forumAccount.forumConfig == null) {
                appContext.sessionStore.loadForumConfig(moduleId);
            }

            // When no user is loaded, the session is set up first. An existing session in the
            // store is reused as is. If there is none, the token and secret stored in preferences
            // for this account are installed before loadUser runs.
            if (forumAccount.user == null) {
                boolean noSession = true;
                if (appContext.sessionStore.hasSession()) {
                    noSession = false;
                }

                if (noSession) {
                    final String token = appContext.preferences.getForumToken(forumAccount);
                    final String secret = appContext.preferences.getForumSecret(forumAccount); // get secret
                    appContext.sessionStore.setSession(token, secret);
                }
                appContext.sessionStore.loadUser(moduleId);
            }
            return true;
        } catch (final Exception e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    /**
     * Account actions card. Each load creates a new instance, and its rows are worked out again
     * from forumAccount at that moment.
     */
    public final class AccountCard extends CardWithList {
        private List<ListObject> items;

        public AccountCard(final Context context) {
            super(context);
        }

        /**
         * Signed-in users with a non-empty name get their name and avatar URL. Everyone else gets
         * the generic account label and no URL, so the header shows the default avatar. A
         * signed-in user with an empty name is treated the same way.
         */
        @Override
        protected CardHeader a() {
            final AccountCardHeader header = new AccountCardHeader(m());
            // The sign-in check comes before the user fields are read, which relies on a signed-in
            // account having a non-null user.
            if (forumAccount.isSignedIn() && !TextUtils.isEmpty(forumAccount.user.name)) {
                header.a(forumAccount.user.name);
                header.iconUrl = forumAccount.user.avatarUrl;
            } else {
                header.a(getString(R.string.account));
            }

            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        /**
         * Rows are added in a fixed order. Signed-out users get sign-in and then sign-up;
         * signed-in users get messages, conversations, profile and sign-out, so the two groups
         * never mix. For example, a guest on a forum whose allowRegistration is "1" sees Sign in
         * and Sign up. With "0", a null value or no config, the guest sees only Sign in.
         */
        @Override
        protected List<ListObject> c() {
            items = new ArrayList<ListObject>();

            if (forumAccount.isSignedIn() == false) {
                final AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            if (forumAccount.isSignedIn() == false) {
                // Registration is offered only when the config is loaded and allowRegistration
                // equals exactly "1".
                boolean allowRegister = false;
                if (forumAccount.forumConfig != null) {
                    if (forumAccount.forumConfig.allowRegistration != null) {
                        if (forumAccount.forumConfig.allowRegistration.equals("1")) {
                            allowRegister = true;
                        }
                    }
                }
                if (allowRegister) {
                    final AccountCardItem item = new AccountCardItem(this);
                    item.label = getString(R.string.sign_up);
                    item.action = "SIGNUP";
                    item.iconRes = R.drawable.ic_person_grey600_18dp;
                    items.add(item);
                }
            }

            // Messages and conversations each need the user signed in and the matching feature
            // flag on the account.
            if (forumAccount.isSignedIn() && forumAccount.isMessageEnabled()) {
                final AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (forumAccount.isSignedIn() && forumAccount.isConversationEnabled()) {
                final AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            // Profile and sign-out are always both present for a signed-in user, whatever the
            // feature flags say.
            if (forumAccount.isSignedIn()) {
                final AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            if (forumAccount.isSignedIn()) {
                final AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        /**
         * Fills one row. The three views are found without null checks, so the row view must
         * contain row_label, row_value and icon. c() never sets value, so the value column gets
         * null and stays empty.
         */
        @Override
        public View a(final ListObject cardItem, final View convertView) {
            final TextView label = convertView.findViewById(R.id.row_label);
            final TextView value = convertView.findViewById(R.id.row_value);

            final ImageView icon = convertView.findViewById(R.id.icon);

            final AccountCardItem item = (AccountCardItem) cardItem;

            label.setText(item.label);
            value.setText(item.value);
            icon.setImageResource(item.iconRes);
            // Every icon gets the same tint: alpha 200 of 255, about 78% opaque, over RGB 60, 178,
            // 239.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        /**
         * Returns the dark or light row layout, using the same exact DARK check as the fragment
         * layout.
         */
        @Override
        public int d() {
            if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Card header that loads the user's avatar, or a default avatar matching the theme when no
         * URL is set.
         */
        public final class AccountCardHeader extends CardHeader {

            /**
             * Set only in a() for signed-in users with a name; otherwise it stays null.
             */
            public String iconUrl;

            public AccountCardHeader(final Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Both the avatar and the title lookups allow a view that lacks either id. An
             * exception while building the image request is logged, and the view keeps its
             * previous image.
             */
            @Override
            public void a(final View view) {
                if (view != null) {
                    // Set Picture
                    final SimpleDraweeView iconHeader = view.findViewById(R.id.card_header_ico);
                    if (iconHeader != null) {
                        try {
                            // TextUtils.isEmpty treats null and "" alike, so guests and users with
                            // no avatar URL both get the default image.
                            if (TextUtils.isEmpty(iconUrl)) {
                                // set default icon
                                if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
                                    final PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder
                                                    .newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark))
                                                    .build());
                                    controllerBuilder.d = false;
                                    // Passing the current controller as the old one lets Fresco
                                    // reuse it when the header is rebound, instead of building up
                                    // new controllers.
                                    iconHeader.setController(controllerBuilder
                                            .setOldController(iconHeader.getController())
                                            .build());
                                } else {
                                    final PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder
                                                    .newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light))
                                                    .build());
                                    controllerBuilder.d = false;
                                    iconHeader.setController(controllerBuilder
                                            .setOldController(iconHeader.getController())
                                            .build());
                                }
                            } else {
                                // Uri.parse does not check the URL, so a malformed avatar address
                                // fails when the image loads, not here.
                                final PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder
                                                .newBuilderWithSource(Uri.parse(iconUrl))
                                                .build());
                                controllerBuilder.d = false;
                                iconHeader.setController(controllerBuilder
                                        .setOldController(iconHeader.getController())
                                        .build());
                            }
                        } catch (final Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }

                    final TextView titleView = view.findViewById(R.id.card_header_title);
                    if (titleView != null) {
                        titleView.setText(A);
                        // The title colour follows the same exact DARK check used for the layouts.
                        if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
                            titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Row model for the account card. action decides what a tap does, while label, iconRes and
         * value are bound by the card's a(ListObject, View).
         */
        public final class AccountCardItem extends DefaultListObject {

            public int iconRes;
            public String label;
            public String value;
            public String action;

            /**
             * Each item attaches its own click listener when it is built. The listener decides
             * what to do from the action string of the tapped item.
             */
            public AccountCardItem(final Card card) {
                super(card);

                a(new OnItemClickListener() {
                    @Override
                    public void a(final ListObject listObject) {
                        // The cast requires every row in this card to be an AccountCardItem.
                        final AccountCardItem item = (AccountCardItem) listObject;

                        // Actions are compared exactly and case-sensitively. A null action would
                        // throw here, so every item must have one set.
                        if (item.action.equals("MESSAGE")) {
                            final Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("CONVERSATION")) {
                            final Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("SETTINGS")) {
                            final Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            final Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PROFILE")) {
                            // Sign-in is checked again at tap time, because the user may have been
                            // cleared after the list was built. Name and id are read only when
                            // still signed in.
                            if (forumAccount.isSignedIn()) {
                                final Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", forumAccount.user.name);
                                intent.putExtra("ARG_USER_ID", forumAccount.user.id);
                                appContext.startActivity(intent);
                            }
                        } else if (item.action.equals("SIGNIN")) {
                            final Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-in and sign-up start from the host activity with request codes
                            // 3 and 7, so their results go to that activity's onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.action.equals("SIGNUP")) {
                            final Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.action.equals("SIGNOUT")) {
                            // Sign-out happens only after the user confirms; choosing No just
                            // closes the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            // The in-memory user and the stored token and secret
                                            // are cleared on the main thread first, so the account
                                            // has no user straight away. The session store
                                            // sign-out then runs in the background, and
                                            // MainActivity's refresh runs without waiting for it.
                                            // The cast needs the host to be a MainActivity.
                                            forumAccount.user = null;
                                            appContext.preferences.setForumToken(forumAccount, null);
                                            appContext.preferences.setForumSecret(forumAccount, null);
                                            new SignOutTask().execute();
                                            ((MainActivity) getActivity()).refresh();
                                        }
                                    }).setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Forum-wide card. Statistics always appears; People appears only when the config and sign-in
     * allow it.
     */
    public final class ForumCard extends CardWithList {
        private List<ListObject> items;

        public ForumCard(final Context context) {
            super(context);
        }

        /**
         * The title is fixed, and iconUrl is never set for this header, so its icon view is always
         * hidden.
         */
        @Override
        protected CardHeader a() {
            final ForumCardHeader header = new ForumCardHeader(m());
            header.a(getString(R.string.forum));

            return header;
        }

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<ListObject> c() {
            items = new ArrayList<ListObject>();

            // People shows when the config is loaded and people are not hidden, and then either
            // guest people is "1" or the user is signed in. For example, a guest with
            // allowGuestPeople "0" sees only Statistics; after signing in, People appears above
            // it.
            boolean allowPeople = false;
            if (forumAccount.forumConfig != null && !forumAccount.isPeopleHidden()) {
                if (forumAccount.forumConfig.allowGuestPeople != null && forumAccount.forumConfig.allowGuestPeople.equals("1")) {
                    allowPeople = true;
                } else if (forumAccount.isSignedIn()) {
                    allowPeople = true;
                }
            }

            if (allowPeople) {
                ForumCardItem item = new ForumCardItem(this);
                item.label = getString(R.string.people);
                item.action = "PEOPLE";
                item.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            // Always added last, whatever the config or sign-in state.
            ForumCardItem item = new ForumCardItem(this);
            item.label = getString(R.string.statistics);
            item.action = "STATISTICS";
            item.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }

        /**
         * Binds a row just like the account card: all three view ids must exist, and value is
         * never set, so that column stays empty.
         */
        @Override
        public View a(final ListObject cardItem, final View convertView) {
            final TextView label = convertView.findViewById(R.id.row_label);
            final TextView value = convertView.findViewById(R.id.row_value);

            final ImageView icon = convertView.findViewById(R.id.icon);

            final ForumCardItem item = (ForumCardItem) cardItem;

            label.setText(item.label);
            value.setText(item.value);
            icon.setImageResource(item.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public int d() {
            if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Unlike the account header, an empty iconUrl hides the icon view instead of loading a
         * default image.
         */
        public final class ForumCardHeader extends CardHeader {

            public String iconUrl;

            public ForumCardHeader(final Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void a(final View view) {
                if (view != null) {
                    // Set Picture
                    final SimpleDraweeView iconHeader = view.findViewById(R.id.card_header_ico);
                    if (iconHeader != null) {
                        if (TextUtils.isEmpty(iconUrl)) {
                            iconHeader.setVisibility(View.GONE);
                        } else {
                            try {
                                final PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder
                                                .newBuilderWithSource(Uri.parse(iconUrl))
                                                .build());
                                controllerBuilder.d = false;
                                iconHeader.setController(controllerBuilder
                                        .setOldController(iconHeader.getController())
                                        .build());
                            } catch (final Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }

                    }

                    // The title colour uses the same exact DARK check as the layouts.
                    final TextView titleView = view.findViewById(R.id.card_header_title);
                    if (titleView != null) {
                        titleView.setText(A);
                        if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
                            titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Row model for the forum card, read by the card's binding and by the click listener
         * below.
         */
        public final class ForumCardItem extends DefaultListObject {

            public int iconRes;
            public String label;
            public String value;
            public String action;

            public ForumCardItem(final Card card) {
                super(card);

                // Only STATISTICS and PEOPLE are handled, and any other action string does
                // nothing. Both open their screen with just the module id.
                a(new OnItemClickListener() {
                    @Override
                    public void a(final ListObject listObject) {
                        final ForumCardItem item = (ForumCardItem) listObject;

                        if (item.action.equals("STATISTICS")) {
                            final Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            final Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs loadAccount in the background. The progress bar is shown before it starts, and both
     * cards are rebuilt after it ends.
     */
    private final class LoadAccountTask extends BaseTask {

        @Override
        protected Object doInBackground() {
            return loadAccount();
        }

        @Override
        protected final void onPreExecute() {
            try {
                // getView may be null at this point. The exception that causes is logged, and the
                // load still goes ahead.
                final ProgressBar progressBar = getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (final Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        /**
         * Nothing is undone on cancel, so the progress bar stays as it was.
         */
        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(final Object result) {
            // Skips all UI work if the fragment was detached during the load, since getActivity
            // would then return null.
            if (isAdded()) {
                final AccountCard newAccountCard = new AccountCard(appContext);
                newAccountCard.A();
                // On the first load the view has no card yet and takes the new one through
                // setCard. On later loads the new card goes to the other call.
                if (accountCard.getCard() == null) {
                    accountCard.setCard(newAccountCard);
                } else {
                    accountCard.a(newAccountCard);
                }
                accountCard.setVisibility(View.VISIBLE);

                final ForumCard newForumCard = new ForumCard(appContext);
                newForumCard.A();
                if (forumCard.getCard() == null) {
                    forumCard.setCard(newForumCard);
                } else {
                    forumCard.a(newForumCard);
                }
                forumCard.setVisibility(View.VISIBLE);
                // The menu's search item depends on the config and user just loaded.
                getActivity().invalidateOptionsMenu();

                // The progress bar fades out and is set to GONE only when the animation ends,
                // through HideProgressListener.
                try {
                    if (getView() != null) {
                        final ProgressBar progressBar = getView().findViewById(R.id.progress);
                        final Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        fadeOut.setAnimationListener(new HideProgressListener(progressBar));
                        progressBar.startAnimation(fadeOut);
                    }
                } catch (final Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }
    }

    /**
     * Signs this module out through the session store in the background. The in-memory token and
     * secret are then cleared whatever signOut returns.
     */
    private final class SignOutTask extends BaseTask {
        private boolean loaded;

        @Override
        protected Object doInBackground() {
            loaded = appContext.sessionStore.signOut(moduleId);
            // Clear the session kept in memory
            appContext.sessionStore.sessionToken = null;
            appContext.sessionStore.sessionSecret = null;

            return null;
        }

        @Override
        protected final void onPreExecute() {

        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(final Object result) {
            try {
                if (!isAdded()) {
                    return;
                }

            } catch (final Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Set on the fade-out animation so the bar is set to GONE when the fade ends; a fade on its
     * own changes only how the view is drawn.
     */
    final class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(final ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
        }

        @Override
        public void onAnimationStart(final Animation animation) {
        }
    }

}
