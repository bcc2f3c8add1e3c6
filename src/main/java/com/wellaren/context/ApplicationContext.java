package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.Preferences;
import com.wellaren.manager.SessionStore;

/**
 * The application: holds the app's settings, the saved preferences and the forum sessions that
 * every screen shares.
 */
public class ApplicationContext extends Application {

    public ConfigManager configManager;
    public Preferences preferences;
    public SessionStore sessionStore;

    @Override
    public void onCreate() {
        super.onCreate();
        configManager = new ConfigManager(this);
        preferences = new Preferences(this);
        sessionStore = new SessionStore(configManager);
    }

    /** The screens start activities from the application context, which needs a new task. */
    @Override
    public void startActivity(final Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }
}
