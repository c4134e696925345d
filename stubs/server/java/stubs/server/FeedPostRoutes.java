/*
 * Stand-in server: writing social posts and the media uploads they carry. A post is stored in "socialPosts"
 * (read back by CommentRoutes' GET social/posts/{id}), with its hashtags taken from the text; an edit changes the
 * stored post. A post may only carry media whose file arrived (PostingRoutes' media/signed-url and upload/{id}, list
 * "media"). A link preview is answered from "linkPreviews", or with the url's host as its title (pages are not fetched
 * offline).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FeedPostRoutes {

    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    private FeedPostRoutes() {
    }

    static void register(StandInServer s) {
        // A new post by the caller: text is required; a channel must be one the caller can post in; a schedule makes it status 5.
        s.route("POST", "social/posts", call -> {
            JsonObject caller = ProfileRoutes.caller(s, call);
            JsonObject post = new JsonObject();
            post.addProperty("id", Math.max(4001, StandInServer.nextId(s.list("socialPosts"))));
            post.add("userId", caller.get("id"));
            post.addProperty("createdAt", Instant.now().toString());
            JsonObject permissions = new JsonObject();
            permissions.addProperty("canComment", true);
            permissions.addProperty("canLike", true);
            permissions.addProperty("canViewComment", true);
            post.add("permissions", permissions);
            write(s, post, body(call), uploadBase(call));
            s.list("socialPosts").add(post);
            return CommentRoutes.postView(s, post, caller.get("id").getAsInt());
        });
        // Only its author edits a post; the same rules as a new post.
        s.route("PUT", "social/posts/{id}", call -> {
            JsonObject caller = ProfileRoutes.caller(s, call);
            JsonObject post = StandInServer.byId(s.list("socialPosts"), "id", call.path(1));
            if (post.get("userId").getAsInt() != caller.get("id").getAsInt()) {
                throw new StandInServer.ApiError(403, "Only the author can edit this post");
            }
            write(s, post, body(call), uploadBase(call));
            post.addProperty("edited", true);
            return CommentRoutes.postView(s, post, caller.get("id").getAsInt());
        });
        // A page's title, description and image: a stored preview of the url, or its host as the title.
        s.route("GET", "link-preview", call -> {
            String url = call.query("url");
            if (url == null || url.trim().isEmpty()) {
                throw new StandInServer.ApiError(400, "No url");
            }
            for (JsonElement preview : s.list("linkPreviews")) {
                if (preview.getAsJsonObject().get("url").getAsString().equalsIgnoreCase(url.trim())) {
                    return preview;
                }
            }
            String host;
            try {
                host = URI.create(url.trim().contains("://") ? url.trim() : "http://" + url.trim()).getHost();
            } catch (IllegalArgumentException e) {
                throw new StandInServer.ApiError(400, "Not a url: " + url);
            }
            if (host == null) {
                throw new StandInServer.ApiError(400, "Not a url: " + url);
            }
            JsonObject preview = new JsonObject();
            preview.addProperty("url", url.trim());
            preview.addProperty("title", host);
            preview.addProperty("description", "");
            return preview;
        });
        // People to mention in a post, by name, by page index (offset); the caller is left out.
        s.route("GET", "social/posts/user", call -> {
            int caller = ProfileRoutes.caller(s, call).get("id").getAsInt();
            JsonArray found = new JsonArray();
            for (JsonElement user : StandInServer.search(s.list("users"), call.query("search"), "firstName", "lastName")) {
                JsonObject u = user.getAsJsonObject();
                if (u.get("id").getAsInt() != caller) {
                    JsonObject view = new JsonObject();
                    view.add("id", u.get("id"));
                    view.add("firstName", u.get("firstName"));
                    view.add("lastName", u.get("lastName"));
                    view.addProperty("fullName", u.get("firstName").getAsString() + " " + u.get("lastName").getAsString());
                    found.add(view);
                }
            }
            JsonArray page = new JsonArray();
            int start = call.queryInt("offset", 0) * StandInServer.PAGE_SIZE;
            for (int i = start; i < found.size() && i < start + StandInServer.PAGE_SIZE; i++) {
                page.add(found.get(i));
            }
            return page;
        });
    }

    /** Where PostingRoutes' upload/{id} serves the uploaded files. */
    private static String uploadBase(StandInServer.Call call) {
        return "http://127.0.0.1:" + call.exchange.getLocalAddress().getPort() + "/app/upload/";
    }

    private static JsonObject body(StandInServer.Call call) throws StandInServer.ApiError {
        if (!call.body.isJsonObject()) {
            throw new StandInServer.ApiError(400, "A JSON body is required");
        }
        return call.body.getAsJsonObject();
    }

    /** Puts a PostFeedRequestModel body into a stored post, checking it first. */
    private static void write(StandInServer s, JsonObject post, JsonObject body, String uploadBase) throws StandInServer.ApiError {
        String text = text(body, "text");
        if (text.trim().isEmpty()) {
            throw new StandInServer.ApiError(400, "Post text is required");
        }
        int channelId = body.has("channelId") ? body.get("channelId").getAsInt() : 0;
        if (channelId != 0) {
            JsonObject channel = StandInServer.byId(s.list("socialChannels"), "id", String.valueOf(channelId));
            if (!channel.get("canPost").getAsBoolean()) {
                throw new StandInServer.ApiError(403, "You cannot post in " + channel.get("name").getAsString());
            }
            post.addProperty("channelId", channelId);
        } else {
            post.remove("channelId");
        }
        JsonArray media = new JsonArray();
        if (body.has("mediaIds") && body.get("mediaIds").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("mediaIds")) {
                JsonObject uploaded = StandInServer.byId(s.list("media"), "id", id.getAsString());
                if (!uploaded.get("uploaded").getAsBoolean()) {
                    throw new StandInServer.ApiError(400, "Media " + id + " was not uploaded");
                }
                String url = uploadBase + uploaded.get("id").getAsInt();
                JsonObject item = new JsonObject();
                item.add("id", uploaded.get("id"));
                item.add("mediaId", uploaded.get("id"));
                item.addProperty("url", url);
                boolean video = uploaded.get("name").getAsString().toLowerCase(Locale.ROOT).matches(".*\\.(mp4|mov|3gp|webm)");
                item.addProperty("type", video ? 2 : 1);
                item.addProperty("isVideo", video);
                if (video) {
                    item.addProperty("videoUrl", url);
                }
                media.add(item);
            }
        }
        post.add("media", media);
        post.addProperty("text", text);
        post.addProperty("description", text);
        post.addProperty("rawText", text(body, "rawText"));
        JsonArray hashtags = new JsonArray();
        Matcher matcher = HASHTAG.matcher(text);
        while (matcher.find()) {
            hashtags.add(matcher.group(1));
        }
        post.add("hashtags", hashtags);
        JsonArray mentioned = body.has("mentionedUsers") && body.get("mentionedUsers").isJsonArray()
                ? body.getAsJsonArray("mentionedUsers") : new JsonArray();
        JsonArray tagged = new JsonArray();
        for (JsonElement mention : mentioned) {
            JsonObject m = mention.getAsJsonObject();
            StandInServer.byId(s.list("users"), "id", m.get("userId").getAsString());
            if (m.has("tagType") && m.get("tagType").getAsInt() == 1) {
                tagged.add(m.get("userId"));
            }
        }
        post.add("mentionedUsers", mentioned);
        post.add("taggedUsers", tagged);
        if (body.has("giphy") && body.get("giphy").isJsonObject()) {
            post.add("giphy", body.get("giphy"));
        } else {
            post.remove("giphy");
        }
        // The app sends "yyyy-MM-dd HH:mm:ss" and reads the schedule back in ISO form.
        String schedule = text(body, "scheduleDate");
        post.addProperty("status", schedule.isEmpty() ? 1 : 5);
        if (schedule.isEmpty()) {
            post.remove("scheduledDate");
        } else {
            try {
                post.addProperty("scheduledDate", LocalDateTime.parse(schedule.replace(' ', 'T')).atOffset(ZoneOffset.UTC)
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")));
            } catch (DateTimeParseException e) {
                throw new StandInServer.ApiError(400, "Bad schedule date: " + schedule);
            }
        }
        String preview = text(body, "urlPreview");
        if (preview.isEmpty()) {
            post.remove("urlPreview");
        } else {
            post.addProperty("urlPreview", preview);
        }
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
