/*
 * Routes each request under /api/v1/ by method and path, using state held only in memory. Login
 * with a phone number and password gets a random UUID token mapped to the userId. A smartpenfs GET
 * either reports whether the phone is registered or makes a six-digit code and prints it. A
 * registration spends that code, then creates the account or replaces its password with the
 * query's password; a wrong or missing code gets 204 with no body. Uploads and downloads need a
 * Bearer token. The maps are concurrent because request threads and test readers share them, and
 * any exception during handling gives 500 with no body.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's account and file server, which can't be had here. Written from the
 * client code: users (phone -> userId, password), the SMS codes it issued, tokens, and a file
 * store keyed by user, groupId and data_file_name; an uploaded profile (group 1, user.txt) sets
 * the account's password. Plain HTTP on a free port of 127.0.0.1.
 * Run alone (org.json comes from the test class path) with:
 *   mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
 *   java -cp target/test-classes:target/classes:$(cat target/cp.txt) stubs.AccountServer [port]
 */
public class AccountServer {

    /** The texts the app compares the check-user reply with (strings the_user_is_exist / _non_existent). */
    public static final String USER_EXISTS = "The user already exists";
    public static final String USER_NOT_FOUND = "The user does not exist";

    static class User {
        final String userId;
        String password;

        User(String userId, String password) {
            this.userId = userId;
            this.password = password;
        }
    }

    private final HttpServer server;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public AccountServer start() {
        server.start();
        return this;
    }

    /** The base URL the app's Constants.HOST is pointed at. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/";
    }

    /** The SMS code last sent to a phone number (the stand-in keeps it where a test can read it). */
    public String codeSentTo(String phone) {
        return codes.get(phone);
    }

    /** A stored file, or null. */
    public byte[] file(String userId, String groupId, String fileName) {
        return files.get(userId + "/" + groupId + "/" + fileName);
    }

    public String userIdOf(String phone) {
        User user = users.get(phone);
        return user == null ? null : user.userId;
    }

    public boolean hasPassword(String phone, String password) {
        User user = users.get(phone);
        return user != null && user.password.equals(password);
    }

    /**
     * A new account starts with the profile the app downloads after a login (group 1: user.txt in
     * the layout of JSONObjectMaker.makeUserJSONObject, and the avatar myHead.png); the app's own
     * uploads replace them.
     */
    public void addUser(String phone, String password) {
        String userId = UUID.randomUUID().toString().replace("-", "");
        users.put(phone, new User(userId, password));
        try {
            files.put(userId + "/1/user.txt", new JSONObject().put("userId", userId).put("phoneNumber", phone)
                    .put("password", password).put("userName", "").put("email", "")
                    .toString().getBytes(StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        files.put(userId + "/1/myHead.png", AVATAR);
    }

    /** A 1x1 PNG. */
    private static final byte[] AVATAR = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/api/v1/", "");
            String[] parts = path.split("/");
            byte[] body = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod();
            if (method.equals("POST") && path.equals("authentication/user")) {
                login(ex, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            } else if (method.equals("GET") && parts.length == 4 && parts[1].equals("smartpenfs")
                    && parts[2].equals("checkuser")) {
                reply(ex, 200, new JSONObject().put("message",
                        users.containsKey(parts[3]) ? USER_EXISTS : USER_NOT_FOUND));
            } else if (method.equals("GET") && parts.length == 4 && parts[1].equals("smartpenfs")) {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(parts[2], code);
                System.out.println("[account stand-in] SMS code for " + parts[2] + ": " + code);
                reply(ex, 200, new JSONObject().put("message", "sent"));
            } else if (method.equals("POST") && parts.length == 3 && parts[2].equals("registers")) {
                register(ex, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            } else if (method.equals("POST") && path.equals("fileuploads")) {
                upload(ex, body);
            } else if (method.equals("GET") && path.equals("data/downloads")) {
                download(ex);
            } else {
                reply(ex, 404, new JSONObject().put("message", "not found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    private void login(HttpExchange ex, JSONObject request) throws Exception {
        User user = users.get(request.optString("username"));
        if (user == null || !user.password.equals(request.optString("password"))) {
            reply(ex, 401, new JSONObject().put("message", "account or password error"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.userId);
        reply(ex, 200, new JSONObject().put("tokenId", token).put("userId", user.userId));
    }

    private void register(HttpExchange ex, JSONObject request) throws Exception {
        String phone = request.optString("phoneNumber");
        String code = codes.get(phone);
        if (code == null || !code.equals(request.optString("yzm"))) {
            reply(ex, 204, null);
            return;
        }
        codes.remove(phone);
        String password = query(ex, "password");
        User user = users.get(phone);
        if (user == null) {
            addUser(phone, password);
        } else {
            user.password = password;
        }
        reply(ex, 200, new JSONObject().put("userId", users.get(phone).userId));
    }

    private String userOf(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
    }

    private void upload(HttpExchange ex, byte[] body) throws Exception {
        String userId = userOf(ex);
        if (userId == null) {
            reply(ex, 401, new JSONObject().put("message", "unauthorized"));
            return;
        }
        String name = ex.getRequestHeaders().getFirst("data_file_name");
        String group = ex.getRequestHeaders().getFirst("groupId");
        byte[] content = multipartFile(body, ex.getRequestHeaders().getFirst("Content-Type"));
        if (name == null || group == null || content == null) {
            reply(ex, 400, new JSONObject().put("message", "bad upload"));
            return;
        }
        files.put(userId + "/" + group + "/" + name, content);
        if (group.equals("1") && name.equals("user.txt")) {
            // the profile is how the app tells the server a changed password
            String password = new JSONObject(new String(content, StandardCharsets.UTF_8)).optString("password");
            for (User user : users.values()) {
                if (user.userId.equals(userId) && !password.isEmpty()) {
                    user.password = password;
                }
            }
        }
        reply(ex, 200, new JSONObject().put("message", "ok"));
    }

    private void download(HttpExchange ex) throws Exception {
        String userId = userOf(ex);
        if (userId == null) {
            reply(ex, 401, new JSONObject().put("message", "unauthorized"));
            return;
        }
        byte[] content = files.get(userId + "/" + ex.getRequestHeaders().getFirst("groupId") + "/"
                + ex.getRequestHeaders().getFirst("data_file_name"));
        if (content == null) {
            reply(ex, 404, new JSONObject().put("message", "no such file"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, content.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(content);
        }
    }

    /** The bytes of the first file part of a multipart/form-data body. */
    static byte[] multipartFile(byte[] body, String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary);
        int headerEnd = text.indexOf("\r\n\r\n", start);
        int end = text.indexOf("\r\n" + boundary, headerEnd);
        if (start < 0 || headerEnd < 0 || end < 0) {
            return null;
        }
        return text.substring(headerEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String query(HttpExchange ex, String key) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(key) && kv.length == 2) {
                    return URLDecoder.decode(kv[1], "UTF-8");
                }
            }
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, JSONObject json) throws IOException {
        if (json == null) {
            ex.sendResponseHeaders(code, -1);
            ex.close();
            return;
        }
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        AccountServer server = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("[account stand-in] listening at " + server.host());
    }
}
