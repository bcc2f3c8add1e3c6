/*
 * Copies the forum's flag strings from its config JSON. ForumAccount compares them with "1", so
 * any other value or a missing key counts as off.
 */
package com.wellaren.model.forum;

import org.json.JSONObject;

/** The forum's settings for the app; each flag is "1" (on), "0" (off) or null (not given). */
public final class ForumConfig {

    public String allowRegistration;
    public String allowGuestPeople;
    public String allowGuestSearch;
    public String enableMessages;
    public String enableConversations;
    public String hidePeople;

    /**
     * optString also converts a JSON number 1 to "1", so both forms switch a flag on.
     */
    public ForumConfig(final JSONObject json) {
        allowRegistration = json.optString("allowRegistration", null);
        allowGuestPeople = json.optString("allowGuestPeople", null);
        allowGuestSearch = json.optString("allowGuestSearch", null);
        enableMessages = json.optString("enableMessages", null);
        enableConversations = json.optString("enableConversations", null);
        hidePeople = json.optString("hidePeople", null);
    }
}
