/* Stand-in server: the digital-signage display endpoints, computed from the store. */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

final class DisplayRoutes {

    static final String AUTHENTICATED = "AUTHENTICATED";
    static final String NOT_AUTHENTICATED = "NOT_AUTHENTICATED";

    private DisplayRoutes() {
    }

    static void register(StandInServer s) {
        // Pickers and filter: display locations (the hub's locations, with their time zones; offset counts items),
        // display settings and display groups (offset counts pages of `limit`), each searched on the name.
        s.route("GET", "display/location", call -> StandInServer.page(StandInServer.search(s.list("locations"), call.query("search"), "name"), call));
        s.route("POST", "display/setting/list", call -> pageOf(StandInServer.search(s.list("displaySettings"), text(call.body, "search"), "name"), call.body));
        s.route("POST", "display/group/list", call -> pageOf(StandInServer.search(s.list("displayGroups"), text(call.body, "search"), "name"), call.body));
        // The displays: searched on the name, kept to the filter's locations, groups and settings, then paged.
        s.route("POST", "display/list", call -> {
            JsonArray found = new JsonArray();
            for (JsonElement item : StandInServer.search(s.list("displays"), text(call.body, "search"), "name")) {
                JsonObject display = item.getAsJsonObject();
                if (within(display, "locationId", call.body, "locationIds") && within(display, "settingId", call.body, "settingIds")
                        && anyWithin(display.getAsJsonArray("groupIds"), call.body, "groupIds")) {
                    found.add(view(display));
                }
            }
            return pageOf(found, call.body);
        });
        // A new display: a name of at most 255 characters, a known location and setting; it starts logged out.
        s.route("POST", "display", call -> {
            JsonObject body = call.body.getAsJsonObject();
            String name = text(body, "name").trim();
            if (name.isEmpty() || name.length() > 255) {
                throw new StandInServer.ApiError(400, "A name of 1 to 255 characters is required");
            }
            StandInServer.byId(s.list("locations"), "id", text(body, "locationId"));
            StandInServer.byId(s.list("displaySettings"), "id", text(body, "settingId"));
            JsonObject display = new JsonObject();
            display.addProperty("id", StandInServer.nextId(s.list("displays")));
            display.addProperty("name", name);
            display.addProperty("enabled", body.has("enabled") && body.get("enabled").getAsBoolean());
            display.addProperty("locationId", body.get("locationId").getAsInt());
            display.addProperty("settingId", body.get("settingId").getAsInt());
            display.add("groupIds", body.has("groupIds") ? body.get("groupIds") : new JsonArray());
            display.addProperty("timeZone", text(body, "timeZone"));
            display.addProperty("code", String.format(Locale.ROOT, "%06d", (name.hashCode() & 0x7fffffff) % 1000000));
            display.addProperty("authEnabled", false);
            s.list("displays").add(display);
            return view(display);
        });
        // One display with its login details.
        s.route("GET", "display/{id}", call -> view(StandInServer.byId(s.list("displays"), "id", call.path(1))));
        // Log in: the code the display shows must match; the display keeps the user name and password given.
        s.route("POST", "display/token/{id}", call -> {
            JsonObject display = StandInServer.byId(s.list("displays"), "id", call.path(1));
            if (!text(display, "code").equals(text(call.body, "code").trim())) {
                throw new StandInServer.ApiError(400, "The display code is not valid");
            }
            String username = text(call.body, "username");
            if (!username.isEmpty()) {
                display.addProperty("username", username);
                display.addProperty("password", text(call.body, "password"));
                display.addProperty("authEnabled", true);
            }
            display.addProperty("authStatus", AUTHENTICATED);
            return view(display);
        });
        // Authorise again with the display's own user name and password.
        s.route("POST", "display/socket/relogin", call -> {
            JsonObject display = StandInServer.byId(s.list("displays"), "id", text(call.body, "id"));
            if (text(display, "username").isEmpty() || !text(display, "username").equals(text(call.body, "username"))
                    || !text(display, "password").equals(text(call.body, "password"))) {
                throw new StandInServer.ApiError(400, "The display's user name or password is not valid");
            }
            display.addProperty("authStatus", AUTHENTICATED);
            return null;
        });
        // Log out: the display stays known but must be authorised again.
        s.route("POST", "display/socket/logout", call -> {
            JsonObject display = StandInServer.byId(s.list("displays"), "id", text(call.body, "id"));
            display.addProperty("authStatus", NOT_AUTHENTICATED);
            return null;
        });
    }

    /** The display as the app sees it: all but the code it shows on its screen. */
    private static JsonObject view(JsonObject display) {
        JsonObject copy = display.deepCopy();
        copy.remove("code");
        return copy;
    }

    /** The page `offset` (a page number) of `limit` items (10 if not given). */
    private static JsonArray pageOf(JsonArray items, JsonElement body) {
        int limit = Math.max(1, number(body, "limit", StandInServer.PAGE_SIZE));
        int start = Math.max(0, number(body, "offset", 0)) * limit;
        JsonArray page = new JsonArray();
        for (int i = start; i < items.size() && i < start + limit; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    /** True when the filter list is absent or empty, or holds the item's value. */
    private static boolean within(JsonObject item, String field, JsonElement body, String filter) {
        JsonArray allowed = array(body, filter);
        return allowed == null || allowed.size() == 0 || (item.has(field) && allowed.contains(item.get(field)));
    }

    private static boolean anyWithin(JsonArray values, JsonElement body, String filter) {
        JsonArray allowed = array(body, filter);
        if (allowed == null || allowed.size() == 0) {
            return true;
        }
        if (values != null) {
            for (JsonElement value : values) {
                if (allowed.contains(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonArray array(JsonElement body, String name) {
        JsonElement value = body != null && body.isJsonObject() ? body.getAsJsonObject().get(name) : null;
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : null;
    }

    private static int number(JsonElement body, String name, int fallback) {
        JsonElement value = body != null && body.isJsonObject() ? body.getAsJsonObject().get(name) : null;
        return value == null || value.isJsonNull() ? fallback : value.getAsInt();
    }

    private static String text(JsonElement body, String name) {
        JsonElement value = body != null && body.isJsonObject() ? body.getAsJsonObject().get(name) : null;
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
