/*
 * Reads six board counts from the forum's statistics JSON. A key the JSON lacks stays null, so a
 * missing count can be told apart from zero.
 */
package com.wellaren.model.forum;

import org.json.JSONObject;

/** The board counts; a count that the forum does not give is null. */
public final class ForumStatistics {

    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;

    public ForumStatistics(final JSONObject json) {
        totalThreads = count(json, "totalThreads");
        totalPosts = count(json, "totalPosts");
        totalMembers = count(json, "totalMembers");
        activeMembers = count(json, "activeMembers");
        totalOnline = count(json, "totalOnline");
        guestOnline = count(json, "guestOnline");
    }

    private static Long count(final JSONObject json, final String name) {
        // A key that is present but holds null or a non-numeric value such as "many" reads as 0,
        // not null.
        return json.has(name) ? Long.valueOf(json.optLong(name)) : null;
    }
}
