/*
 * Parses the member from the forum's user JSON; a missing id reads as 0 and missing strings as
 * null.
 */
package com.wellaren.model.forum;

import org.json.JSONObject;

/** The member signed in to the forum. */
public final class ForumUser {

    public long id;
    public String name;
    public String avatarUrl;

    public ForumUser(final JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name", null);
        avatarUrl = json.optString("avatarUrl", null);
    }
}
