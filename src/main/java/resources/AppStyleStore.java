package resources;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/** Keeps the server's app style and the theme colours read from it (JSON key to "#RRGGBB"), cached in memory. */
public final class AppStyleStore {

    private static final String PREFS = "app_style_store";
    private static final String KEY_STYLE = "app_style";
    private static final String KEY_COLORS = "theme_colors";

    private static HashMap<String, String> cachedColors;

    private AppStyleStore() {
    }

    /** Stores the whole style and replaces the colour map with the colours it holds. */
    public static void saveAppStyle(Context context, Object style) {
        String json = new Gson().toJson(style);
        HashMap<String, String> colors = new HashMap<>();
        collectColors(JsonParser.parseString(json), colors);
        store(context, colors, json);
    }

    /** Adds the colours of a theme object to the stored colour map. */
    public static void saveTheme(Context context, Object theme) {
        HashMap<String, String> colors = new HashMap<>(getThemeColors(context));
        collectColors(new Gson().toJsonTree(theme), colors);
        store(context, colors, null);
    }

    public static HashMap<String, String> getThemeColors(Context context) {
        if (cachedColors == null) {
            String json = prefs(context).getString(KEY_COLORS, null);
            cachedColors = json == null ? new HashMap<>()
                    : new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() { }.getType());
        }
        return cachedColors;
    }

    private static void store(Context context, HashMap<String, String> colors, String styleJson) {
        SharedPreferences.Editor editor = prefs(context).edit().putString(KEY_COLORS, new Gson().toJson(colors));
        if (styleJson != null) {
            editor.putString(KEY_STYLE, styleJson);
        }
        editor.apply();
        cachedColors = colors;
    }

    /** Walks the JSON tree and keeps every string value that is a colour ("#..."), under its key. */
    private static void collectColors(JsonElement element, Map<String, String> out) {
        if (element == null || element.isJsonNull()) {
            return;
        }
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                collectColors(child, out);
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                        && value.getAsString().startsWith("#")) {
                    out.put(entry.getKey(), value.getAsString());
                } else {
                    collectColors(value, out);
                }
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
