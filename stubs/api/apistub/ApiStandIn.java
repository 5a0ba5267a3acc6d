package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's HTTP API, whose server is on no network here. It answers the calls the
 * app makes (POST, form body; webcontent by GET) over the data file beside it (data.json), held
 * in memory: sessions are made at login and ended at logout, and changes last until the next
 * start(). Every call checks the signature and session headers: an unknown session answers rc 1093,
 * a wrong signature 1091, both with HTTP 401. Replies are {"rc", "msg", "data"}.
 */
public class ApiStandIn {
    private static final String[] STEPS = {"Perencanaan", "Pelaksanaan", "Pelaporan", "Selesai"};
    private static HttpServer server;
    private static String basePath;
    private static JSONObject data;
    private static final Map<String, JSONObject> sessions = new HashMap<>();

    /**
     * Serves on 127.0.0.1 at the port and path of the system property simp.host (started once per
     * JVM); each call reads the data file anew and ends every session.
     */
    public static synchronized void start() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api/apistub/data.json")), StandardCharsets.UTF_8));
        sessions.clear();
        if (server != null) return;
        URL host = new URL(System.getProperty("simp.host"));
        basePath = host.getPath();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", host.getPort()), 0);
        server.createContext(basePath, ApiStandIn::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(basePath.length());
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String signature = exchange.getRequestHeaders().getFirst("signature");
        String session = exchange.getRequestHeaders().getFirst("session");
        int status = 200;
        String type = "application/json", body;
        synchronized (ApiStandIn.class) {
            try {
                JSONObject user = sessions.get(session == null ? "" : session);
                JSONObject reply;
                if (!name.equals("login") && user == null) {
                    reply = reply("1093", "Sesi Anda telah berakhir, silakan login kembali", null);
                } else if (signature == null || !signature.equals(signature(user, session))) {
                    reply = reply("1091", "Tanda tangan permintaan tidak sah", null);
                } else {
                    reply = answer(name, params, user, session);
                }
                String rc = reply.optString("rc");
                if (rc.equals("1093") || rc.equals("1091")) status = 401;
                else if (rc.equals("404")) status = 404;
                if (name.equals("webcontent") && status == 200) {
                    type = "text/html";
                    body = reply.optString("data");
                } else {
                    body = reply.toString();
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject answer(String name, Map<String, String> p, JSONObject user, String session) throws JSONException {
        switch (name) {
            case "login": {
                for (JSONObject u : list(data, "users")) {
                    if (u.optString("userid").equals(p.get("userid")) && u.optString("password").equals(p.get("password"))) {
                        String newSession = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "");
                        sessions.put(newSession, u);
                        return reply("00", "Login berhasil", new JSONObject()
                                .put("userid", u.optString("userid")).put("session", newSession).put("fullname", u.optString("fullname")));
                    }
                }
                return reply("01", "Username atau password salah", null);
            }
            case "logout":
                sessions.remove(session);
                return reply("00", "Berhasil keluar", null);
            case "user": {
                JSONObject profile = new JSONObject(user, new String[]{"fullname", "username", "email", "tahun_kegiatan", "terdaftar", "permission", "avatar_background"});
                return reply("00", "", profile.put("data_tahun_kegiatan", data.getJSONArray("years")));
            }
            case "dashboard":
                return reply("00", "", dashboard(user));
            case "data_kegiatan": {
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject r : records(user)) {
                    if (r.optString("kegiatan").equals(p.get("code")) && ("Semua".equals(p.get("step")) || r.optString("status").equals(p.get("step")))) {
                        JSONArray progress = new JSONArray();
                        int current = indexOf(STEPS, r.optString("status"));
                        for (int i = 0; i < 3; i++) {
                            JSONObject row = new JSONObject().put("progress", STEPS[i])
                                    .put("status", i < current ? "Selesai" : i == current ? "Berjalan" : "Belum");
                            progress.put(i == current ? row.put("is_active", true) : row);
                        }
                        items.add(item(r).put("data_progress", progress));
                    }
                }
                return reply("00", "", new JSONObject().put("items", page(items, p)));
            }
            case "kartu_penugasan": {
                String filter = p.getOrDefault("filter", ""), search = p.getOrDefault("search", "").toLowerCase();
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject r : records(user)) {
                    String text = (r.optString("nama_kegiatan") + " " + r.optString("nomor_st") + " " + r.optString("nomor_kartupenugasan")).toLowerCase();
                    if (contains(r.getJSONArray("menus"), p.get("code")) && (filter.isEmpty() || r.optString("status").equals(filter)) && text.contains(search)) {
                        items.add(item(r).put("color_status", data.getJSONObject("status_colors").optString(r.optString("status"))));
                    }
                }
                JSONArray filters = new JSONArray().put(new JSONObject().put("code", "").put("menu", "Semua").put("is_active", filter.isEmpty()));
                for (String step : STEPS) filters.put(new JSONObject().put("code", step).put("menu", step).put("is_active", step.equals(filter)));
                return reply("00", "", new JSONObject().put("items", page(items, p)).put("info", new JSONObject().put("filter", filters)));
            }
            case "instruksi":
            case "informasi": {
                JSONObject permission = new JSONObject();
                for (String action : new String[]{"add", "edit", "remove"}) permission.put(action, allowed(user, name + "_" + action));
                return reply("00", "", new JSONObject().put("items", page(list(data, name), p)).put("permission", permission));
            }
            case "hapus_instruksi":
            case "hapus_informasi": {
                String kind = name.substring(6);
                if (!allowed(user, kind + "_remove")) return reply("03", "Anda tidak berhak menghapus " + kind, null);
                JSONArray rows = data.getJSONArray(kind);
                for (int i = 0; i < rows.length(); i++) {
                    if (rows.getJSONObject(i).optString("id").equals(p.get("id"))) {
                        rows.remove(i);
                        return reply("00", (kind.equals("instruksi") ? "Instruksi" : "Informasi") + " berhasil dihapus", null);
                    }
                }
                return reply("04", "Data tidak ditemukan", null);
            }
            case "changetahunkegiatan":
                if (!contains(data.getJSONArray("years"), p.get("tahun"))) return reply("02", "Tahun kegiatan tidak tersedia", null);
                user.put("tahun_kegiatan", p.get("tahun"));
                return reply("00", "Tahun kegiatan diubah ke " + p.get("tahun"), null);
            case "changepassword":
                if (!user.optString("password").equals(p.get("oldpassword"))) return reply("01", "Password lama salah", null);
                user.put("password", p.get("newpassword"));
                return reply("00", "Password berhasil diubah", null);
            case "webcontent":
                for (JSONObject r : records(user)) {
                    if (r.optString("id").equals(p.get("id"))) {
                        JSONObject item = item(r);
                        return reply("00", "", "<html><body><h2>" + item.optString("nama_kegiatan") + "</h2><p>" + item.optString("nama_audit")
                                + " - " + item.optString("str_status") + "</p><p>Nomor ST: " + item.optString("nomor_st")
                                + "</p><p>Nomor Kartu Penugasan: " + item.optString("nomor_kartupenugasan") + "</p><p>Ketua Tim: "
                                + (item.has("leader_user") ? item.getJSONObject("leader_user").optString("user_name") : "-") + "</p></body></html>");
                    }
                }
                return reply("404", "Halaman tidak ditemukan", null);
            default:
                return reply("404", "Tidak dikenal: " + name, null);
        }
    }

    private static JSONObject dashboard(JSONObject user) throws JSONException {
        List<JSONObject> records = records(user);
        JSONArray kegiatan = new JSONArray();
        for (JSONObject k : list(data, "kegiatan")) {
            int[] counts = new int[STEPS.length];
            int total = 0;
            for (JSONObject r : records) {
                if (r.optString("kegiatan").equals(k.optString("code"))) {
                    counts[indexOf(STEPS, r.optString("status"))]++;
                    total++;
                }
            }
            JSONObject header = new JSONObject().put("code", k.optString("code")).put("menu", k.optString("menu")).put("kegiatan", total);
            for (int i = 0; i < STEPS.length; i++) header.put(STEPS[i].toLowerCase(), counts[i]);
            kegiatan.put(header);
        }
        int done = 0;
        for (JSONObject r : records) if (r.optString("status").equals("Selesai")) done++;
        JSONArray penugasan = new JSONArray();
        for (JSONObject m : list(data, "menus")) {
            int open = 0;
            for (JSONObject r : records) {
                if (contains(r.getJSONArray("menus"), m.optString("code")) && !r.optString("status").equals("Selesai")) open++;
            }
            penugasan.put(new JSONObject(m.toString()).put("jumlah", open));
        }
        return new JSONObject().put("kegiatan", kegiatan).put("penugasan", penugasan)
                .put("info", new JSONObject().put("berlangsung", records.size() - done).put("selesai", done).put("total", records.size()));
    }

    /** The user's year's kartu penugasan, newest first. */
    private static List<JSONObject> records(JSONObject user) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject r : list(data, "kartu_penugasan")) {
            if (r.optString("tahun").equals(user.optString("tahun_kegiatan"))) result.add(r);
        }
        return result;
    }

    private static JSONObject item(JSONObject r) throws JSONException {
        JSONObject item = new JSONObject().put("id", r.getInt("id")).put("nama_kegiatan", r.optString("nama_kegiatan"))
                .put("nomor_st", r.optString("nomor_st")).put("nomor_kartupenugasan", r.optString("nomor_kartupenugasan"))
                .put("str_status", r.optString("status"));
        for (JSONObject k : list(data, "kegiatan")) {
            if (k.optString("code").equals(r.optString("kegiatan"))) item.put("nama_audit", k.optString("menu"));
        }
        if (!r.isNull("leader")) item.put("leader_user", new JSONObject().put("user_name", r.optString("leader")));
        return item;
    }

    /** Newest first; state_id 0 gives the first page, else the page after the item with that id. */
    private static JSONArray page(List<JSONObject> items, Map<String, String> p) throws JSONException {
        items.sort((a, b) -> b.optInt("id") - a.optInt("id"));
        int length = Integer.parseInt(p.getOrDefault("length", "15"));
        String state = p.getOrDefault("state_id", "0");
        int from = 0;
        if (!state.equals("0")) {
            from = items.size();
            for (int i = 0; i < items.size(); i++) if (items.get(i).optString("id").equals(state)) from = i + 1;
        }
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(items.size(), from + length); i++) page.put(items.get(i));
        return page;
    }

    private static boolean allowed(JSONObject user, String code) throws JSONException {
        for (JSONObject perm : list(user, "permission")) if (perm.optString("code").equals(code)) return true;
        return false;
    }

    private static List<JSONObject> list(JSONObject parent, String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = parent.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) if (array.optString(i).equals(value)) return true;
        return false;
    }

    private static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) if (values[i].equals(value)) return i;
        return -1;
    }

    private static String signature(JSONObject user, String session) {
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String salt = hash("MD5", date + data.optString("salt"));
        if (user == null) return hash("SHA-1", salt);
        return hash("SHA-1", salt + hash("MD5", user.optString("userid")) + session.substring(0, 32));
    }

    private static String hash(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject reply(String rc, String msg, Object value) throws JSONException {
        return new JSONObject().put("rc", rc).put("msg", msg).put("data", value == null ? new JSONObject() : value);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }
}
