/* Stand-in server (see StandInServer): the endpoints that the app's jobs call, each computed from the store. */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Routes {

    private Routes() {
    }

    static void register(StandInServer s) {
        // The access key screen: a known key (any case) gives its company's domain, an unknown one is refused.
        s.route("GET", "hub/domain", call -> {
            String key = call.query("search");
            for (JsonElement hub : s.list("hubs")) {
                JsonObject h = hub.getAsJsonObject();
                if (key != null && h.get("key").getAsString().equalsIgnoreCase(key.trim())) {
                    JsonObject domain = new JsonObject();
                    domain.add("id", h.get("id"));
                    domain.add("domain", h.get("domain"));
                    domain.add("title", h.get("title"));
                    return domain;
                }
            }
            throw new StandInServer.ApiError(404, "Invalid access key");
        });
        s.route("GET", "hub-language", call -> s.list("languages"));
        s.route("GET", "hub", call -> hub(s, call.query("domain")).get("details"));
        s.route("GET", "hub/app-update", call -> hub(s, call.query("domain")).get("appUpdate"));
        s.route("GET", "hub/app-referral", call -> s.object("appReferral"));
        s.route("GET", "pub/tos", call -> hub(s, call.header("tenant")).get("termsOfService"));

        // App open/exit and screen tracking: stored with ids, as the server keeps them.
        s.route("POST", "user/activity", call -> {
            JsonArray stored = new JsonArray();
            JsonArray activities = s.list("activities");
            for (JsonElement item : call.body.getAsJsonArray()) {
                JsonObject activity = item.getAsJsonObject().deepCopy();
                activity.addProperty("id", StandInServer.nextId(activities));
                activities.add(activity);
                stored.add(activity);
            }
            return stored;
        });

        // What the dashboard needs to open.
        s.route("GET", "ui", call -> s.object("appStyle"));
        // The caller's hub's menus, in order; those with a featureType are the dashboard's bottom tabs.
        s.route("GET", "menu", call -> {
            int hubId = hub(s, call.header("tenant")).get("id").getAsInt();
            JsonArray menus = new JsonArray();
            for (JsonElement menu : s.list("menus")) {
                if (menu.getAsJsonObject().get("hubId").getAsInt() == hubId) {
                    menus.add(menu);
                }
            }
            return menus;
        });
        // One menu of the caller's hub, by the uuid a deep link names.
        s.route("GET", "menu/details/{uuid}", call -> {
            int hubId = hub(s, call.header("tenant")).get("id").getAsInt();
            for (JsonElement menu : s.list("menus")) {
                JsonObject m = menu.getAsJsonObject();
                if (m.get("hubId").getAsInt() == hubId && m.has("uuid") && m.get("uuid").getAsString().equals(call.path(1))) {
                    return m;
                }
            }
            throw new StandInServer.ApiError(404, "No such menu");
        });
        s.route("GET", "menu/badges", call -> {
            JsonArray badges = new JsonArray();
            for (JsonElement menu : s.list("menus")) {
                int menuId = menu.getAsJsonObject().get("menuId").getAsInt();
                int count = 0;
                for (JsonElement n : s.list("notifications")) {
                    JsonObject o = n.getAsJsonObject();
                    if (o.has("menuId") && o.get("menuId").getAsInt() == menuId && !o.get("viewed").getAsBoolean()) {
                        count++;
                    }
                }
                JsonObject badge = new JsonObject();
                badge.addProperty("menuId", menuId);
                badge.addProperty("count", count);
                badges.add(badge);
            }
            return badges;
        });
        // Today's milestones to wish for: those whose start date falls on today's month and day.
        s.route("GET", "milestone/wish", call -> {
            String today = java.time.LocalDate.now().toString().substring(5);
            JsonArray due = new JsonArray();
            for (JsonElement milestone : s.list("milestones")) {
                if (milestone.getAsJsonObject().get("startDate").getAsString().substring(5).equals(today)) {
                    due.add(milestone);
                }
            }
            return due;
        });
        s.route("GET", "user/apppermission", call -> s.object("appPermissions"));
        // The org chart page of the caller's hub; a hub without one is refused.
        s.route("GET", "user/orgchart", call -> {
            JsonObject hub = hub(s, call.header("tenant"));
            if (!hub.has("orgChartUrl")) {
                throw new StandInServer.ApiError(404, "No org chart for this hub");
            }
            JsonObject chart = new JsonObject();
            chart.add("url", hub.get("orgChartUrl"));
            return chart;
        });
        s.route("GET", "notification/count", call -> {
            int unread = 0;
            for (JsonElement n : s.list("notifications")) {
                if (!n.getAsJsonObject().get("viewed").getAsBoolean()) {
                    unread++;
                }
            }
            int chats = 0;
            for (JsonElement room : s.list("chatRooms")) {
                chats += room.getAsJsonObject().get("unread").getAsInt();
            }
            JsonObject count = new JsonObject();
            count.addProperty("notificationCount", unread);
            count.addProperty("chatCount", chats);
            return count;
        });
        ProfileRoutes.register(s);
        FeedPostRoutes.register(s);
        SearchRoutes.register(s);
        PostingRoutes.register(s);
        DocumentRoutes.register(s);
        ChatRoutes.register(s);
        CommentRoutes.register(s);
        DisplayRoutes.register(s);
        ComposerRoutes.register(s);
        ContentRoutes.register(s);
        HubRoutes.register(s);
        SurveyRoutes.register(s);
        RewardRoutes.register(s);

        // Content categories of the asked content type; those kept for admins only go to an admin caller.
        s.route("GET", "content-category", call -> {
            if (call.query("type") == null) {
                throw new StandInServer.ApiError(400, "type is required");
            }
            int type = call.queryInt("type", 0);
            boolean asAdmin = Boolean.parseBoolean(call.query("asAdmin"));
            JsonArray categories = new JsonArray();
            for (JsonElement category : s.list("categories")) {
                JsonObject c = category.getAsJsonObject();
                if (c.get("type").getAsInt() == type && (asAdmin || !c.get("adminOnly").getAsBoolean())) {
                    categories.add(c);
                }
            }
            return categories;
        });

        // Chat message info: who a message reached, status 2 once read, 1 while only delivered; an unknown message is refused.
        s.route("GET", "rooms/messages/{messageId}/info", call -> {
            JsonArray users = new JsonArray();
            for (JsonElement receipt : StandInServer.byId(s.list("chatMessages"), "id", call.path(1)).getAsJsonArray("receipts")) {
                JsonObject user = receipt.getAsJsonObject().deepCopy();
                user.addProperty("status", user.remove("read").getAsBoolean() ? 2 : 1);
                users.add(user);
            }
            return users;
        });

        // Social channels by page index (offset), only those the user can post in when canPost is asked, searched by name.
        s.route("GET", "social/channels", call -> {
            boolean postable = Boolean.parseBoolean(call.query("canPost"));
            JsonArray channels = new JsonArray();
            for (JsonElement channel : StandInServer.search(s.list("socialChannels"), call.query("search"), "name")) {
                if (!postable || channel.getAsJsonObject().get("canPost").getAsBoolean()) {
                    channels.add(channel);
                }
            }
            JsonArray page = new JsonArray();
            int start = call.queryInt("offset", 0) * StandInServer.PAGE_SIZE;
            for (int i = start; i < channels.size() && i < start + StandInServer.PAGE_SIZE; i++) {
                page.add(channels.get(i));
            }
            return page;
        });

        // Recognition types by page index (offset): of one reward type unless type is 0, only submittable ones when canSubmit is 1, searched by name.
        s.route("GET", "recognition-type", call -> {
            int type = call.queryInt("type", 0);
            boolean submittable = call.queryInt("canSubmit", 0) == 1;
            JsonArray types = new JsonArray();
            for (JsonElement t : StandInServer.search(s.list("recognitionTypes"), call.query("search"), "name")) {
                JsonObject o = t.getAsJsonObject();
                if ((type == 0 || o.get("rewardType").getAsInt() == type) && (!submittable || o.get("canSubmit").getAsBoolean())) {
                    types.add(o);
                }
            }
            JsonArray page = new JsonArray();
            int start = call.queryInt("offset", 0) * StandInServer.PAGE_SIZE;
            for (int i = start; i < types.size() && i < start + StandInServer.PAGE_SIZE; i++) {
                page.add(types.get(i));
            }
            return page;
        });
        userSegments(s);
    }

    /** A page (offset = page index) of the user segments whose name matches the search. */
    static void userSegments(StandInServer s) {
        s.route("GET", "usersegment", call -> {
            int offset = call.queryInt("offset", 0);
            if (offset < 0) {
                throw new StandInServer.ApiError(400, "offset must not be negative");
            }
            JsonArray found = StandInServer.search(s.list("userSegments"), call.query("search"), "name");
            JsonArray page = new JsonArray();
            for (int i = offset * StandInServer.PAGE_SIZE; i < found.size() && i < (offset + 1) * StandInServer.PAGE_SIZE; i++) {
                page.add(found.get(i));
            }
            return page;
        });
    }

    /** The hub with this domain or title; an unknown one is refused. */
    static JsonObject hub(StandInServer s, String domainOrTitle) throws StandInServer.ApiError {
        for (JsonElement hub : s.list("hubs")) {
            JsonObject h = hub.getAsJsonObject();
            if (domainOrTitle != null && (domainOrTitle.equalsIgnoreCase(h.get("domain").getAsString())
                    || domainOrTitle.equalsIgnoreCase(h.get("title").getAsString()))) {
                return h;
            }
        }
        throw new StandInServer.ApiError(404, "Unknown hub " + domainOrTitle);
    }
}
