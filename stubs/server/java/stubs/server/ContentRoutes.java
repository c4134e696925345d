/*
 * Stand-in server: content items' own actions, computed from the store ("contents"). Event answers are kept per user
 * under "rsvps" ({userId, status, guestCount}; status 0 no, 1 yes, 2 maybe) and acknowledgements under
 * "acknowledgedBy"; both show in later reads of the item for its caller. Items in review carry an approvalStatus
 * (0 needs approval, 1 approved, 2 rejected) that a reviewer other than the author decides once. Public items are read
 * by uuid, and one item of a type and category by its offset.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class ContentRoutes {

    private static final int TYPE_EVENT = 2;
    private static final int TYPE_RECOGNITION = 7;

    private ContentRoutes() {
    }

    static void register(StandInServer s) {
        // The caller's answer to an event, with guests where the event allows them; the event's new attendee count comes back.
        s.route("POST", "content/event/{id}/rsvp", call -> {
            JsonObject caller = ProfileRoutes.caller(s, call);
            JsonObject event = content(s, call.path(1));
            if (event.get("contentType").getAsInt() != TYPE_EVENT || !flag(event, "rsvpEnabled")) {
                throw new StandInServer.ApiError(400, "This item takes no answers");
            }
            if (!java.time.Instant.parse(event.get("startDate").getAsString()).isAfter(java.time.Instant.now())) {
                throw new StandInServer.ApiError(400, "The event has started");
            }
            JsonObject request = call.body.isJsonObject() ? call.body.getAsJsonObject() : new JsonObject();
            int status = request.has("status") ? request.get("status").getAsInt() : -1;
            int guests = request.has("guestCount") ? request.get("guestCount").getAsInt() : 0;
            if (status < 0 || status > 2 || (status == 2 && flag(event, "hideMaybe"))) {
                throw new StandInServer.ApiError(400, "Unknown answer " + status);
            }
            if (guests < 0 || (guests > 0 && (status == 0 || !flag(event, "guestAllowed") || guests > event.get("guestLimit").getAsInt()))) {
                throw new StandInServer.ApiError(400, "Too many guests");
            }
            JsonArray rsvps = event.has("rsvps") ? event.getAsJsonArray("rsvps") : new JsonArray();
            JsonObject old = answer(event, caller.get("id").getAsInt());
            if (old != null) {
                rsvps.remove(old);
            }
            JsonObject rsvp = new JsonObject();
            rsvp.add("userId", caller.get("id"));
            rsvp.addProperty("status", status);
            rsvp.addProperty("guestCount", guests);
            rsvps.add(rsvp);
            event.add("rsvps", rsvps);
            return attendee(s, event, rsvp);
        });
        // The event's answers of one status, paged by item offset.
        s.route("GET", "content/event/{id}/rsvp", call -> {
            JsonObject event = content(s, call.path(1));
            JsonArray found = new JsonArray();
            for (JsonElement rsvp : event.has("rsvps") ? event.getAsJsonArray("rsvps") : new JsonArray()) {
                if (rsvp.getAsJsonObject().get("status").getAsInt() == call.queryInt("status", 1)) {
                    found.add(attendee(s, event, rsvp.getAsJsonObject()));
                }
            }
            return StandInServer.page(found, call);
        });
        // The caller acknowledges an item that asks for it.
        s.route("POST", "content/action/{id}/acknowledge", call -> {
            int caller = ProfileRoutes.caller(s, call).get("id").getAsInt();
            JsonObject item = content(s, call.path(1));
            if (!flag(item, "acknowledgeRequired")) {
                throw new StandInServer.ApiError(400, "This item needs no acknowledgement");
            }
            JsonArray by = item.has("acknowledgedBy") ? item.getAsJsonArray("acknowledgedBy") : new JsonArray();
            if (!by.contains(new JsonPrimitive(caller))) {
                by.add(caller);
            }
            item.add("acknowledgedBy", by);
            return CommentRoutes.view(s, item, caller);
        });
        // A reviewer's view of an item in review, and the decision on it (the body is the new status).
        s.route("GET", "admin/content/{id}/approval", call -> inReview(s, call, false));
        s.route("GET", "recognition/{id}/approval", call -> inReview(s, call, true));
        s.route("PATCH", "admin/content/{id}/status", call -> decide(s, call, false));
        s.route("PATCH", "recognition/{id}", call -> decide(s, call, true));
        // A public item by its uuid, for the hub named in the tenant header; items that are not public are not found.
        s.route("GET", "/pub/content/posts/{uuid}", call -> {
            Routes.hub(s, call.header("tenant"));
            for (JsonElement item : s.list("contents")) {
                JsonObject c = item.getAsJsonObject();
                if (c.has("uuid") && c.get("uuid").getAsString().equals(call.path(1)) && flag(c, "public")) {
                    return CommentRoutes.view(s, c, 0);
                }
            }
            throw new StandInServer.ApiError(404, "No public item " + call.path(1));
        });
        // One content item of a type (any for type 0), of the given categories when asked: the one at the offset.
        s.route("GET", "content", call -> {
            int type = call.queryInt("type", 0);
            String categories = call.query("categoryIds");
            JsonArray found = new JsonArray();
            for (JsonElement item : s.list("contents")) {
                JsonObject c = item.getAsJsonObject();
                boolean inCategory = categories == null || categories.isEmpty() || (c.has("categoryId")
                        && java.util.Arrays.asList(categories.split(",")).contains(c.get("categoryId").getAsString()));
                if ((type == 0 || c.get("contentType").getAsInt() == type) && inCategory) {
                    found.add(CommentRoutes.view(s, c, CommentRoutes.callerId(s, call)));
                }
            }
            int offset = call.queryInt("offset", 0);
            if (offset < 0 || offset >= found.size()) {
                throw new StandInServer.ApiError(404, "No item at " + offset);
            }
            return found.get(offset);
        });
    }

    /** What an item shows its caller beyond likes and bookmarks: their answer to an event, the attendee count, their acknowledgement. */
    static void forCaller(JsonObject item, JsonObject view, int caller) {
        JsonObject rsvp = answer(item, caller);
        view.addProperty("rsvpStatus", rsvp == null ? -1 : rsvp.get("status").getAsInt());
        view.addProperty("rsvpSubmitted", rsvp != null);
        view.addProperty("guestCount", rsvp == null ? 0 : rsvp.get("guestCount").getAsInt());
        view.addProperty("attendeeCount", attendeeCount(item));
        view.addProperty("acknowledged", item.has("acknowledgedBy") && item.getAsJsonArray("acknowledgedBy").contains(new JsonPrimitive(caller)));
        view.remove("rsvps");
        view.remove("acknowledgedBy");
    }

    private static JsonElement inReview(StandInServer s, StandInServer.Call call, boolean recognition) throws StandInServer.ApiError {
        return CommentRoutes.view(s, reviewed(s, call.path(1), recognition), ProfileRoutes.caller(s, call).get("id").getAsInt());
    }

    /** Approves (1) or rejects (2) an item that needs approval; its author cannot, and a decided item stays decided. */
    private static JsonElement decide(StandInServer s, StandInServer.Call call, boolean recognition) throws StandInServer.ApiError {
        JsonObject caller = ProfileRoutes.caller(s, call);
        JsonObject item = reviewed(s, call.path(1), recognition);
        int status = call.body.isJsonPrimitive() ? call.body.getAsInt() : -1;
        if (status != 1 && status != 2) {
            throw new StandInServer.ApiError(400, "Status must be 1 (approve) or 2 (reject)");
        }
        if (item.has("author") && item.getAsJsonObject("author").get("id").equals(caller.get("id"))) {
            throw new StandInServer.ApiError(403, "Authors cannot review their own items");
        }
        if (item.get("approvalStatus").getAsInt() != 0) {
            throw new StandInServer.ApiError(409, "This item has already been reviewed");
        }
        item.addProperty("approvalStatus", status);
        item.add("reviewer", CommentRoutes.user(s, caller.get("id").getAsInt()));
        return CommentRoutes.view(s, item, caller.get("id").getAsInt());
    }

    /** An item in review, found only by the route of its kind (recognitions or other content). */
    private static JsonObject reviewed(StandInServer s, String id, boolean recognition) throws StandInServer.ApiError {
        JsonObject item = content(s, id);
        if (!item.has("approvalStatus") || (item.get("contentType").getAsInt() == TYPE_RECOGNITION) != recognition) {
            throw new StandInServer.ApiError(404, "No item in review " + id);
        }
        return item;
    }

    private static JsonObject attendee(StandInServer s, JsonObject event, JsonObject rsvp) {
        JsonObject attendee = new JsonObject();
        attendee.add("id", rsvp.get("userId"));
        attendee.add("user", CommentRoutes.user(s, rsvp.get("userId").getAsInt()));
        attendee.add("rsvpStatus", rsvp.get("status"));
        attendee.add("guestCount", rsvp.get("guestCount"));
        attendee.addProperty("attendeeCount", attendeeCount(event));
        return attendee;
    }

    /** Those who answered yes, with their guests. */
    private static int attendeeCount(JsonObject event) {
        int count = 0;
        for (JsonElement rsvp : event.has("rsvps") ? event.getAsJsonArray("rsvps") : new JsonArray()) {
            if (rsvp.getAsJsonObject().get("status").getAsInt() == 1) {
                count += 1 + rsvp.getAsJsonObject().get("guestCount").getAsInt();
            }
        }
        return count;
    }

    private static JsonObject answer(JsonObject event, int user) {
        for (JsonElement rsvp : event.has("rsvps") ? event.getAsJsonArray("rsvps") : new JsonArray()) {
            if (user != 0 && rsvp.getAsJsonObject().get("userId").getAsInt() == user) {
                return rsvp.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject content(StandInServer s, String id) throws StandInServer.ApiError {
        return StandInServer.byId(s.list("contents"), "id", id);
    }

    private static boolean flag(JsonObject item, String name) {
        return item.has(name) && item.get(name).getAsBoolean();
    }
}
