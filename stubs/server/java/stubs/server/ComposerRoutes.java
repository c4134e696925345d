/*
 * Stand-in server: the people search behind @mentions in the comment and reply composers and behind the people
 * list (UserListActivity). The composers' photo uploads use PostingRoutes' media/signed-url and upload/{id}.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ComposerRoutes {

    private ComposerRoutes() {
    }

    static void register(StandInServer s) {
        // People to mention or pick: name search over first, last and full name, narrowed by the id filters, one page
        // (page index in offset) at a time.
        s.route("GET", "user", call -> {
            JsonArray people = new JsonArray();
            for (JsonElement user : s.list("users")) {
                JsonObject u = user.getAsJsonObject();
                if (!matches(u, call.query("groupIds"), "groupIds") || !matches(u, call.query("userSegmentIds"), "segmentIds")
                        || !matches(u, call.query("userIds"), "id") || !matches(u, call.query("locationIds"), "locationId")
                        || !matches(u, call.query("departmentIds"), "departmentId")) {
                    continue;
                }
                JsonObject view = new JsonObject();
                view.add("id", u.get("id"));
                view.add("userId", u.get("id"));
                view.add("firstName", u.get("firstName"));
                view.add("lastName", u.get("lastName"));
                view.addProperty("fullName", u.get("firstName").getAsString() + " " + u.get("lastName").getAsString());
                if (u.has("profileImage")) {
                    view.add("profileImage", u.get("profileImage"));
                }
                people.add(view);
            }
            JsonArray found = StandInServer.search(people, call.query("search"), "firstName", "lastName", "fullName");
            JsonArray page = new JsonArray();
            int start = Math.max(0, call.queryInt("offset", 0)) * StandInServer.PAGE_SIZE;
            for (int i = start; i < found.size() && i < start + StandInServer.PAGE_SIZE; i++) {
                page.add(found.get(i));
            }
            return page;
        });
    }

    /** No filter (null or empty), or the user's field (one id or a list of ids) holds one of the comma-separated ids. */
    private static boolean matches(JsonObject user, String ids, String field) {
        if (ids == null || ids.trim().isEmpty()) {
            return true;
        }
        JsonArray values = new JsonArray();
        if (user.get(field) != null && user.get(field).isJsonArray()) {
            values = user.getAsJsonArray(field);
        } else if (user.get(field) != null && !user.get(field).isJsonNull()) {
            values.add(user.get(field));
        }
        for (String id : ids.split(",")) {
            for (JsonElement value : values) {
                if (value.getAsString().equals(id.trim())) {
                    return true;
                }
            }
        }
        return false;
    }
}
