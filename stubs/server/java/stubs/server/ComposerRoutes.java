/*
 * Stand-in server: what the comment and reply composers call besides the comment API (issue 7). The people search behind
 * @mentions, and the upload of photos: POST media/signed-url hands out one signed upload URL (and media id) per file name,
 * and a PUT of the file to that URL stores it; a wrong signature or an unknown media id is refused. Uploaded media are
 * kept under "media" (id, name, type, url, size, uploaded).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ComposerRoutes {

    private ComposerRoutes() {
    }

    static void register(StandInServer s) {
        // People to mention or pick: name search over first, last and full name, one page (page index in offset) at a time.
        s.route("GET", "user", call -> {
            JsonArray people = new JsonArray();
            for (JsonElement user : s.list("users")) {
                JsonObject u = user.getAsJsonObject();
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
        // One signed upload URL per file name (type names the module); the media ids come back in request order.
        s.route("POST", "media/signed-url", call -> {
            JsonObject request = call.body.isJsonObject() ? call.body.getAsJsonObject() : new JsonObject();
            JsonArray names = request.has("fileNames") && request.get("fileNames").isJsonArray()
                    ? request.getAsJsonArray("fileNames") : new JsonArray();
            if (names.size() == 0) {
                throw new StandInServer.ApiError(400, "fileNames is required");
            }
            JsonArray answer = new JsonArray();
            for (JsonElement name : names) {
                if (name.isJsonNull() || name.getAsString().trim().isEmpty()) {
                    throw new StandInServer.ApiError(400, "A file name is empty");
                }
                int id = StandInServer.nextId(s.list("media"));
                JsonObject media = new JsonObject();
                media.addProperty("id", id);
                media.add("name", name);
                media.add("type", request.get("type"));
                media.addProperty("url", s.url() + "app/media/file/" + id + "/" + name.getAsString());
                media.addProperty("signature", "sig" + id);
                media.addProperty("uploaded", false);
                s.list("media").add(media);
                JsonObject signed = new JsonObject();
                signed.addProperty("id", id);
                signed.add("name", name);
                signed.addProperty("url", media.get("url").getAsString() + "?signature=sig" + id);
                answer.add(signed);
            }
            return answer;
        });
        // The PUT of a file to its signed URL.
        s.route("PUT", "media/file/{id}/{name}", call -> {
            JsonObject media = StandInServer.byId(s.list("media"), "id", call.path(1));
            if (!media.get("signature").getAsString().equals(call.query("signature"))) {
                throw new StandInServer.ApiError(403, "Bad signature");
            }
            media.addProperty("size", call.body.isJsonNull() ? 0 : call.body.getAsString().length());
            media.addProperty("uploaded", true);
            return null;
        });
    }
}
