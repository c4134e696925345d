/* Stand-in server: the hub's public site before sign-in (its look, languages and public news), its terms of service, accepted per user, and its campaigns by the uuid a link names, computed from the store. */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class HubRoutes {

    private HubRoutes() {
    }

    static void register(StandInServer s) {
        // The public site of the caller's hub: the app style's toolbar colours, the hub's about text, its languages with the hub's default marked.
        s.route("GET", "pub/hub", call -> {
            JsonObject hub = Routes.hub(s, call.header("tenant"));
            JsonObject theme = new JsonObject();
            theme.add("backgroundColor", s.object("appStyle").get("app_toolbar_background_color"));
            theme.add("textColor", s.object("appStyle").get("app_toolbar_foreground_color"));
            JsonArray languages = new JsonArray();
            for (JsonElement language : s.list("languages")) {
                JsonObject l = language.getAsJsonObject().deepCopy();
                l.addProperty("isDefault", l.get("code").equals(hub.get("defaultLanguage")));
                languages.add(l);
            }
            JsonObject style = new JsonObject();
            style.add("theme", theme);
            style.add("about", hub.get("about"));
            style.add("languages", languages);
            return style;
        });
        // The public news of the caller's hub: the contents marked public, paged by offset.
        s.route("GET", "pub/content/posts", call -> {
            Routes.hub(s, call.header("tenant"));
            JsonArray posts = new JsonArray();
            for (JsonElement content : s.list("contents")) {
                JsonElement isPublic = content.getAsJsonObject().get("public");
                if (isPublic != null && isPublic.getAsBoolean()) {
                    posts.add(CommentRoutes.view(s, content.getAsJsonObject(), 0));
                }
            }
            return StandInServer.page(posts, call);
        });
        // The hub's terms of service: accepted when the hub asks no one to accept them or the caller has accepted them.
        s.route("GET", "tos", call -> terms(s, call));
        // The caller accepts the hub's terms (by their id); later starts find them accepted for this caller only.
        s.route("POST", "tos/{id}", call -> {
            JsonObject terms = terms(s, call);
            if (!terms.get("id").getAsString().equals(call.path(1))) {
                throw new StandInServer.ApiError(404, "No such terms of service");
            }
            JsonObject acceptance = new JsonObject();
            acceptance.add("termsId", terms.get("id"));
            acceptance.addProperty("userId", callerId(s, call));
            s.list("termsAccepted").add(acceptance);
            terms.addProperty("accepted", true);
            return terms;
        });
        campaigns(s);
    }

    /**
     * A campaign of the caller's hub: its actions and its items, each only where the campaign has them. An item is found
     * where its type keeps it (a "social" post among the social posts, as its socialFeed; others among the contents, as
     * its content), as the caller sees it, with the item's actionCode (what the notification is about, such as c-com).
     */
    static void campaigns(StandInServer s) {
        s.route("GET", "campaign/{uuid}", call -> {
            int hubId = Routes.hub(s, call.header("tenant")).get("id").getAsInt();
            for (JsonElement campaign : s.list("campaigns")) {
                JsonObject c = campaign.getAsJsonObject();
                if (c.get("hubId").getAsInt() == hubId && c.get("uuid").getAsString().equals(call.path(1))) {
                    JsonObject details = new JsonObject();
                    if (c.has("items")) {
                        JsonArray items = new JsonArray();
                        for (JsonElement item : c.getAsJsonArray("items")) {
                            JsonObject i = item.getAsJsonObject().deepCopy();
                            boolean social = "social".equals(i.get("type").getAsString());
                            JsonObject found = CommentRoutes.view(s, StandInServer.byId(s.list(social ? "socialPosts" : "contents"),
                                    "id", i.get("itemId").getAsString()), CommentRoutes.callerId(s, call)).getAsJsonObject();
                            found.add("actionCode", i.remove("actionCode"));
                            if (social) {
                                found.add("feedId", found.get("id"));
                            }
                            i.add(social ? "socialFeed" : "content", found);
                            items.add(i);
                        }
                        details.add("items", items);
                    }
                    details.add("actions", c.get("actions"));
                    return details;
                }
            }
            throw new StandInServer.ApiError(404, "No such campaign");
        });
    }

    private static JsonObject terms(StandInServer s, StandInServer.Call call) throws StandInServer.ApiError {
        JsonObject terms = Routes.hub(s, call.header("tenant")).getAsJsonObject("termsOfService").deepCopy();
        JsonObject acceptance = new JsonObject();
        acceptance.add("termsId", terms.get("id"));
        acceptance.addProperty("userId", callerId(s, call));
        terms.addProperty("accepted", terms.get("accepted").getAsBoolean() || s.list("termsAccepted").contains(acceptance));
        return terms;
    }

    /** The signed-in caller's id; 0 for a caller without a known token. */
    private static int callerId(StandInServer s, StandInServer.Call call) {
        try {
            return ProfileRoutes.caller(s, call).get("id").getAsInt();
        } catch (StandInServer.ApiError e) {
            return 0;
        }
    }
}
