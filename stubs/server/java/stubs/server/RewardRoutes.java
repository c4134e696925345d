/*
 * Stand-in server: rewards and their claims, computed from the store. Key "rewards": what can be claimed (remainingQuantity
 * null for unlimited); "rewardClaims": each claim with its userId; "userAddresses": each user's delivery addresses. Also
 * a live event's viewer count (key "liveViewers": event id -> ids of the users watching).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class RewardRoutes {

    private RewardRoutes() {
    }

    static void register(StandInServer s) {
        // Rewards by page index (offset), each with how often the caller claimed it.
        s.route("GET", "reward", call -> {
            int caller = ProfileRoutes.caller(s, call).get("id").getAsInt();
            JsonArray page = new JsonArray();
            JsonArray rewards = s.list("rewards");
            int start = Math.max(0, call.queryInt("offset", 0)) * StandInServer.PAGE_SIZE;
            for (int i = start; i < rewards.size() && i < start + StandInServer.PAGE_SIZE; i++) {
                page.add(view(s, rewards.get(i).getAsJsonObject(), caller));
            }
            return page;
        });
        s.route("GET", "reward/{id}", call ->
                view(s, StandInServer.byId(s.list("rewards"), "id", call.path(1)), ProfileRoutes.caller(s, call).get("id").getAsInt()));
        // Claim a quantity of a reward: no more than remains, and once only unless it allows several claims.
        s.route("POST", "reward/claim", call -> {
            int caller = ProfileRoutes.caller(s, call).get("id").getAsInt();
            JsonObject body = call.body.getAsJsonObject();
            JsonObject reward = StandInServer.byId(s.list("rewards"), "id", body.get("rewardId").getAsString());
            int quantity = body.get("quantity").getAsInt();
            boolean limited = reward.has("remainingQuantity") && !reward.get("remainingQuantity").isJsonNull();
            if (quantity <= 0) {
                throw new StandInServer.ApiError(400, "quantity must be at least 1");
            }
            if (limited && quantity > reward.get("remainingQuantity").getAsInt()) {
                throw new StandInServer.ApiError(409, "Only " + reward.get("remainingQuantity").getAsInt() + " left");
            }
            if (claimed(s, reward, caller) > 0 && !reward.get("multipleClaimAllowed").getAsBoolean()) {
                throw new StandInServer.ApiError(409, "You already claimed this reward");
            }
            if (limited) {
                reward.addProperty("remainingQuantity", reward.get("remainingQuantity").getAsInt() - quantity);
            }
            JsonArray claims = s.list("rewardClaims");
            JsonObject claim = new JsonObject();
            claim.addProperty("id", StandInServer.nextId(claims));
            claim.add("rewardId", reward.get("id"));
            claim.add("rewardName", reward.get("title"));
            claim.addProperty("quantity", quantity);
            claim.addProperty("status", "Pending");
            claim.addProperty("createdAt", java.time.Instant.now().toString());
            claim.addProperty("userId", caller);
            claims.add(claim);
            return view(s, reward, caller);
        });
        // The caller's claims, newest first, by page index (offset).
        s.route("GET", "reward/claim", call -> {
            int caller = ProfileRoutes.caller(s, call).get("id").getAsInt();
            JsonArray mine = new JsonArray();
            for (JsonElement claim : s.list("rewardClaims")) {
                if (claim.getAsJsonObject().get("userId").getAsInt() == caller) {
                    mine.add(claim);
                }
            }
            JsonArray page = new JsonArray();
            int start = Math.max(0, call.queryInt("offset", 0)) * StandInServer.PAGE_SIZE;
            for (int i = mine.size() - 1 - start; i >= 0 && i > mine.size() - 1 - start - StandInServer.PAGE_SIZE; i--) {
                page.add(mine.get(i));
            }
            return page;
        });
        s.route("GET", "reward/claim/{id}", call -> {
            JsonObject claim = StandInServer.byId(s.list("rewardClaims"), "id", call.path(1));
            if (claim.get("userId").getAsInt() != ProfileRoutes.caller(s, call).get("id").getAsInt()) {
                throw new StandInServer.ApiError(403, "Not your claim");
            }
            return claim;
        });
        // The caller with their delivery addresses as profile attributes.
        s.route("GET", "user/addresses", call -> {
            int caller = ProfileRoutes.caller(s, call).get("id").getAsInt();
            JsonObject user = CommentRoutes.user(s, caller);
            JsonArray addresses = new JsonArray();
            for (JsonElement address : s.list("userAddresses")) {
                if (address.getAsJsonObject().get("userId").getAsInt() == caller) {
                    addresses.add(address);
                }
            }
            user.add("profileAttributes", addresses);
            return user;
        });
        // How many users are watching a live event now.
        s.route("GET", "events/{id}/stream/count", call -> {
            StandInServer.byId(s.list("contents"), "id", call.path(1));
            JsonObject viewers = s.object("liveViewers");
            JsonObject count = new JsonObject();
            count.addProperty("viewerCount", viewers.has(call.path(1)) ? viewers.getAsJsonArray(call.path(1)).size() : 0);
            return count;
        });
    }

    private static int claimed(StandInServer s, JsonObject reward, int caller) {
        int count = 0;
        for (JsonElement claim : s.list("rewardClaims")) {
            JsonObject c = claim.getAsJsonObject();
            if (c.get("userId").getAsInt() == caller && c.get("rewardId").getAsInt() == reward.get("id").getAsInt()) {
                count += c.get("quantity").getAsInt();
            }
        }
        return count;
    }

    private static JsonObject view(StandInServer s, JsonObject reward, int caller) {
        JsonObject view = reward.deepCopy();
        view.add("rewardId", reward.get("id"));
        view.addProperty("claimedCount", claimed(s, reward, caller));
        return view;
    }
}
