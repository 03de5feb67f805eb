/*
 * Per-module state that ForumSession fills in: config after loadConfig, and user and sessionId
 * after signIn. The flag checks stay false until a config has been loaded, and only the exact
 * string "1" turns one on.
 */
package com.wellaren.model.forum;

/**
 * The app's state for one forum module: the config the server sent, and the signed-in user.
 */
public class ForumAccount {
    public final long moduleId;
    public Config config;
    public User user;
    /** The server's session for the signed-in user. */
    public String sessionId;

    public ForumAccount(long moduleId) {
        this.moduleId = moduleId;
    }

    /** The forum's flags, each "1" or "0" as the server sent them. */
    public static final class Config {
        public String signUpFlag;
        public String peopleFlag;
        public String guestSearchFlag;
        public String messageFlag;
        public String conversationFlag;
        public String restrictedFlag;
    }

    public static final class User {
        public String userName;
        public String userId;
        public String avatarUrl;
    }

    /**
     * Depends on user alone; signOut clears sessionId but leaves user set.
     */
    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchAllowed() {
        // A null config, or a flag of "0", null or anything other than "1", gives false.
        return config != null && "1".equals(config.guestSearchFlag);
    }

    public boolean isMessagingSupported() {
        return config != null && "1".equals(config.messageFlag);
    }

    public boolean isConversationSupported() {
        return config != null && "1".equals(config.conversationFlag);
    }

    public boolean isRestricted() {
        return config != null && "1".equals(config.restrictedFlag);
    }
}
