/* Stand-in server: the search endpoints of the dashboard's search screens (issue 6), computed from the store. */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

final class SearchRoutes {

    /** Request types of the unified search: posts (contents), recognitions (contents of type 7), social posts. */
    private static final int POSTS = 0;
    private static final int RECOGNITIONS = 7;
    private static final int SOCIAL = 8;

    private SearchRoutes() {
    }

    static void register(StandInServer s) {
        // The unified search: the feed entries whose text holds the search text, of the asked type, channel and
        // categories, paged by page index. Fewer than two characters are refused, as the app never sends them.
        s.route("POST", "unifiedfeed/search", call -> {
            JsonObject request = call.body.getAsJsonObject();
            String text = string(request, "searchText").trim().toLowerCase(Locale.ROOT);
            if (text.length() < 2) {
                throw new StandInServer.ApiError(422, "Search text too short");
            }
            JsonArray found = new JsonArray();
            for (JsonElement item : s.list("unifiedFeeds")) {
                JsonObject feed = item.getAsJsonObject();
                if (matches(feed, text) && ofType(feed, request) && inChannel(feed, request) && inCategories(feed, request)) {
                    found.add(feed);
                }
            }
            int page = request.has("page") ? request.get("page").getAsInt() : 0;
            JsonArray answer = new JsonArray();
            for (int i = page * StandInServer.PAGE_SIZE; i < found.size() && i < (page + 1) * StandInServer.PAGE_SIZE; i++) {
                answer.add(found.get(i));
            }
            return answer;
        });
    }

    private static boolean matches(JsonObject feed, String text) {
        JsonObject item = feed.has("socialFeed") ? feed.getAsJsonObject("socialFeed") : feed.getAsJsonObject("content");
        return string(item, "title").toLowerCase(Locale.ROOT).contains(text)
                || string(item, "description").toLowerCase(Locale.ROOT).contains(text);
    }

    private static boolean ofType(JsonObject feed, JsonObject request) {
        if (!request.has("type") || request.get("type").isJsonNull()) {
            return true;
        }
        int type = request.get("type").getAsInt();
        if (feed.has("socialFeed")) {
            return type == SOCIAL;
        }
        int contentType = feed.getAsJsonObject("content").get("contentType").getAsInt();
        return type == RECOGNITIONS ? contentType == RECOGNITIONS : type == POSTS && contentType != RECOGNITIONS;
    }

    private static boolean inChannel(JsonObject feed, JsonObject request) {
        if (!request.has("socialChannelId") || request.get("socialChannelId").isJsonNull()) {
            return true;
        }
        return feed.has("socialFeed") && feed.getAsJsonObject("socialFeed").getAsJsonObject("socialChannel").get("id").getAsInt()
                == request.get("socialChannelId").getAsInt();
    }

    private static boolean inCategories(JsonObject feed, JsonObject request) {
        if (!request.has("categories") || request.get("categories").isJsonNull()) {
            return true;
        }
        if (!feed.has("content") || !feed.getAsJsonObject("content").has("categoryId")) {
            return false;
        }
        return request.getAsJsonArray("categories").contains(feed.getAsJsonObject("content").get("categoryId"));
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
