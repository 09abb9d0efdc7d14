// Stand-in for the app's cloud server (not available here): a small HTTP server on this machine
// with the endpoints that the app calls, over a store seeded from stubs/server/data.json.
package ecgcloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class CloudServer {
    public static final int CODE_OK = 0;
    public static final int CODE_WRONG_PASSWORD = -10001;
    public static final int CODE_BAD_REQUEST = -10002;
    public static final int CODE_TOKEN_ERROR = -10005;

    private static CloudServer running;
    /** The seeded doctors' confirmations of sign-up requests. */
    private static final java.util.concurrent.ScheduledExecutorService CONFIRM =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "doctor-confirm");
                thread.setDaemon(true);
                return thread;
            });

    private final Gson gson = new Gson();
    private final HttpServer server;
    /** Accounts by user id. */
    final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    /** User ids by token. */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicLong nextUserId = new AtomicLong(20001);
    private final AtomicLong nextId = new AtomicLong(1);
    /** The rows of each list, by table name as in the data file. */
    public final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>();

    private CloudServer(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement account : data.getAsJsonArray("accounts")) {
                accounts.put(account.getAsJsonObject().get("userid").getAsString(), account.getAsJsonObject());
            }
            for (String table : new String[]{"profiles", "doctors", "ss_doctors", "dialogs", "messages", "ecg_data", "nibp_data", "devices"}) {
                List<JsonObject> rows = new CopyOnWriteArrayList<>();
                for (JsonElement row : data.getAsJsonArray(table)) {
                    rows.add(row.getAsJsonObject());
                }
                tables.put(table, rows);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v2/user/", this::handle);
        server.start();
    }

    /**
     * Starts the server for the base URL once in this process and answers it. Robolectric loads
     * this class once for each of its sandboxes: a later sandbox finds the port taken by the
     * server of an earlier one and answers null.
     */
    public static synchronized CloudServer start(String baseUrl) throws IOException {
        if (running == null) {
            try {
                running = new CloudServer(java.net.URI.create(baseUrl).getPort(), "stubs/server/data.json");
                System.setProperty("ecgcloud.url", baseUrl);
            } catch (java.net.BindException e) {
                if (!baseUrl.equals(System.getProperty("ecgcloud.url"))) {
                    throw e;
                }
            }
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "http://127.0.0.1:6580");
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            String action = exchange.getRequestURI().getPath().substring("/api/v2/user/".length());
            String token = exchange.getRequestHeaders().getFirst("token");
            answer = answer(action, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), token);
        } catch (RuntimeException e) {
            answer = result(CODE_BAD_REQUEST, "bad request: " + e.getMessage(), null);
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    JsonObject answer(String action, JsonObject body, String token) {
        switch (action) {
            case "login":
                return login(body);
            case "oauth_login":
                return oauthLogin(body);
            default:
                break;
        }
        String userid = token == null ? null : tokens.get(token);
        if (userid == null) {
            return result(CODE_TOKEN_ERROR, "Please log in again", null);
        }
        switch (action) {
            case "get_ss_profile_list":
                return list("profiles", body, userid, "userid");
            case "check_app_version":
                return version("app", body);
            case "check_aipb_version":
                return version("aipb", body);
            case "get_bind_device_list":
                return list("devices", body, userid, "userid");
            case "get_doctor_list":
                return list("doctors", body, userid);
            case "get_diagnosis_dialog_list":
                return list("dialogs", body, userid);
            case "get_ss_doctor_list":
                return list("ss_doctors", body, userid, "ssid");
            case "get_ecg_data_list":
                return list("ecg_data", body, userid, "ssid");
            case "get_ss_nibp_data_list":
                return list("nibp_data", body, userid, "ssid");
            case "add_ss_nibp_data":
                return owns(userid, string(body, "ssid")) ? save("nibp_data", body, userid, "timestamp")
                        : result(CODE_BAD_REQUEST, "no such profile", null);
            case "get_diagnosis_msg_list":
                return list("messages", body, userid, "ssid", "doctorid");
            case "get_doctor_info":
                return doctorInfo(body);
            case "add_ss_doctor":
                return signRequest(body, userid);
            case "delete_ss_doctor":
                return signRelease(body, userid);
            case "add_ss_profile":
                body.addProperty("ssid", "ss" + (3000 + nextId.getAndIncrement()));
                return save("profiles", body, userid, "ssid");
            case "update_ss_profile":
                return owns(userid, string(body, "ssid")) ? save("profiles", body, userid, "ssid")
                        : result(CODE_BAD_REQUEST, "no such profile", null);
            case "add_ecg_data":
                if (string(body, "ecgdataid").isEmpty()) {
                    body.addProperty("ecgdataid", "e" + (9000 + nextId.getAndIncrement()));
                }
                if (string(body, "checkedviewstate").isEmpty()) {
                    body.addProperty("checkedviewstate", "10000");
                }
                return save("ecg_data", body, userid, "ecgdataid");
            case "update_ecg_data_checked_viewstate":
                return viewstate(body);
            case "update_bind_device_info":
                return save("devices", body, userid, "devsn");
            case "bind_device":
                return bindDevice(body, userid);
            case "unbind_device":
                return unbindDevice(body, userid);
            case "check_fw_version":
                return checkFwVersion(body);
            default:
                return result(CODE_BAD_REQUEST, "unknown action " + action, null);
        }
    }

    /**
     * The doctor with the request's doctorid.
     */
    private JsonObject doctorInfo(JsonObject body) {
        List<JsonObject> doctor = rows("doctors", "doctorid", string(body, "doctorid"));
        return doctor.isEmpty() ? result(CODE_BAD_REQUEST, "no such doctor", null) : result(CODE_OK, "ok", doctor.get(0));
    }

    /**
     * A profile asks a doctor to sign it up: the relation (the doctor with the profile's ids) is
     * stored pending (signstep "1") and answered; the doctor confirms it as signed a second later.
     */
    private JsonObject signRequest(JsonObject body, String userid) {
        String ssid = string(body, "ssid");
        List<JsonObject> doctor = rows("doctors", "doctorid", string(body, "doctorid"));
        if (!owns(userid, ssid) || doctor.isEmpty()) {
            return result(CODE_BAD_REQUEST, "no such profile or doctor", null);
        }
        removeRelation(ssid, string(body, "doctorid"));
        final JsonObject pending = doctor.get(0).deepCopy();
        pending.addProperty("ssid", ssid);
        pending.addProperty("userid", userid);
        pending.addProperty("signflag", "0");
        pending.addProperty("signstep", "1");
        tables.get("ss_doctors").add(pending);
        CONFIRM.schedule(() -> {
            if (tables.get("ss_doctors").remove(pending)) {
                JsonObject signed = pending.deepCopy();
                signed.addProperty("signflag", "1");
                signed.addProperty("signstep", "2");
                tables.get("ss_doctors").add(signed);
            }
        }, 1, java.util.concurrent.TimeUnit.SECONDS);
        return result(CODE_OK, "ok", pending);
    }

    /**
     * A profile releases a doctor: the relation is removed and answered with no sign state.
     */
    private JsonObject signRelease(JsonObject body, String userid) {
        String ssid = string(body, "ssid");
        JsonObject removed = owns(userid, ssid) ? removeRelation(ssid, string(body, "doctorid")) : null;
        if (removed == null) {
            return result(CODE_BAD_REQUEST, "no such relation", null);
        }
        removed.addProperty("signflag", "0");
        removed.addProperty("signstep", "0");
        return result(CODE_OK, "ok", removed);
    }

    private JsonObject removeRelation(String ssid, String doctorid) {
        for (JsonObject row : tables.get("ss_doctors")) {
            if (ssid.equals(string(row, "ssid")) && doctorid.equals(string(row, "doctorid"))) {
                tables.get("ss_doctors").remove(row);
                return row.deepCopy();
            }
        }
        return null;
    }

    private boolean owns(String userid, String ssid) {
        for (JsonObject profile : tables.get("profiles")) {
            if (userid.equals(string(profile, "userid")) && ssid.equals(string(profile, "ssid"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The rows of the user's profiles (or, for a table without ssid, all rows) whose fields equal
     * the request's for each filter ("userid" is the session's), newest first, from "offset" on,
     * at most "count".
     */
    private JsonObject list(String table, JsonObject body, String userid, String... filters) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : tables.get(table)) {
            boolean match = !row.has("ssid") || owns(userid, string(row, "ssid"));
            for (String filter : filters) {
                String wanted = "userid".equals(filter) ? userid : string(body, filter);
                match &= wanted.equals(string(row, filter));
            }
            if (match) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> string(b, "timestamp").compareTo(string(a, "timestamp")));
        int offset = body.has("offset") ? body.get("offset").getAsInt() : 0;
        int count = body.has("count") ? body.get("count").getAsInt() : Integer.MAX_VALUE;
        JsonArray data = new JsonArray();
        for (int i = offset; i < rows.size() && data.size() < count; i++) {
            data.add(rows.get(i));
        }
        return result(CODE_OK, "ok", data);
    }

    /**
     * Stores the row for the user, replacing the user's row with the same key.
     */
    private JsonObject save(String table, JsonObject row, String userid, String key) {
        row.addProperty("userid", userid);
        List<JsonObject> rows = tables.get(table);
        for (JsonObject old : rows) {
            if (userid.equals(string(old, "userid")) && string(row, key).equals(string(old, key))) {
                rows.remove(old);
            }
        }
        rows.add(row);
        return result(CODE_OK, "ok", row);
    }

    private JsonObject viewstate(JsonObject body) {
        List<String> ids = new ArrayList<>();
        for (JsonElement id : body.getAsJsonArray("ecgdataidlist")) {
            ids.add(id.getAsString());
        }
        for (JsonObject row : tables.get("ecg_data")) {
            if (ids.contains(string(row, "ecgdataid"))) {
                row.addProperty("checkedviewstate", "20000");
            }
        }
        return result(CODE_OK, "ok", null);
    }

    /**
     * Binds the device (any devtype) to the user: refused with -13000 and the holder's acc and
     * nickname when another account holds it, with -13002 when the user holds another device of
     * that type.
     */
    private JsonObject bindDevice(JsonObject device, String userid) {
        String devsn = string(device, "devsn");
        if (devsn.isEmpty()) {
            return result(CODE_BAD_REQUEST, "no device serial", null);
        }
        for (JsonObject row : tables.get("devices")) {
            String holder = string(row, "userid");
            if (devsn.equals(string(row, "devsn")) && !holder.equals(userid)) {
                JsonObject account = accounts.containsKey(holder) ? accounts.get(holder) : new JsonObject();
                String acc = string(account, "mobile").isEmpty() ? string(account, "email") : string(account, "mobile");
                JsonObject data = new JsonObject();
                data.addProperty("acc", acc.isEmpty() ? holder : acc);
                data.addProperty("nickname", string(account, "nickname"));
                return result(-13000, "The device is bound to another account", data);
            }
            if (holder.equals(userid) && !devsn.equals(string(row, "devsn"))
                    && string(device, "devtype").equals(string(row, "devtype"))) {
                return result(-13002, "You already have a device of this type", null);
            }
        }
        return save("devices", device, userid, "devsn");
    }

    /**
     * Drops the user's binding of the device; -13001 when the user holds no such binding.
     */
    private JsonObject unbindDevice(JsonObject device, String userid) {
        for (JsonObject row : rows("devices", "devsn", string(device, "devsn"))) {
            if (userid.equals(string(row, "userid"))) {
                tables.get("devices").remove(row);
                return result(CODE_OK, "ok", null);
            }
        }
        return result(-13001, "The device is not bound", null);
    }

    /**
     * The newest firmware of the device's type (data file key "firmware") and whether the
     * device's firmware is older.
     */
    private JsonObject checkFwVersion(JsonObject device) {
        String latest = "";
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/data.json"), StandardCharsets.UTF_8)) {
            JsonObject firmware = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("firmware");
            latest = firmware == null ? "" : string(firmware, string(device, "devtype"));
        } catch (IOException e) {
            return result(CODE_BAD_REQUEST, "no firmware list", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("fwver", latest);
        String current = string(device, "devfwver");
        data.addProperty("upgrade", !latest.isEmpty() && !current.isEmpty() && Integer.parseInt(latest) > Integer.parseInt(current));
        return result(CODE_OK, "ok", data);
    }

    /**
     * The stored rows of a table whose field holds the value.
     */
    public List<JsonObject> rows(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : tables.get(table)) {
            if (value.equals(string(row, field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The latest version of the kind in the data file's "versions", and whether it is newer than
     * the body's "version" (dotted numbers).
     */
    private JsonObject version(String kind, JsonObject body) {
        String latest;
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/data.json"), StandardCharsets.UTF_8)) {
            latest = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("versions").get(kind).getAsString();
        } catch (IOException e) {
            return result(CODE_BAD_REQUEST, "no versions", null);
        }
        String[] mine = string(body, "version").split("\\."), theirs = latest.split("\\.");
        int cmp = 0;
        for (int i = 0; cmp == 0 && i < Math.max(mine.length, theirs.length); i++) {
            cmp = Long.compare(i < theirs.length ? Long.parseLong(theirs[i]) : 0,
                    i < mine.length && !mine[i].isEmpty() ? Long.parseLong(mine[i]) : 0);
        }
        JsonObject data = new JsonObject();
        data.addProperty("version", latest);
        data.addProperty("update", cmp > 0);
        return result(CODE_OK, "ok", data);
    }

    private JsonObject login(JsonObject body) {
        String name = string(body, "mobile");
        for (JsonObject account : accounts.values()) {
            if (name.equals(string(account, "mobile")) || name.equalsIgnoreCase(string(account, "email"))) {
                if (string(account, "password").equals(string(body, "password"))) {
                    return session(account);
                }
                break;
            }
        }
        return result(CODE_WRONG_PASSWORD, "Wrong account or password", null);
    }

    /**
     * Logs in the account bound to the provider's id; the first sign-in makes that account.
     */
    private JsonObject oauthLogin(JsonObject body) {
        String authType = string(body, "authtype");
        String openId = string(body, "openid");
        if (authType.isEmpty() || openId.isEmpty()) {
            return result(CODE_BAD_REQUEST, "no sign-in id", null);
        }
        JsonObject account = accountOf(authType, openId);
        if (account != null) {
            return session(account);
        }
        account = new JsonObject();
        account.addProperty("userid", String.valueOf(nextUserId.getAndIncrement()));
        account.addProperty("openid_" + authType, openId);
        account.addProperty("nickname", "");
        accounts.put(account.get("userid").getAsString(), account);
        return session(account);
    }

    private JsonObject session(JsonObject account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String userid = account.get("userid").getAsString();
        tokens.put(token, userid);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("userid", userid);
        data.addProperty("nickname", string(account, "nickname"));
        return result(CODE_OK, "ok", data);
    }

    /**
     * The account bound to a provider's id, or null.
     */
    public JsonObject accountOf(String authType, String openId) {
        for (JsonObject account : accounts.values()) {
            if (openId.equals(string(account, "openid_" + authType))) {
                return account;
            }
        }
        return null;
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static JsonObject result(int code, String message, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("resultcode", code);
        result.addProperty("message", message);
        result.add("data", data);
        return result;
    }
}
