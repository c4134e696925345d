package network;

import com.google.gson.Gson;

/**
 * The one Gson instance for JSON kept as text inside models (for example a link preview).
 */
public final class GsonProvider {

    private static final Gson GSON = new Gson();

    private GsonProvider() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
