/* Stand-in server: the people, profile and account-settings endpoints, computed from the store. */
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

        // The caller's editable profile: names and photo from the user, the hub's profile fields with the caller's values.
        s.route("GET", "user/edit", call -> profile(s, caller(s, call)));
        // Saves the edited fields (a list field comes as one entry per picked value); an unknown field, a required one
        // left empty or a photo that was never uploaded is refused. Names follow the firstname/lastname fields.
        s.route("PUT", "user/edit", call -> {
            JsonObject user = caller(s, call);
            JsonObject stored = profileOf(s, user);
            JsonObject body = call.body.getAsJsonObject();
            com.google.gson.JsonArray fields = stored.getAsJsonArray("attributes");
            java.util.Map<Integer, com.google.gson.JsonArray> values = new java.util.LinkedHashMap<>();
            for (JsonElement item : body.has("attributes") ? body.getAsJsonArray("attributes") : new com.google.gson.JsonArray()) {
                JsonObject entry = item.getAsJsonObject();
                int id = entry.get("id").getAsInt();
                StandInServer.byId(fields, "id", String.valueOf(id));
                values.computeIfAbsent(id, k -> new com.google.gson.JsonArray());
                if (entry.has("value") && !entry.get("value").isJsonNull()) {
                    values.get(id).add(entry.get("value"));
                }
            }
            for (java.util.Map.Entry<Integer, com.google.gson.JsonArray> change : values.entrySet()) {
                JsonObject field = StandInServer.byId(fields, "id", String.valueOf(change.getKey()));
                if (field.get("required").getAsBoolean() && change.getValue().size() == 0) {
                    throw new StandInServer.ApiError(400, field.get("label").getAsString() + " is required");
                }
            }
            if (body.has("mediaIds") && body.get("mediaIds").isJsonArray()) {
                for (JsonElement mediaId : body.getAsJsonArray("mediaIds")) {
                    JsonObject media = StandInServer.byId(s.list("media"), "id", mediaId.getAsString());
                    stored.addProperty("profileImage", "media/" + media.get("id").getAsInt() + "/" + media.get("name").getAsString());
                }
            }
            for (java.util.Map.Entry<Integer, com.google.gson.JsonArray> change : values.entrySet()) {
                JsonObject field = StandInServer.byId(fields, "id", String.valueOf(change.getKey()));
                com.google.gson.JsonArray picked = change.getValue();
                if ("CHOICE".equals(field.get("type").getAsString())) {
                    field.add("value", picked);
                } else {
                    field.add("value", picked.size() == 0 ? com.google.gson.JsonNull.INSTANCE : picked.get(0));
                }
                String key = field.get("key").getAsString();
                String source = "department".equals(key) ? "departments" : "location".equals(key) ? "locations"
                        : "usergroup".equals(key) ? "userGroups" : null;
                if (source != null) {
                    // A department, location or user-group field offers what is picked, named from the store.
                    com.google.gson.JsonArray options = new com.google.gson.JsonArray();
                    for (JsonElement id : picked) {
                        JsonObject option = new JsonObject();
                        option.addProperty("optionId", id.getAsInt());
                        option.add("label", StandInServer.byId(s.list(source), "id", String.valueOf(id.getAsInt())).get("name"));
                        option.addProperty("selected", true);
                        options.add(option);
                    }
                    field.add("options", options);
                } else if (field.has("options")) {
                    // Other fields flag the options that were picked.
                    for (JsonElement option : field.getAsJsonArray("options")) {
                        JsonObject o = option.getAsJsonObject();
                        o.addProperty("selected", picked.contains(o.get("optionId")));
                    }
                }
                if (("firstname".equals(key) || "lastname".equals(key)) && picked.size() > 0) {
                    user.add("firstname".equals(key) ? "firstName" : "lastName", picked.get(0));
                }
            }
            return profile(s, user);
        });
        // Country dialling codes for phone fields, filtered by name.
        s.route("GET", "country", call -> StandInServer.search(s.list("countries"), call.query("search"), "name"));
    }

    /** The caller's stored profile fields; a user who has none yet starts with an empty one. */
    private static JsonObject profileOf(StandInServer s, JsonObject user) {
        for (JsonElement profile : s.list("profiles")) {
            if (profile.getAsJsonObject().get("userId").getAsInt() == user.get("id").getAsInt()) {
                return profile.getAsJsonObject();
            }
        }
        JsonObject created = new JsonObject();
        created.add("userId", user.get("id"));
        created.add("attributes", new com.google.gson.JsonArray());
        s.list("profiles").add(created);
        return created;
    }

    private static JsonObject profile(StandInServer s, JsonObject user) throws StandInServer.ApiError {
        JsonObject stored = profileOf(s, user);
        JsonObject answer = new JsonObject();
        answer.add("id", user.get("id"));
        answer.add("userId", user.get("id"));
        answer.add("firstName", user.get("firstName"));
        answer.add("lastName", user.get("lastName"));
        if (stored.has("profileImage")) {
            answer.add("profileImage", stored.get("profileImage"));
        }
        answer.add("profileAttributes", stored.getAsJsonArray("attributes").deepCopy());
        return answer;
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
