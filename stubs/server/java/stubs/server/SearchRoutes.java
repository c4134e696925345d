/* Stand-in server: the search endpoints of the dashboard's search screens, computed from the store. */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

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

        // The people of one milestone type (birthdays 1, anniversaries 2, new hires 4): those the filter
        // (1 everyone, 2 my team, 3 my department), the visibility (0 any time, 1 today, 2 this week, 3 this month)
        // and the year (0 all, else a campaign id) let through, paged by page index (offset).
        s.route("GET", "milestone/list", call -> milestones(s, call, call.queryInt("type", 0), "",
                call.queryInt("filterId", 1), call.queryInt("visibilityId", 0), call.queryInt("yearId", 0), call.queryInt("offset", 0)));
        // The same list searched by the person's name or the card's title; fewer than two characters are refused.
        s.route("POST", "feed/milestones/search", call -> {
            JsonObject request = call.body.getAsJsonObject();
            String text = string(request, "search").trim().toLowerCase(Locale.ROOT);
            if (text.length() < 2) {
                throw new StandInServer.ApiError(422, "Search text too short");
            }
            return milestones(s, call, number(request, "tabFilter", 0), text, number(request, "filterId", 1),
                    number(request, "visibilityId", 0), number(request, "yearId", 0), number(request, "offset", 0));
        });
        // The milestone campaigns of one type (offered as years to filter anniversaries by), paged.
        s.route("GET", "campaign/milestones", call -> {
            JsonArray campaigns = new JsonArray();
            for (JsonElement campaign : s.list("milestoneCampaigns")) {
                if (campaign.getAsJsonObject().get("milestoneType").getAsInt() == call.queryInt("milestoneType", 0)) {
                    campaigns.add(campaign);
                }
            }
            return StandInServer.page(campaigns, call);
        });
    }

    private static JsonArray milestones(StandInServer s, StandInServer.Call call, int type, String text, int filterId,
            int visibilityId, int yearId, int page) {
        int caller = callerId(s, call);
        JsonArray found = new JsonArray();
        for (JsonElement item : s.list("contents")) {
            JsonObject card = item.getAsJsonObject();
            if (!card.has("milestoneType") || card.get("milestoneType").getAsInt() != type
                    || !holds(card, "filters", filterId, 1) || !holds(card, "visibilities", visibilityId, 0)
                    || (yearId != 0 && number(card, "campaignId", 0) != yearId)) {
                continue;
            }
            JsonObject person = card.getAsJsonArray("users").get(0).getAsJsonObject();
            String name = (string(person, "firstName") + " " + string(person, "lastName")).toLowerCase(Locale.ROOT);
            if (text.isEmpty() || name.contains(text) || string(card, "title").toLowerCase(Locale.ROOT).contains(text)) {
                JsonObject view = card.deepCopy();
                JsonArray likedBy = card.has("likedBy") ? card.getAsJsonArray("likedBy") : new JsonArray();
                view.addProperty("liked", caller != 0 && likedBy.contains(new JsonPrimitive(caller)));
                view.addProperty("likeCount", likedBy.size());
                JsonArray comments = commentsOf(s, card.get("id").getAsInt(), caller);
                view.add("comments", comments);
                view.addProperty("commentCount", comments.size());
                found.add(view);
            }
        }
        JsonArray answer = new JsonArray();
        for (int i = page * StandInServer.PAGE_SIZE; i < found.size() && i < (page + 1) * StandInServer.PAGE_SIZE; i++) {
            answer.add(found.get(i));
        }
        return answer;
    }

    /** The comments (wishes) on a card, newest first, with their writer and likes. */
    private static JsonArray commentsOf(StandInServer s, int cardId, int caller) {
        java.util.List<JsonObject> newestFirst = new java.util.ArrayList<>();
        for (JsonElement item : s.list("comments")) {
            JsonObject comment = item.getAsJsonObject();
            if (comment.get("contentId").getAsInt() != cardId) {
                continue;
            }
            JsonObject view = new JsonObject();
            view.add("id", comment.get("id"));
            view.add("text", comment.get("text"));
            for (JsonElement user : s.list("users")) {
                if (user.getAsJsonObject().get("id").equals(comment.get("userId"))) {
                    JsonObject writer = new JsonObject();
                    writer.add("id", user.getAsJsonObject().get("id"));
                    writer.add("firstName", user.getAsJsonObject().get("firstName"));
                    writer.add("lastName", user.getAsJsonObject().get("lastName"));
                    view.add("user", writer);
                }
            }
            JsonArray likedBy = comment.has("likedBy") ? comment.getAsJsonArray("likedBy") : new JsonArray();
            view.addProperty("liked", caller != 0 && likedBy.contains(new JsonPrimitive(caller)));
            view.addProperty("likeCount", likedBy.size());
            newestFirst.add(0, view);
        }
        JsonArray comments = new JsonArray();
        newestFirst.forEach(comments::add);
        return comments;
    }

    /** Whether the card's list holds the asked value; the "all" value lets every card through. */
    private static boolean holds(JsonObject card, String list, int value, int all) {
        return value == all || (card.has(list) && card.getAsJsonArray(list).contains(new JsonPrimitive(value)));
    }

    private static int callerId(StandInServer s, StandInServer.Call call) {
        try {
            return ProfileRoutes.caller(s, call).get("id").getAsInt();
        } catch (StandInServer.ApiError e) {
            return 0;
        }
    }

    private static int number(JsonObject object, String name, int fallback) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? fallback : value.getAsInt();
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
