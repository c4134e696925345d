package resources;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Profile attribute keys whose value is another user, picked from the user list. */
public final class AttributeKeys {
    public static final String MANAGER = "manager";
    public static final String SUPERVISOR = "supervisor";

    private static final Set<String> USER_KEYS = new HashSet<>(Arrays.asList(MANAGER, SUPERVISOR));

    private AttributeKeys() {
    }

    public static boolean isUserAttribute(String key) {
        return key != null && USER_KEYS.contains(key.toLowerCase(Locale.ROOT));
    }
}
