/* Stand-in server (see StandInServer): posting — recognition types and quota, media upload, stories and recognitions stored. */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class PostingRoutes {

    /** contentType of a recognition (ContentPostRequest.contentType). */
    static final int RECOGNITION = 7;

    private PostingRoutes() {
    }

    static void register(StandInServer s) {
        // One recognition type, for the confirmation before it is chosen; an unknown one is refused.
        s.route("GET", "recognition-type/{id}", call -> StandInServer.byId(s.list("recognitionTypes"), "id", call.path(1)));

        // The caller's recognition quota: may they give recognitions, points left (-1 = unlimited), submissions left, colleagues per recognition.
        s.route("GET", "recognition/user/config", call -> quota(s, ProfileRoutes.caller(s, call)));

        // Upload addresses: one signed URL on this server per file name, each with the media id the post will name and
        // the path the file is kept under.
        s.route("POST", "media/signed-url", call -> {
            JsonObject body = call.body.getAsJsonObject();
            if (!body.has("fileNames") || body.getAsJsonArray("fileNames").size() == 0) {
                throw new StandInServer.ApiError(400, "fileNames are required");
            }
            String base = "http://127.0.0.1:" + call.exchange.getLocalAddress().getPort() + "/app/upload/";
            JsonArray media = s.list("media");
            JsonArray answer = new JsonArray();
            for (JsonElement name : body.getAsJsonArray("fileNames")) {
                JsonObject item = new JsonObject();
                item.addProperty("id", StandInServer.nextId(media));
                item.addProperty("name", name.getAsString());
                item.add("mediaType", body.get("mediaType"));
                item.addProperty("uploaded", false);
                media.add(item);
                JsonObject signed = new JsonObject();
                signed.add("id", item.get("id"));
                signed.add("name", item.get("name"));
                signed.addProperty("url", base + item.get("id").getAsInt() + "?signature=stand-in");
                signed.addProperty("filePath", "media/" + item.get("id").getAsInt() + "/" + name.getAsString());
                answer.add(signed);
            }
            return answer;
        });
        // The upload itself (PUT to the signed URL): marks the media as uploaded; an unknown id is refused.
        s.route("PUT", "upload/{id}", call -> {
            JsonObject item = StandInServer.byId(s.list("media"), "id", call.path(1));
            item.addProperty("uploaded", true);
            return item;
        });

        // A story or a recognition is stored. A recognition needs a template the caller may give, colleagues, a
        // description, and stays within the caller's quota, which it then uses up.
        s.route("POST", "content", call -> {
            JsonObject user = ProfileRoutes.caller(s, call);
            JsonObject post = call.body.getAsJsonObject().deepCopy();
            if (text(post, "description").isEmpty() && text(post, "title").isEmpty()) {
                throw new StandInServer.ApiError(400, "A title or a description is required");
            }
            for (String mediaField : new String[]{"imageId", "videoId"}) {
                if (post.has(mediaField) && !post.get(mediaField).isJsonNull()) {
                    uploaded(s, post.get(mediaField).getAsInt());
                }
            }
            for (String listField : new String[]{"mediaIds"}) {
                if (post.has(listField) && post.get(listField).isJsonArray()) {
                    for (JsonElement id : post.getAsJsonArray(listField)) {
                        uploaded(s, id.getAsInt());
                    }
                }
            }
            if (post.has("attachments") && post.get("attachments").isJsonArray()) {
                for (JsonElement attachment : post.getAsJsonArray("attachments")) {
                    uploaded(s, attachment.getAsJsonObject().get("mediaId").getAsInt());
                }
            }
            int publishStatus = 1;
            if (post.has("contentType") && post.get("contentType").getAsInt() == RECOGNITION) {
                publishStatus = recognize(s, user, post);
            }
            JsonArray contents = s.list("contents");
            post.addProperty("id", StandInServer.nextId(contents));
            post.addProperty("createdBy", user.get("id").getAsInt());
            post.addProperty("publishStatus", publishStatus);
            contents.add(post);
            return post;
        });
    }

    /** Checks a recognition against its template and the caller's quota, uses the quota up, and returns its publish status. */
    private static int recognize(StandInServer s, JsonObject user, JsonObject post) throws StandInServer.ApiError {
        JsonObject template = StandInServer.byId(s.list("recognitionTypes"), "id", String.valueOf(post.get("recognitionTemplateId").getAsInt()));
        if (!template.get("canSubmit").getAsBoolean()) {
            throw new StandInServer.ApiError(403, "This recognition cannot be given");
        }
        int recipients = post.has("recipientIds") && post.get("recipientIds").isJsonArray() ? post.getAsJsonArray("recipientIds").size() : 0;
        if (recipients == 0) {
            throw new StandInServer.ApiError(400, "Select at least one colleague");
        }
        JsonObject quota = quota(s, user);
        if (!quota.get("canSubmit").getAsBoolean()) {
            throw new StandInServer.ApiError(403, "You cannot give recognitions");
        }
        if (recipients > quota.get("maxUsers").getAsInt()) {
            throw new StandInServer.ApiError(400, "Too many colleagues");
        }
        if (quota.get("availableSubmissions").getAsInt() <= 0) {
            throw new StandInServer.ApiError(403, "No submissions left");
        }
        long points = post.has("points") ? post.get("points").getAsLong() : 0;
        int available = quota.get("availablePoints").getAsInt();
        if (available != -1 && points * recipients > available) {
            throw new StandInServer.ApiError(403, "Not enough points");
        }
        if (available != -1) {
            quota.addProperty("availablePoints", available - points * recipients);
        }
        quota.addProperty("availableSubmissions", quota.get("availableSubmissions").getAsInt() - 1);
        return template.has("needsApproval") && template.get("needsApproval").getAsBoolean() ? 0 : 1;
    }

    /** The caller's quota record (seed "recognitionQuota", by user id); a user without one may not give recognitions. */
    private static JsonObject quota(StandInServer s, JsonObject user) {
        String id = String.valueOf(user.get("id").getAsInt());
        JsonObject quotas = s.object("recognitionQuota");
        if (!quotas.has(id)) {
            JsonObject none = new JsonObject();
            none.addProperty("canSubmit", false);
            none.addProperty("availablePoints", 0);
            none.addProperty("availableSubmissions", 0);
            none.addProperty("maxUsers", 0);
            quotas.add(id, none);
        }
        return quotas.getAsJsonObject(id);
    }

    private static void uploaded(StandInServer s, int mediaId) throws StandInServer.ApiError {
        if (!StandInServer.byId(s.list("media"), "id", String.valueOf(mediaId)).get("uploaded").getAsBoolean()) {
            throw new StandInServer.ApiError(400, "Media " + mediaId + " was not uploaded");
        }
    }

    private static String text(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString().trim() : "";
    }
}
