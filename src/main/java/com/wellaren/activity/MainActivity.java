package com.wellaren.activity;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: the account screen of the settings file's first forum module. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.configManager.theme.ActionBarBgColor)));
        if (savedInstanceState == null) {
            refresh();
        }
    }

    /** Shows the account screen again, with a new fragment. */
    public void refresh() {
        final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        final Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", appContext.configManager.forumUrls.keySet().iterator().next());
        final ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        // The screen looks its views up in the activity, so the old screen's views go first.
        final Fragment shown = getFragmentManager().findFragmentById(android.R.id.content);
        if (shown != null) {
            getFragmentManager().beginTransaction().remove(shown).commitNow();
        }
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
