/* Stand-in server: the document endpoints, computed from the store, and the document files themselves. */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Store key "documents": folders (no attachments) and documents (attachments with a file name), each in a folder
 * (folderId, 0 = the top) and either the hub's or one user's (ownerId). Key "documentFiles": file name → content.
 * Attachment URLs are made absolute for the address the app called, under /files/.
 */
final class DocumentRoutes {

    private DocumentRoutes() {
    }

    static void register(StandInServer s) {
        // One folder's entries (0 = the hub's top folder); isSearchRecursive=1 looks through its subfolders too.
        s.route("GET", "folder/{id}", call -> {
            int folderId = Integer.parseInt(call.path(1));
            String name = folderId == 0 ? "Documents" : StandInServer.byId(s.list("documents"), "id", call.path(1)).get("name").getAsString();
            List<JsonObject> entries = new ArrayList<>();
            collect(s, folderId, "1".equals(call.query("isSearchRecursive")), folderId == 0, entries);
            return folder(folderId, name, entries, call);
        });
        // A user's own documents (their top folder).
        s.route("GET", "userdocument/user/{id}", call -> {
            int ownerId = Integer.parseInt(call.path(1));
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement item : s.list("documents")) {
                JsonObject entry = item.getAsJsonObject();
                if (entry.get("folderId").getAsInt() == 0 && entry.has("ownerId") && entry.get("ownerId").getAsInt() == ownerId) {
                    entries.add(entry);
                }
            }
            return folder(0, "My documents", entries, call);
        });
    }

    private static void collect(StandInServer s, int folderId, boolean recursive, boolean hubOnly, List<JsonObject> into) {
        for (JsonElement item : s.list("documents")) {
            JsonObject entry = item.getAsJsonObject();
            if (entry.get("folderId").getAsInt() != folderId || (hubOnly && entry.has("ownerId"))) {
                continue;
            }
            into.add(entry);
            if (recursive && isFolder(entry)) {
                collect(s, entry.get("id").getAsInt(), true, false, into);
            }
        }
    }

    private static boolean isFolder(JsonObject entry) {
        return !entry.has("attachments") || entry.getAsJsonArray("attachments").size() == 0;
    }

    /** The entries searched by name, filtered (all, files, folders), sorted (0 newest, 1 oldest, 2 name A-Z, 3 Z-A) and paged. */
    private static JsonObject folder(int id, String name, List<JsonObject> entries, StandInServer.Call call) {
        String search = call.query("search");
        String filter = call.query("filter");
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject entry : entries) {
            if (search != null && !entry.get("name").getAsString().toLowerCase(Locale.ROOT).contains(search.trim().toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (("files".equals(filter) && isFolder(entry)) || ("folders".equals(filter) && !isFolder(entry))) {
                continue;
            }
            kept.add(entry);
        }
        Comparator<JsonObject> byDate = Comparator.comparing(e -> e.get("createdAt").getAsString());
        Comparator<JsonObject> byName = Comparator.comparing(e -> e.get("name").getAsString().toLowerCase(Locale.ROOT));
        switch (call.queryInt("sort", 0)) {
            case 1: kept.sort(byDate); break;
            case 2: kept.sort(byName); break;
            case 3: kept.sort(byName.reversed()); break;
            default: kept.sort(byDate.reversed());
        }
        String base = "http://" + call.header("Host") + "/files/";
        JsonArray all = new JsonArray();
        for (JsonObject entry : kept) {
            JsonObject copy = entry.deepCopy();
            if (copy.has("attachments")) {
                for (JsonElement attachment : copy.getAsJsonArray("attachments")) {
                    JsonObject a = attachment.getAsJsonObject();
                    a.addProperty("url", base + a.get("name").getAsString());
                }
            }
            all.add(copy);
        }
        JsonObject folder = new JsonObject();
        folder.addProperty("id", id);
        folder.addProperty("name", name);
        folder.add("documents", StandInServer.page(all, call));
        return folder;
    }

    /** GET /files/{name}: the file's content with the type its name gives, or 404. */
    static void serveFile(StandInServer s, HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        JsonObject files = s.object("documentFiles");
        byte[] out;
        int status;
        synchronized (s.store()) {
            status = files.has(name) ? 200 : 404;
            out = (files.has(name) ? files.get(name).getAsString() : "Not found").getBytes(StandardCharsets.UTF_8);
        }
        String type = URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Type", status == 200 && type != null ? type : "text/plain");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
