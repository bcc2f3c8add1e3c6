package com.wellaren.manager;

import android.content.Context;

import com.wellaren.model.Theme;
import com.ways.to.make.money.pcuyygfuusdvdakskq.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The app's settings, read from res/raw/app_settings.json: the theme and each forum module's id
 * and forum address.
 */
public final class ConfigManager {

    public final Theme theme;
    /** Forum address by module id, in the settings file's order. */
    public final Map<Long, String> forumUrls = new LinkedHashMap<Long, String>();

    public ConfigManager(final Context context) {
        try (Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.app_settings), "UTF-8")) {
            final JSONObject settings = new JSONObject(scanner.useDelimiter("\\A").next());
            theme = new Theme(settings.getJSONObject("theme"));
            final JSONArray forums = settings.getJSONArray("forums");
            for (int i = 0; i < forums.length(); i++) {
                final JSONObject forum = forums.getJSONObject(i);
                forumUrls.put(forum.getLong("id"), forum.getString("url"));
            }
        } catch (final JSONException e) {
            throw new IllegalStateException("Unreadable settings file", e);
        }
    }
}
