package com.wellaren.model.forum;

/** What the app knows of one forum module: the forum's config, the signed-in user and the board counts. */
public final class ForumAccount {

    public final long moduleId;
    public ForumConfig forumConfig;
    public ForumUser user;
    public ForumStatistics statistics;

    public ForumAccount(final long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        return forumConfig != null && "1".equals(forumConfig.allowGuestSearch);
    }

    public boolean isMessageEnabled() {
        return forumConfig != null && "1".equals(forumConfig.enableMessages);
    }

    public boolean isConversationEnabled() {
        return forumConfig != null && "1".equals(forumConfig.enableConversations);
    }

    public boolean isPeopleHidden() {
        return forumConfig != null && "1".equals(forumConfig.hidePeople);
    }
}
