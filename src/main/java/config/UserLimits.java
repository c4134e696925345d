package config;

/** How many users one forwarded message may go to at once (chats plus picked users). */
public final class UserLimits {
    private static final int MAX_USERS = 10;

    private UserLimits() {
    }

    public static int maxUsers() {
        return MAX_USERS;
    }
}
