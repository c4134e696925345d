/* Stand-in server: the people, profile and account-settings endpoints (issue 9), computed from the store. */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void register(StandInServer s) {
        // Departments and locations to pick from: filtered by the search text on the name, then paged.
        s.route("GET", "department", call -> StandInServer.page(StandInServer.search(s.list("departments"), call.query("search"), "name"), call));
        s.route("GET", "location", call -> StandInServer.page(StandInServer.search(s.list("locations"), call.query("search"), "name"), call));
        // User groups to pick from: filtered by the search text on the name, then paged by page number (offset 2 = third page).
        s.route("GET", "usergroup", call -> {
            com.google.gson.JsonArray groups = StandInServer.search(s.list("userGroups"), call.query("search"), "name");
            com.google.gson.JsonArray page = new com.google.gson.JsonArray();
            int start = Math.max(0, call.queryInt("offset", 0)) * StandInServer.PAGE_SIZE;
            for (int i = start; i < groups.size() && i < start + StandInServer.PAGE_SIZE; i++) {
                page.add(groups.get(i));
            }
            return page;
        });
        // How points are earned on one leaderboard: its type and activities.
        s.route("GET", "leaderboard/{id}/activities", call -> {
            JsonObject board = StandInServer.byId(s.list("leaderboards"), "id", call.path(1));
            JsonObject answer = new JsonObject();
            answer.add("type", board.get("type"));
            answer.add("activityList", board.get("activityList"));
            return answer;
        });
        // Password change of the signed-in user: the current password must match, the new one be set and confirmed.
        s.route("PUT", "user/reset-password", call -> {
            JsonObject user = caller(s, call);
            String current = text(call.body, "currentPassword");
            String password = text(call.body, "password");
            if (!user.get("password").getAsString().equals(current)) {
                throw new StandInServer.ApiError(400, "The current password is incorrect");
            }
            if (password.trim().isEmpty() || !password.equals(text(call.body, "confirmPassword"))) {
                throw new StandInServer.ApiError(400, "The new password is missing or not confirmed");
            }
            if (password.equals(current)) {
                throw new StandInServer.ApiError(400, "The new password must differ from the current one");
            }
            user.addProperty("password", password);
            return new JsonPrimitive("Password updated");
        });
    }

    /** The user whose token the call carries in its Authorization header; none or an unknown one is refused. */
    static JsonObject caller(StandInServer s, StandInServer.Call call) throws StandInServer.ApiError {
        String token = call.header("Authorization");
        for (JsonElement user : s.list("users")) {
            if (token != null && token.equals(user.getAsJsonObject().get("token").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        throw new StandInServer.ApiError(401, "Not signed in");
    }

    private static String text(JsonElement body, String name) {
        JsonElement value = body.isJsonObject() ? body.getAsJsonObject().get(name) : null;
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
