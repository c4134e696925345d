/*
 * Stand-in server: social posts and the comment API, computed from the store. Posts live under "socialPosts",
 * comments under "comments" (each with the contentId of its post or content item), replies under "commentReplies" (each
 * with its commentId). Likes, bookmarks and flags are kept per user (likedBy, bookmarkedBy, flaggedBy) and shown for the
 * caller. Like, bookmark and flag paths are shared with content items: they also find items of a "contents" list
 * (and bookmarks, surveys).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class CommentRoutes {

    private CommentRoutes() {
    }

    static void register(StandInServer s) {
        // One post as the caller sees it; a scheduled post (status 5) only with isScheduled=1.
        s.route("GET", "social/posts/{id}", call -> {
            JsonObject post = StandInServer.byId(s.list("socialPosts"), "id", call.path(1));
            if (post.get("status").getAsInt() == 5 && call.queryInt("isScheduled", 0) != 1) {
                throw new StandInServer.ApiError(404, "No item " + call.path(1));
            }
            return postView(s, post, callerId(s, call));
        });
        // Only its author deletes a post; its comments and their replies go with it.
        s.route("DELETE", "social/posts/{id}", call -> {
            JsonObject post = StandInServer.byId(s.list("socialPosts"), "id", call.path(1));
            int caller = signedIn(s, call);
            if (post.get("userId").getAsInt() != caller) {
                throw new StandInServer.ApiError(403, "Only the author can delete this post");
            }
            s.list("socialPosts").remove(post);
            for (JsonElement comment : commentsOf(s, post.get("id").getAsInt())) {
                removeComment(s, comment.getAsJsonObject());
            }
            return postView(s, post, caller);
        });
        // A post's text in the asked language (lang or language); a language it has no text for is refused.
        s.route("GET", "social/posts/{id}/translate", call ->
                translate(StandInServer.byId(s.list("socialPosts"), "id", call.path(1)), call));
        // Like or unlike a post (or content item) for the caller: the answer is the item with its new like count.
        s.route("POST", "content/action/{id}/like", call -> {
            int caller = signedIn(s, call);
            JsonObject item = item(s, call.path(1), "socialPosts", "contents");
            mark(item, "likedBy", caller, flag(call.body, "like", "liked"));
            return view(s, item, caller);
        });
        // The people who liked a post (or content item), paged by item offset.
        s.route("GET", "content/action/{id}/like", call ->
                StandInServer.page(users(s, item(s, call.path(1), "socialPosts", "contents").getAsJsonArray("likedBy")), call));
        s.route("POST", "bookmark/{id}", call -> {
            int caller = signedIn(s, call);
            JsonObject item = item(s, call.path(1), "socialPosts", "contents", "surveys");
            mark(item, "bookmarkedBy", caller, flag(call.body, "bookmark"));
            return view(s, item, caller);
        });
        // Flag a post, content item, comment or reply with a reason; flagging one's own is refused.
        s.route("POST", "flag/{id}", call -> {
            int caller = signedIn(s, call);
            JsonObject item = item(s, call.path(1), "socialPosts", "contents", "comments", "commentReplies");
            String reason = text(call.body, "reason");
            if (reason.trim().isEmpty()) {
                throw new StandInServer.ApiError(400, "A reason is required");
            }
            if (item.has("userId") && item.get("userId").getAsInt() == caller) {
                throw new StandInServer.ApiError(400, "You cannot flag your own post");
            }
            mark(item, "flaggedBy", caller, true);
            JsonArray reasons = item.has("flagReasons") ? item.getAsJsonArray("flagReasons") : new JsonArray();
            reasons.add(reason);
            item.add("flagReasons", reasons);
            return view(s, item, caller);
        });
        // A content item or recognition as the caller sees it (liked, like count, bookmarked, flagged).
        s.route("GET", "content/{id}", call -> view(s, item(s, call.path(1), "contents"), callerId(s, call)));
        s.route("GET", "recognition/{id}", call -> view(s, item(s, call.path(1), "contents"), callerId(s, call)));
        // The product carrying a scanned barcode, as the caller sees it; an unknown code is refused.
        s.route("GET", "product/barcode/{code}", call -> {
            for (JsonElement product : s.list("contents")) {
                JsonObject p = product.getAsJsonObject();
                if (p.has("barcode") && p.get("barcode").getAsString().equals(call.path(1))) {
                    return view(s, p, callerId(s, call));
                }
            }
            throw new StandInServer.ApiError(404, "No product with this barcode");
        });
        // A share link for a post or content item.
        s.route("POST", "content/action/{id}/share", call -> {
            JsonObject item = item(s, call.path(1), "socialPosts", "contents");
            JsonObject share = new JsonObject();
            share.addProperty("url", "https://share.example/p/" + item.get("id").getAsString());
            return share;
        });

        // The comments of a post or content item, newest first, paged by item offset.
        s.route("GET", "content/action/{id}/comment", call -> {
            int caller = callerId(s, call);
            JsonArray comments = new JsonArray();
            JsonArray own = commentsOf(s, Integer.parseInt(call.path(1)));
            for (int i = own.size() - 1; i >= 0; i--) {
                comments.add(commentView(s, own.get(i).getAsJsonObject(), caller));
            }
            return StandInServer.page(comments, call);
        });
        // A new comment: text, media or a GIF is required.
        s.route("POST", "content/action/{id}/comment", call -> {
            int caller = signedIn(s, call);
            int contentId = Integer.parseInt(call.path(1));
            item(s, call.path(1), "socialPosts", "contents");
            JsonObject comment = written(s, call.body, caller);
            comment.addProperty("contentId", contentId);
            s.list("comments").add(comment);
            return commentView(s, comment, caller);
        });
        // Edit one's own comment.
        s.route("PUT", "content/action/{id}/comment/{commentId}", call -> {
            int caller = signedIn(s, call);
            JsonObject comment = own(s, s.list("comments"), call.path(2), caller);
            edit(comment, written(s, call.body, caller));
            return commentView(s, comment, caller);
        });
        // Delete one's own comment (the path's id is the comment's): the post's new comment count comes back.
        s.route("DELETE", "content/action/{id}/comment", call -> {
            int caller = signedIn(s, call);
            JsonObject comment = own(s, s.list("comments"), call.path(1), caller);
            removeComment(s, comment);
            JsonObject deleted = new JsonObject();
            deleted.add("commentId", comment.get("id"));
            deleted.addProperty("commentCount", commentsOf(s, comment.get("contentId").getAsInt()).size());
            return deleted;
        });
        // A comment with one page (page index in offset) of its replies, oldest first.
        s.route("GET", "content/action/comment/{commentId}/replies", call -> {
            int caller = callerId(s, call);
            JsonObject comment = commentView(s, StandInServer.byId(s.list("comments"), "id", call.path(1)), caller);
            JsonArray all = repliesOf(s, comment.get("id").getAsInt());
            JsonArray page = new JsonArray();
            int start = Math.max(0, call.queryInt("offset", 0)) * StandInServer.PAGE_SIZE;
            for (int i = start; i < all.size() && i < start + StandInServer.PAGE_SIZE; i++) {
                page.add(replyView(s, all.get(i).getAsJsonObject(), caller));
            }
            comment.add("replies", page);
            return comment;
        });
        s.route("POST", "content/action/{contentId}/comment/{commentId}/reply", call -> {
            int caller = signedIn(s, call);
            JsonObject comment = StandInServer.byId(s.list("comments"), "id", call.path(2));
            JsonObject reply = written(s, call.body, caller);
            reply.add("commentId", comment.get("id"));
            s.list("commentReplies").add(reply);
            return replyView(s, reply, caller);
        });
        s.route("PUT", "content/action/{contentId}/comment/{commentId}/reply/{replyId}", call -> {
            int caller = signedIn(s, call);
            JsonObject reply = own(s, s.list("commentReplies"), call.path(3), caller);
            edit(reply, written(s, call.body, caller));
            return replyView(s, reply, caller);
        });
        // Delete one's own reply: the comment's new reply count comes back.
        s.route("DELETE", "content/action/comment/{commentId}/reply/{replyId}", call -> {
            int caller = signedIn(s, call);
            JsonObject reply = own(s, s.list("commentReplies"), call.path(2), caller);
            if (!reply.get("commentId").getAsString().equals(call.path(1))) {
                throw new StandInServer.ApiError(404, "No reply " + call.path(2) + " on comment " + call.path(1));
            }
            s.list("commentReplies").remove(reply);
            JsonObject deleted = new JsonObject();
            deleted.add("commentId", reply.get("commentId"));
            JsonObject replyInfo = new JsonObject();
            replyInfo.addProperty("count", repliesOf(s, reply.get("commentId").getAsInt()).size());
            deleted.add("replyInfo", replyInfo);
            return deleted;
        });
        // Like or unlike a comment or a reply (same path).
        s.route("POST", "content/action/{contentId}/comment/{commentId}/like", call -> {
            int caller = signedIn(s, call);
            JsonObject item = item(s, call.path(2), "comments", "commentReplies");
            mark(item, "likedBy", caller, flag(call.body, "like", "liked"));
            return view(s, item, caller);
        });
        s.route("GET", "content/action/{contentId}/comment/{commentId}/like", call ->
                StandInServer.page(users(s, item(s, call.path(2), "comments", "commentReplies").getAsJsonArray("likedBy")), call));
        // A comment's or reply's text in the asked language (language or lang).
        s.route("GET", "content/{contentId}/comment/{commentId}/translate", call ->
                translate(item(s, call.path(2), "comments", "commentReplies"), call));
    }

    // ---- views: what the app reads, computed for the caller ----

    static JsonElement view(StandInServer s, JsonObject item, int caller) {
        if (s.list("socialPosts").contains(item)) {
            return postView(s, item, caller);
        }
        if (s.list("comments").contains(item)) {
            return commentView(s, item, caller);
        }
        if (s.list("commentReplies").contains(item)) {
            return replyView(s, item, caller);
        }
        JsonObject copy = item.deepCopy();
        copy.add("taggedUsers", users(s, item.has("taggedUsers") ? item.getAsJsonArray("taggedUsers") : new JsonArray()));
        copy.addProperty("liked", has(item, "likedBy", caller));
        copy.addProperty("likeCount", count(item, "likedBy"));
        copy.addProperty("bookmarked", has(item, "bookmarkedBy", caller));
        copy.addProperty("flagged", has(item, "flaggedBy", caller));
        ContentRoutes.forCaller(item, copy, caller);
        return copy;
    }

    static JsonObject postView(StandInServer s, JsonObject post, int caller) {
        JsonObject view = written(s, post);
        view.add("status", post.get("status"));
        view.add("description", post.get("description"));
        view.remove("text");
        if (post.has("channelId")) {
            view.add("socialChannel", byIdOrNull(s.list("socialChannels"), post.get("channelId").getAsString()));
        }
        view.add("taggedUsers", users(s, post.has("taggedUsers") ? post.getAsJsonArray("taggedUsers") : new JsonArray()));
        view.add("permissions", post.get("permissions"));
        if (post.has("scheduledDate")) {
            view.add("scheduledDate", post.get("scheduledDate"));
        }
        view.addProperty("liked", has(post, "likedBy", caller));
        view.addProperty("likeCount", count(post, "likedBy"));
        view.add("likedUsers", users(s, post.has("likedBy") ? post.getAsJsonArray("likedBy") : new JsonArray()));
        view.addProperty("bookmarked", has(post, "bookmarkedBy", caller));
        view.addProperty("flagged", has(post, "flaggedBy", caller));
        view.addProperty("commentCount", commentsOf(s, post.get("id").getAsInt()).size());
        return view;
    }

    private static JsonObject commentView(StandInServer s, JsonObject comment, int caller) {
        JsonObject view = written(s, comment);
        view.addProperty("liked", has(comment, "likedBy", caller));
        view.addProperty("likeCount", count(comment, "likedBy"));
        view.addProperty("flagged", has(comment, "flaggedBy", caller));
        view.addProperty("replyCount", repliesOf(s, comment.get("id").getAsInt()).size());
        view.addProperty("commentCount", commentsOf(s, comment.get("contentId").getAsInt()).size());
        return view;
    }

    private static JsonObject replyView(StandInServer s, JsonObject reply, int caller) {
        JsonObject view = written(s, reply);
        view.addProperty("liked", has(reply, "likedBy", caller));
        view.addProperty("likeCount", count(reply, "likedBy"));
        view.addProperty("flagged", has(reply, "flaggedBy", caller));
        JsonObject replyInfo = new JsonObject();
        replyInfo.addProperty("count", repliesOf(s, reply.get("commentId").getAsInt()).size());
        view.add("replyInfo", replyInfo);
        return view;
    }

    /** The fields a post, comment and reply share: id, text, author, time, edited, media, GIF, mentions. */
    private static JsonObject written(StandInServer s, JsonObject item) {
        JsonObject view = new JsonObject();
        view.add("id", item.get("id"));
        view.add("text", item.get("text"));
        view.add("user", user(s, item.get("userId").getAsInt()));
        view.add("createdAt", item.get("createdAt"));
        view.addProperty("edited", item.has("edited") && item.get("edited").getAsBoolean());
        view.addProperty("postedAsAdmin", item.has("asAdmin") && item.get("asAdmin").getAsBoolean());
        view.add("media", item.has("media") ? item.get("media") : new JsonArray());
        view.add("giphy", item.has("giphy") ? item.get("giphy") : JsonNull.INSTANCE);
        view.add("mentionedUsers", item.has("mentionedUsers") ? item.get("mentionedUsers") : new JsonArray());
        return view;
    }

    // ---- writing ----

    /** A new comment or reply from a CommentRequest body; one without text, media and GIF is refused. */
    private static JsonObject written(StandInServer s, JsonElement body, int caller) throws StandInServer.ApiError {
        String text = text(body, "text");
        JsonObject request = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        JsonArray mediaIds = request.has("mediaIds") && request.get("mediaIds").isJsonArray() ? request.getAsJsonArray("mediaIds") : new JsonArray();
        boolean gif = request.has("giphy") && request.get("giphy").isJsonObject();
        if (text.trim().isEmpty() && mediaIds.size() == 0 && !gif) {
            throw new StandInServer.ApiError(400, "A comment needs text, media or a GIF");
        }
        if (text.length() > 1000) {
            throw new StandInServer.ApiError(400, "A comment is at most 1000 characters");
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", nextId(s));
        item.addProperty("text", text);
        item.addProperty("userId", caller);
        item.addProperty("createdAt", java.time.Instant.now().toString());
        item.addProperty("asAdmin", request.has("asAdmin") && request.get("asAdmin").getAsBoolean());
        JsonArray media = new JsonArray();
        for (JsonElement id : mediaIds) {
            JsonObject m = new JsonObject();
            m.add("id", id);
            media.add(m);
        }
        item.add("media", media);
        item.add("giphy", gif ? request.get("giphy") : JsonNull.INSTANCE);
        item.add("mentionedUsers", request.has("mentionedUsers") && request.get("mentionedUsers").isJsonArray()
                ? request.get("mentionedUsers") : new JsonArray());
        return item;
    }

    private static void edit(JsonObject item, JsonObject changed) {
        for (String field : new String[]{"text", "asAdmin", "media", "giphy", "mentionedUsers"}) {
            item.add(field, changed.get(field));
        }
        item.addProperty("edited", true);
    }

    private static void removeComment(StandInServer s, JsonObject comment) {
        s.list("comments").remove(comment);
        for (JsonElement reply : repliesOf(s, comment.get("id").getAsInt())) {
            s.list("commentReplies").remove(reply);
        }
    }

    /** Adds or removes the user in the item's list of users (likedBy, bookmarkedBy, flaggedBy). */
    private static void mark(JsonObject item, String list, int user, boolean on) {
        JsonArray users = item.has(list) ? item.getAsJsonArray(list) : new JsonArray();
        users.remove(new JsonPrimitive(user));
        if (on) {
            users.add(user);
        }
        item.add(list, users);
    }

    private static JsonObject translate(JsonObject item, StandInServer.Call call) throws StandInServer.ApiError {
        String language = call.query("language") != null ? call.query("language") : call.query("lang");
        JsonObject translations = item.has("translations") ? item.getAsJsonObject("translations") : new JsonObject();
        if (language == null || !translations.has(language)) {
            throw new StandInServer.ApiError(422, "No translation into " + language);
        }
        JsonObject translation = new JsonObject();
        translation.add("text", translations.get(language));
        translation.addProperty("language", language);
        return translation;
    }

    // ---- lookups ----

    /** The item with this id in the first of the named lists that holds it. */
    private static JsonObject item(StandInServer s, String id, String... lists) throws StandInServer.ApiError {
        for (String list : lists) {
            JsonObject found = byIdOrNull(s.list(list), id);
            if (found != null) {
                return found;
            }
        }
        throw new StandInServer.ApiError(404, "No item " + id);
    }

    /** One's own comment or reply; someone else's is refused. */
    private static JsonObject own(StandInServer s, JsonArray items, String id, int caller) throws StandInServer.ApiError {
        JsonObject item = StandInServer.byId(items, "id", id);
        if (item.get("userId").getAsInt() != caller) {
            throw new StandInServer.ApiError(403, "Only the author can change this");
        }
        return item;
    }

    private static JsonArray commentsOf(StandInServer s, int contentId) {
        JsonArray found = new JsonArray();
        for (JsonElement comment : s.list("comments")) {
            if (comment.getAsJsonObject().get("contentId").getAsInt() == contentId) {
                found.add(comment);
            }
        }
        return found;
    }

    private static JsonArray repliesOf(StandInServer s, int commentId) {
        JsonArray found = new JsonArray();
        for (JsonElement reply : s.list("commentReplies")) {
            if (reply.getAsJsonObject().get("commentId").getAsInt() == commentId) {
                found.add(reply);
            }
        }
        return found;
    }

    /** A user as others see them (no token or password). */
    static JsonObject user(StandInServer s, int id) {
        JsonObject user = byIdOrNull(s.list("users"), String.valueOf(id));
        JsonObject view = new JsonObject();
        view.addProperty("id", id);
        view.addProperty("userId", id);
        view.addProperty("status", 1);
        if (user != null) {
            view.add("firstName", user.get("firstName"));
            view.add("lastName", user.get("lastName"));
            view.addProperty("fullName", user.get("firstName").getAsString() + " " + user.get("lastName").getAsString());
        }
        return view;
    }

    private static JsonArray users(StandInServer s, JsonArray ids) {
        JsonArray users = new JsonArray();
        for (JsonElement id : ids) {
            users.add(user(s, id.getAsInt()));
        }
        return users;
    }

    /** The signed-in caller's id, 0 for none. */
    private static JsonObject byIdOrNull(JsonArray items, String id) {
        for (JsonElement item : items) {
            JsonElement value = item.getAsJsonObject().get("id");
            if (value != null && value.getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    static int callerId(StandInServer s, StandInServer.Call call) {
        try {
            return ProfileRoutes.caller(s, call).get("id").getAsInt();
        } catch (StandInServer.ApiError e) {
            return 0;
        }
    }

    private static int signedIn(StandInServer s, StandInServer.Call call) throws StandInServer.ApiError {
        return ProfileRoutes.caller(s, call).get("id").getAsInt();
    }

    private static boolean has(JsonObject item, String list, int user) {
        return user != 0 && item.has(list) && item.getAsJsonArray(list).contains(new JsonPrimitive(user));
    }

    private static int count(JsonObject item, String list) {
        return item.has(list) ? item.getAsJsonArray(list).size() : 0;
    }

    private static boolean flag(JsonElement body, String... names) throws StandInServer.ApiError {
        if (body.isJsonObject()) {
            for (String name : names) {
                if (body.getAsJsonObject().has(name)) {
                    return body.getAsJsonObject().get(name).getAsBoolean();
                }
            }
        }
        throw new StandInServer.ApiError(400, names[0] + " is required");
    }

    private static String text(JsonElement body, String name) {
        JsonElement value = body.isJsonObject() ? body.getAsJsonObject().get(name) : null;
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Posts, comments and replies share one id sequence, so that flag/{id} and the like paths find one item. */
    private static int nextId(StandInServer s) {
        return Math.max(StandInServer.nextId(s.list("socialPosts")),
                Math.max(StandInServer.nextId(s.list("comments")), StandInServer.nextId(s.list("commentReplies"))));
    }
}
