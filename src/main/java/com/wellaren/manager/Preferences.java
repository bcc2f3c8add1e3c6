package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccount;

/** The forum session token and secret saved for each module. */
public final class Preferences {

    private final SharedPreferences preferences;

    public Preferences(final Context context) {
        preferences = context.getSharedPreferences("forum", Context.MODE_PRIVATE);
    }

    public String getForumToken(final ForumAccount account) {
        return preferences.getString("forum_token_" + account.moduleId, null);
    }

    public String getForumSecret(final ForumAccount account) {
        return preferences.getString("forum_secret_" + account.moduleId, null);
    }

    /** A null token removes the saved one. */
    public void setForumToken(final ForumAccount account, final String token) {
        preferences.edit().putString("forum_token_" + account.moduleId, token).apply();
    }

    /** A null secret removes the saved one. */
    public void setForumSecret(final ForumAccount account, final String secret) {
        preferences.edit().putString("forum_secret_" + account.moduleId, secret).apply();
    }
}
