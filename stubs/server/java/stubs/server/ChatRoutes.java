/* Stand-in server: the chat endpoints — rooms, their files, messages and the people to chat with — computed from the store. */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class ChatRoutes {

    /** The file types a room's media screen asks for, one per tab. */
    static final List<String> FILE_TYPES = Arrays.asList("media", "docs", "links");
    /** The signed-in user of the stand-in's chats. */
    static final int ME = 101;

    private ChatRoutes() {
    }

    static void register(StandInServer s) {
        // The chat list: the rooms not hidden, as people (a group with id 0 and its name as first name), searched by name, by page index (offset).
        s.route("GET", "chat/list", call -> {
            JsonArray chats = new JsonArray();
            for (JsonElement room : StandInServer.search(s.list("chatRooms"), call.query("search"), "name")) {
                JsonObject r = room.getAsJsonObject();
                if (!flag(r, "hidden")) {
                    chats.add(asChat(r));
                }
            }
            return pageByIndex(chats, call);
        });
        // People to chat with, searched by first or last name, by page index (offset), each with the room of a chat already started.
        s.route("GET", "chat/user", call -> {
            JsonArray people = new JsonArray();
            for (JsonElement person : StandInServer.search(s.list("chatPeople"), call.query("search"), "firstName", "lastName")) {
                JsonObject p = person.getAsJsonObject().deepCopy();
                JsonObject room = roomWith(s, p.get("id").getAsInt());
                if (room != null) {
                    p.addProperty("roomId", room.get("id").getAsString());
                }
                people.add(p);
            }
            return pageByIndex(people, call);
        });
        // Opens a chat: {"userId":[id]} the chat with that person (started when there is none; 403 for one who may not be messaged),
        // {"roomId":id} an existing group with its details, otherwise a new group {name, image, participants}.
        s.route("POST", "rooms", call -> {
            JsonObject body = call.body.getAsJsonObject();
            JsonObject answer = new JsonObject();
            if (body.has("userId")) {
                JsonArray ids = body.getAsJsonArray("userId");
                if (ids.size() != 1) {
                    throw new StandInServer.ApiError(400, "One userId is needed");
                }
                JsonObject person = StandInServer.byId(s.list("chatPeople"), "id", ids.get(0).getAsString());
                if (!flag(person, "chatEnabled")) {
                    throw new StandInServer.ApiError(403, "Chat is not allowed with this person");
                }
                JsonObject room = roomWith(s, person.get("id").getAsInt());
                if (room == null) {
                    room = new JsonObject();
                    room.addProperty("id", StandInServer.nextId(s.list("chatRooms")));
                    room.addProperty("type", "individual");
                    room.addProperty("name", person.get("firstName").getAsString() + " " + person.get("lastName").getAsString());
                    room.add("userId", person.get("id"));
                    room.add("firstName", person.get("firstName"));
                    room.add("lastName", person.get("lastName"));
                    room.addProperty("unread", 0);
                    JsonArray members = new JsonArray();
                    members.add(ME);
                    members.add(person.get("id"));
                    room.add("members", members);
                    s.list("chatRooms").add(room);
                }
                answer.addProperty("roomId", room.get("id").getAsString());
                return answer;
            }
            JsonObject room;
            if (body.has("roomId")) {
                room = StandInServer.byId(s.list("chatRooms"), "id", body.get("roomId").getAsString());
            } else {
                String name = body.has("name") ? body.get("name").getAsString().trim() : "";
                if (name.isEmpty()) {
                    throw new StandInServer.ApiError(400, "A group needs a name");
                }
                room = new JsonObject();
                room.addProperty("id", StandInServer.nextId(s.list("chatRooms")));
                room.addProperty("type", "group");
                room.addProperty("name", name);
                room.addProperty("image", body.has("image") ? body.get("image").getAsString() : "");
                room.addProperty("unread", 0);
                JsonArray members = new JsonArray();
                members.add(ME);
                if (body.has("participants")) {
                    members.addAll(body.getAsJsonArray("participants"));
                }
                room.add("members", members);
                s.list("chatRooms").add(room);
            }
            answer.addProperty("roomId", room.get("id").getAsString());
            answer.add("groupDetails", groupDetails(room));
            return answer;
        });
        // Changes a group's name or image.
        s.route("PATCH", "rooms", call -> {
            JsonObject body = call.body.getAsJsonObject();
            JsonObject room = StandInServer.byId(s.list("chatRooms"), "id", body.get("roomId").getAsString());
            if (body.has("name")) {
                room.add("name", body.get("name"));
            }
            if (body.has("image")) {
                room.add("image", body.get("image"));
            }
            JsonObject answer = new JsonObject();
            answer.add("groupDetails", groupDetails(room));
            return answer;
        });
        // The chats whose messages contain the search text, each with those messages, by page index (offset); an empty search is refused.
        s.route("GET", "rooms/messages/search", call -> {
            String text = call.query("search");
            if (text == null || text.trim().isEmpty()) {
                throw new StandInServer.ApiError(400, "search is required");
            }
            String needle = text.trim().toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonElement room : s.list("chatRooms")) {
                JsonObject r = room.getAsJsonObject();
                JsonArray messages = new JsonArray();
                for (JsonElement message : s.list("chatMessages")) {
                    JsonObject m = message.getAsJsonObject();
                    if (m.get("roomId").getAsString().equals(r.get("id").getAsString()) && m.has("message")
                            && m.get("message").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                        messages.add(history(m));
                    }
                }
                if (messages.size() > 0) {
                    JsonObject hit = searchRoom(r);
                    hit.add("messages", messages);
                    found.add(hit);
                }
            }
            return pageByIndex(found, call);
        });
        // A room's entry in the chat list: the room with its last message and unread count.
        s.route("GET", "rooms/{roomId}", call -> {
            JsonObject room = StandInServer.byId(s.list("chatRooms"), "id", call.path(1));
            JsonObject entry = searchRoom(room);
            entry.add("unreadCount", room.get("unread"));
            for (JsonElement message : s.list("chatMessages")) {
                JsonObject m = message.getAsJsonObject();
                if (m.get("roomId").getAsString().equals(call.path(1)) && m.has("message")) {
                    entry.add("messageId", m.get("id"));
                    entry.add("message", m.get("message"));
                    entry.add("messageType", m.get("messageType"));
                    entry.add("createdAt", m.get("createdAt"));
                }
            }
            return entry;
        });
        // Marks a room opened (active=true) or left by the user.
        s.route("POST", "rooms/{roomId}/open", call -> {
            JsonObject room = StandInServer.byId(s.list("chatRooms"), "id", call.path(1));
            room.addProperty("open", Boolean.parseBoolean(call.query("active")));
            JsonObject answer = new JsonObject();
            answer.add("roomId", room.get("id"));
            answer.add("open", room.get("open"));
            return answer;
        });
        // The files of one type shared in a room, from offset (items), at most limit of them; an unknown room or type is refused.
        s.route("GET", "rooms/{roomId}/{type}", call -> {
            StandInServer.byId(s.list("chatRooms"), "id", call.path(1));
            String type = call.path(2);
            if (!FILE_TYPES.contains(type)) {
                throw new StandInServer.ApiError(400, "Unknown file type " + type);
            }
            int offset = Math.max(0, call.queryInt("offset", 0));
            int limit = Math.max(1, call.queryInt("limit", StandInServer.PAGE_SIZE));
            JsonArray files = new JsonArray();
            for (JsonElement file : s.list("chatRoomFiles")) {
                JsonObject f = file.getAsJsonObject();
                if (f.get("roomId").getAsString().equals(call.path(1)) && f.get("type").getAsString().equals(type)) {
                    files.add(f);
                }
            }
            JsonArray page = new JsonArray();
            for (int i = offset; i < files.size() && i < offset + limit; i++) {
                page.add(files.get(i));
            }
            return page;
        });
        // Sends a message (text or a shared link) into a room: stored, answered with its id; an unknown room or an empty message is refused.
        s.route("POST", "sendMessage", call -> {
            JsonObject body = call.body.getAsJsonObject();
            String roomId = body.has("roomId") ? body.get("roomId").getAsString() : "";
            JsonObject room = StandInServer.byId(s.list("chatRooms"), "id", roomId);
            String text = body.has("message") ? body.get("message").getAsString() : "";
            String media = body.has("mediaUrl") ? body.get("mediaUrl").getAsString() : "";
            if (text.trim().isEmpty() && media.trim().isEmpty()) {
                throw new StandInServer.ApiError(400, "The message is empty");
            }
            JsonArray messages = s.list("chatMessages");
            int next = 8001;
            for (JsonElement m : messages) {
                try {
                    next = Math.max(next, Integer.parseInt(m.getAsJsonObject().get("id").getAsString()) + 1);
                } catch (NumberFormatException ignored) {
                    // ids like "m1" are not numbered
                }
            }
            JsonObject message = new JsonObject();
            message.addProperty("id", String.valueOf(next));
            message.add("roomId", room.get("id"));
            message.addProperty("senderId", ME);
            message.addProperty("message", text);
            message.add("messageType", body.get("messageType"));
            message.addProperty("mediaUrl", media);
            message.addProperty("createdAt", Instant.now().toString());
            message.add("receipts", new JsonArray());
            messages.add(message);
            return history(message);
        });
    }

    static boolean flag(JsonObject o, String name) {
        return o.has(name) && o.get(name).getAsBoolean();
    }

    /** The individual room with this person, or null. */
    static JsonObject roomWith(StandInServer s, int userId) {
        for (JsonElement room : s.list("chatRooms")) {
            JsonObject r = room.getAsJsonObject();
            if ("individual".equals(type(r)) && r.get("userId").getAsInt() == userId) {
                return r;
            }
        }
        return null;
    }

    static String type(JsonObject room) {
        return room.has("type") ? room.get("type").getAsString() : "group";
    }

    static JsonObject asChat(JsonObject room) {
        JsonObject chat = new JsonObject();
        boolean individual = "individual".equals(type(room));
        chat.addProperty("id", individual ? room.get("userId").getAsInt() : 0);
        chat.add("firstName", individual ? room.get("firstName") : room.get("name"));
        chat.addProperty("lastName", individual ? room.get("lastName").getAsString() : "");
        chat.addProperty("roomId", room.get("id").getAsString());
        chat.addProperty("profileImage", room.has("image") ? room.get("image").getAsString() : "");
        return chat;
    }

    static JsonObject searchRoom(JsonObject room) {
        JsonObject r = new JsonObject();
        boolean individual = "individual".equals(type(room));
        r.addProperty("roomId", room.get("id").getAsString());
        r.addProperty("type", type(room));
        r.add("name", room.get("name"));
        r.addProperty("image", room.has("image") ? room.get("image").getAsString() : "");
        if (individual) {
            r.add("userId", room.get("userId"));
            r.add("firstName", room.get("firstName"));
            r.add("lastName", room.get("lastName"));
            // The chat media screen names the person by these two (first and last name).
            r.add("toJid", room.get("firstName"));
            r.add("domainName", room.get("lastName"));
        }
        return r;
    }

    static JsonObject groupDetails(JsonObject room) {
        JsonObject details = new JsonObject();
        details.addProperty("roomId", room.get("id").getAsString());
        details.add("name", room.get("name"));
        details.addProperty("image", room.has("image") ? room.get("image").getAsString() : "");
        return details;
    }

    static JsonObject history(JsonObject message) {
        JsonObject h = new JsonObject();
        h.add("messageId", message.get("id"));
        h.addProperty("roomId", message.get("roomId").getAsString());
        h.add("message", message.get("message"));
        h.add("messageType", message.get("messageType"));
        if (message.has("mediaUrl")) {
            h.add("mediaUrl", message.get("mediaUrl"));
        }
        h.add("createdAt", message.get("createdAt"));
        return h;
    }

    /** The items of page offset (a page index) of StandInServer.PAGE_SIZE items. */
    static JsonArray pageByIndex(JsonArray items, StandInServer.Call call) {
        JsonArray page = new JsonArray();
        int start = Math.max(0, call.queryInt("offset", 0)) * StandInServer.PAGE_SIZE;
        for (int i = start; i < items.size() && i < start + StandInServer.PAGE_SIZE; i++) {
            page.add(items.get(i));
        }
        return page;
    }
}
