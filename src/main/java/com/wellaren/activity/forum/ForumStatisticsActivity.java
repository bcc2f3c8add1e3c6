/*
 * Shows the statistics screen for the forum module whose id arrives in the intent extra
 * ARG_MODULE_ID, and colours the action bar from the app theme.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** The statistics screen of the forum module given as ARG_MODULE_ID. */
public class ForumStatisticsActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        // Color.parseColor throws IllegalArgumentException if the theme's colour string can't be
        // parsed, so a bad settings file stops this screen here.
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.configManager.theme.ActionBarBgColor)));
        // A recreated activity gets its fragment back from the fragment manager, so a new fragment
        // is made only on first creation.
        if (savedInstanceState == null) {
            final Bundle args = new Bundle();
            // If the intent has no extra, the module id becomes 0.
            args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            final ForumStatisticsFragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
