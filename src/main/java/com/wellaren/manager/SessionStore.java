/*
 * Talks to each forum module over HTTP and keeps one ForumAccount per module, plus a single
 * session token and secret that every module shares. Every request goes through call, which joins
 * the module's base address with a path, adds the session headers when both parts are set, and
 * reads the body as JSON. The load methods then store the parsed config, user or statistics on
 * that module's account. An HTTP status of 400 or above gives an unsuccessful result. Connection
 * failures and bodies that aren't JSON objects throw instead.
 */
package com.wellaren.manager;

import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.model.forum.ForumUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The forum session (token and secret) and one ForumAccount per module, loaded over HTTP from the
 * module's forum address. A forum that answers with an error gives an unsuccessful result; a forum
 * that can't be reached throws.
 */
public final class SessionStore {

    /**
     * Null until setSession; the same token and secret go to every module's forum.
     */
    public String sessionToken;
    public String sessionSecret;

    private final ConfigManager configManager;
    /**
     * Accounts are created on first request and kept; nothing here ever removes one.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();

    public SessionStore(final ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Synchronized so that two threads asking for the same new id get one shared account, not two
     * separate ones.
     */
    public synchronized ForumAccount getForumAccount(final long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccount(moduleId);
            accounts.put(moduleId, account);
        }
        return account;
    }

    /**
     * Both parts are needed: with only a token set, call sends no session headers at all.
     */
    public boolean hasSession() {
        return sessionToken != null && sessionSecret != null;
    }

    public void setSession(final String token, final String secret) {
        sessionToken = token;
        sessionSecret = secret;
    }

    /**
     * On an error status the stored config is left as it was, so an earlier config survives a
     * refused reload.
     */
    public void loadForumConfig(final long moduleId) throws IOException, JSONException {
        final SessionResult<JSONObject> result = call(moduleId, "GET", "config");
        if (result.success) {
            getForumAccount(moduleId).forumConfig = new ForumConfig(result.data);
        }
    }

    /** Loads the member behind the session; without a session, or one the forum refuses, the user is null. */
    public void loadUser(final long moduleId) throws IOException, JSONException {
        // Without a session the stored user is left untouched, not cleared.
        if (hasSession()) {
            final SessionResult<JSONObject> result = call(moduleId, "GET", "user");
            // A refused session clears any previously loaded user, so the account then reads as
            // signed out.
            getForumAccount(moduleId).user = result.success ? new ForumUser(result.data) : null;
        }
    }

    /** Returns whether the forum ended the session. */
    public boolean signOut(final long moduleId) {
        try {
            // Network and parse failures also return false, so the caller can't tell them apart
            // from a refusal.
            return call(moduleId, "POST", "signout").success;
        } catch (final IOException | JSONException e) {
            return false;
        }
    }

    /**
     * Config comes first. If that call throws, the user isn't loaded.
     */
    public void loadForumAccount(final long moduleId) throws IOException, JSONException {
        loadForumConfig(moduleId);
        loadUser(moduleId);
    }

    public SessionResult<ForumStatistics> getForumStatistics(final long moduleId) throws IOException, JSONException {
        final SessionResult<JSONObject> result = call(moduleId, "GET", "statistics");
        // A failed call returns null data but keeps the forum's message. Statistics already on the
        // account stay as they were.
        final ForumStatistics statistics = result.success ? new ForumStatistics(result.data) : null;
        if (statistics != null) {
            getForumAccount(moduleId).statistics = statistics;
        }
        return new SessionResult<ForumStatistics>(result.success, statistics, result.message);
    }

    private SessionResult<JSONObject> call(final long moduleId, final String method, final String path)
            throws IOException, JSONException {
        final HttpURLConnection connection =
                (HttpURLConnection) new URL(configManager.forumUrls.get(moduleId) + path).openConnection();
        connection.setRequestMethod(method);
        if (hasSession()) {
            connection.setRequestProperty("X-Session-Token", sessionToken);
            connection.setRequestProperty("X-Session-Secret", sessionSecret);
        }
        // getResponseCode performs the request; 399 still counts as success, 400 and above as
        // failure.
        final boolean success = connection.getResponseCode() < 400;
        try (InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // The "\A" delimiter reads the whole stream as one token. An empty body parses as
            // "{}", an empty object.
            final JSONObject json = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
            return new SessionResult<JSONObject>(success, json, json.optString("message", null));
        }
    }

    /** The outcome of a forum call: whether it succeeded, its data, and the forum's message if any. */
    public static final class SessionResult<T> {

        public final boolean success;
        public final T data;
        /**
         * Null when the forum's JSON has no message field.
         */
        public final String message;

        public SessionResult(final boolean success, final T data, final String message) {
            this.success = success;
            this.data = data;
            this.message = message;
        }
    }
}
