package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the two material store servers, as routes of {@link BackendServer}; everything is
 * read from the data folder's store/ and legacy/ folders, and "{base}" in a file becomes the
 * server's own address, so the files/ URLs in the replies point back at it.
 *
 * <p>Sticker store API (ApiUrlBuilder): every reply is {"dt": Base64(AES/ECB/PKCS5(json))} with
 * the protocol's key. /rs/groups gives store/groups.json; /rs/list, /rs/category and /rs/graffiti
 * (query key) give {"pf": prefix, "ls": [items]} for the ids listed one a line in
 * store/lists/KEY.txt (graffiti: store/graffiti/KEY.txt), each item read from
 * store/items/ID.json; /rs/material?id=ID gives that item with its "pf".
 *
 * <p>Legacy material list (plain JSON): /material-list?pno=N gives legacy/material-list-N.json,
 * an empty list past the last page; with a type (the motion-sticker camera asks for type=2) it
 * gives that type's own pages, legacy/material-list-typeT-N.json. /list-page-material-recommend
 * (the store list's banner of materials) gives legacy/list-page-material-recommend.json, and
 * /main-page-material-recommend (the home screen's recommendations)
 * legacy/main-page-material-recommend.json.
 */
public class StoreRoutes {
    /** The AES key of the store protocol's "dt" field. */
    public static final String DT_KEY = "ygrdTSp5alelxtAWxIIVtQ==";

    public static void register(BackendServer server) {
        server.routes.put("/rs/groups", (s, method, query, body) -> encrypted(read(s, "store/groups.json")));
        server.routes.put("/rs/list", (s, method, query, body) -> encrypted(list(s, "store/lists", query)));
        server.routes.put("/rs/category", (s, method, query, body) -> encrypted(list(s, "store/lists", query)));
        server.routes.put("/rs/graffiti", (s, method, query, body) -> encrypted(list(s, "store/graffiti", query)));
        server.routes.put("/rs/material", (s, method, query, body) -> encrypted(item(s, query.get("id"))));
        server.routes.put("/material-list", (s, method, query, body) -> legacyPage(s, query.get("type"), query.get("pno")));
        server.routes.put("/list-page-material-recommend",
                (s, method, query, body) -> read(s, "legacy/list-page-material-recommend.json"));
        server.routes.put("/main-page-material-recommend",
                (s, method, query, body) -> read(s, "legacy/main-page-material-recommend.json"));
    }

    private static String list(BackendServer server, String folder, Map<String, String> query)
            throws IOException {
        String ids = read(server, folder + "/" + safe(query.get("key")) + ".txt");
        if (ids == null) {
            return null;
        }
        StringBuilder items = new StringBuilder();
        for (String id : ids.split("\n")) {
            String item = id.trim().isEmpty() ? null : read(server, "store/items/" + safe(id.trim()) + ".json");
            if (item != null) {
                items.append(items.length() == 0 ? "" : ",").append(item.trim());
            }
        }
        return "{\"pf\":" + BackendServer.quote(prefix(server)) + ",\"ls\":[" + items + "]}";
    }

    private static String item(BackendServer server, String id) throws IOException {
        String item = read(server, "store/items/" + safe(id) + ".json");
        if (item == null) {
            return null;
        }
        return "{\"pf\":" + BackendServer.quote(prefix(server)) + "," + item.trim().substring(1);
    }

    private static String legacyPage(BackendServer server, String type, String pageNo) throws IOException {
        String list = type == null ? "legacy/material-list-" : "legacy/material-list-type" + safe(type) + "-";
        String page = read(server, list + safe(pageNo == null ? "1" : pageNo) + ".json");
        return page != null ? page : "{\"data\":{\"list\":[]}}";
    }

    private static String prefix(BackendServer server) {
        return server.baseUrl() + "/files/store/";
    }

    /**
     * The file's text with {base} replaced, or null when it doesn't exist.
     */
    private static String read(BackendServer server, String name) throws IOException {
        File file = new File(server.dataDir, name);
        if (!file.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("{base}", server.baseUrl());
    }

    /**
     * Keeps a query value usable as a file name; anything else names no file.
     */
    private static String safe(String value) {
        return value != null && value.matches("[A-Za-z0-9_-]+") ? value : "-";
    }

    private static String encrypted(String json) throws IOException {
        if (json == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(DT_KEY), "AES"));
            byte[] data = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
            return "{\"dt\":\"" + Base64.getEncoder().encodeToString(data) + "\"}";
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
