/*
 * Stand-in server: surveys (store key "surveys"), their web pages, and the approvals inbox (key "approvals": items
 * waiting for an approver's decision, status 0 pending, 1 approved, 2 rejected; a survey submission's approval names its
 * survey (contentId) and submissionId). Web surveys get their link made absolute for the address the app called, under
 * /survey/. Bookmarks of surveys go through the shared bookmark path (CommentRoutes).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class SurveyRoutes {

    private SurveyRoutes() {
    }

    static void register(StandInServer s) {
        // A survey as the caller sees it; one kept behind an access key needs it (key); submissionFor names the reportee.
        s.route("GET", "forms/{id}", call -> {
            JsonObject survey = StandInServer.byId(s.list("surveys"), "id", call.path(1));
            if (survey.has("accessKey") && !survey.get("accessKey").getAsString().equals(call.query("key"))) {
                throw new StandInServer.ApiError(403, "This survey needs its access key");
            }
            JsonObject view = view(s, survey, call);
            int reportee = call.queryInt("submissionFor", 0);
            if (reportee != 0) {
                view.add("user", CommentRoutes.user(s, reportee));
            }
            return view;
        });
        // A submission waiting for the caller's approval: its survey, with the approval page as its link.
        s.route("GET", "forms/{id}/submissions/approval/{submissionId}", call -> {
            JsonObject approval = approval(s, call);
            JsonObject view = view(s, StandInServer.byId(s.list("surveys"), "id", call.path(1)), call);
            if (!approval.has("pageKey")) {
                approval.addProperty("pageKey", java.util.UUID.randomUUID().toString());
            }
            view.addProperty("webLink", base(call) + call.path(1) + "/approval/" + call.path(2) + "?key=" + approval.get("pageKey").getAsString());
            view.addProperty("submissionId", call.path(2));
            view.addProperty("interactionId", approval.get("contentId").getAsInt());
            return view;
        });
        // Approve (1) or reject (2) a pending submission, as its approver or from its approval page (its key); a decided one is refused.
        s.route("POST", "forms/{id}/submissions/approval/{submissionId}", call -> {
            JsonObject approval = approval(s, call);
            int status = call.body.getAsJsonObject().get("status").getAsInt();
            if (status != 1 && status != 2) {
                throw new StandInServer.ApiError(400, "status must be 1 (approve) or 2 (reject)");
            }
            if (approval.get("status").getAsInt() != 0) {
                throw new StandInServer.ApiError(409, "This submission was already decided");
            }
            approval.addProperty("status", status);
            if (call.body.getAsJsonObject().has("comment")) {
                approval.add("comment", call.body.getAsJsonObject().get("comment"));
            }
            JsonObject result = new JsonObject();
            result.add("id", approval.get("id"));
            result.addProperty("status", status);
            return result;
        });
        // The caller's approvals of one status, of one content type when asked, oldest first for order=asc, paged by item offset.
        s.route("GET", "approvals", call -> {
            int caller = ProfileRoutes.caller(s, call).get("id").getAsInt();
            int status = call.queryInt("status", 0);
            int type = call.queryInt("contentType", 0);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement item : s.list("approvals")) {
                JsonObject a = item.getAsJsonObject();
                if (a.get("approverId").getAsInt() == caller && a.get("status").getAsInt() == status
                        && (type == 0 || a.get("contentType").getAsInt() == type)) {
                    found.add(a);
                }
            }
            Comparator<JsonObject> byDate = Comparator.comparing(a -> a.get("createdAt").getAsString());
            found.sort("asc".equalsIgnoreCase(call.query("order")) ? byDate : byDate.reversed());
            JsonArray items = new JsonArray();
            for (JsonObject a : found) {
                JsonObject view = a.deepCopy();
                view.add("user", CommentRoutes.user(s, a.get("userId").getAsInt()));
                items.add(view);
            }
            return StandInServer.page(items, call);
        });
        // How many of the caller's approvals are pending, approved and rejected.
        s.route("GET", "approvals/count", call -> {
            int caller = ProfileRoutes.caller(s, call).get("id").getAsInt();
            int[] counts = new int[3];
            for (JsonElement item : s.list("approvals")) {
                JsonObject a = item.getAsJsonObject();
                if (a.get("approverId").getAsInt() == caller) {
                    counts[a.get("status").getAsInt()]++;
                }
            }
            JsonObject count = new JsonObject();
            count.addProperty("pending", counts[0]);
            count.addProperty("approved", counts[1]);
            count.addProperty("rejected", counts[2]);
            return count;
        });
    }

    private static JsonObject view(StandInServer s, JsonObject survey, StandInServer.Call call) {
        JsonObject view = survey.deepCopy();
        view.remove("accessKey");
        view.remove("bookmarkedBy");
        view.remove("questions");
        int caller;
        try {
            caller = ProfileRoutes.caller(s, call).get("id").getAsInt();
        } catch (StandInServer.ApiError e) {
            caller = 0;
        }
        view.addProperty("bookmarked", survey.has("bookmarkedBy") && survey.getAsJsonArray("bookmarkedBy").contains(new JsonPrimitive(caller)));
        if (survey.has("web") && survey.get("web").getAsBoolean()) {
            view.addProperty("webLink", base(call) + survey.get("id").getAsString());
        }
        view.remove("web");
        return view;
    }

    private static String base(StandInServer.Call call) {
        return "http://" + call.header("Host") + "/survey/";
    }

    /** The caller's approval of this survey's submission (or the one whose page key is given); someone else's or an unknown one is refused. */
    private static JsonObject approval(StandInServer s, StandInServer.Call call) throws StandInServer.ApiError {
        for (JsonElement item : s.list("approvals")) {
            JsonObject a = item.getAsJsonObject();
            if (a.has("submissionId") && a.get("contentId").getAsString().equals(call.path(1))
                    && a.get("submissionId").getAsString().equals(call.path(2))) {
                if (a.has("pageKey") && a.get("pageKey").getAsString().equals(call.query("key"))) {
                    return a;
                }
                if (a.get("approverId").getAsInt() != ProfileRoutes.caller(s, call).get("id").getAsInt()) {
                    throw new StandInServer.ApiError(403, "You are not this submission's approver");
                }
                return a;
            }
        }
        throw new StandInServer.ApiError(404, "No submission " + call.path(2));
    }

    /**
     * GET /survey/{id}: the web survey's page, its questions as a form; 404 for a survey that is not on the web.
     * GET /survey/{id}/approval/{submissionId}?key=...: the page an approver decides on; its buttons post the decision
     * with the page's key and tell the app (its "postMessage" bridge) the new status.
     */
    static void servePage(StandInServer s, HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/survey/".length()).split("/");
        String id = path[0];
        StringBuilder html = new StringBuilder();
        int status = 200;
        synchronized (s.store()) {
            JsonObject survey = null;
            for (JsonElement item : s.list("surveys")) {
                if (item.getAsJsonObject().get("id").getAsString().equals(id) && item.getAsJsonObject().has("web")) {
                    survey = item.getAsJsonObject();
                }
            }
            if (survey == null) {
                status = 404;
                html.append("Not found");
            } else {
                html.append("<html><body><h1>").append(survey.get("title").getAsString()).append("</h1><form>");
                for (JsonElement question : survey.getAsJsonArray("questions")) {
                    html.append("<p><label>").append(question.getAsString()).append("<input name=\"q\"></label></p>");
                }
                html.append("</form>");
                if (path.length == 3 && "approval".equals(path[1])) {
                    html.append("<script>function decide(status){fetch('/app/forms/").append(id).append("/submissions/approval/")
                            .append(path[2]).append("'+location.search,{method:'POST',headers:{'Content-Type':'application/json'},")
                            .append("body:JSON.stringify({status:status})}).then(function(){postMessage.postMessage(JSON.stringify({approvalStatus:''+status}));});}</script>")
                            .append("<button onclick=\"decide(1)\">Approve</button><button onclick=\"decide(2)\">Reject</button>");
                }
                html.append("</body></html>");
            }
        }
        byte[] out = html.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/html; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
