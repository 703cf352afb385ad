package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the online handwriting recognition server the OCR SDK (com.obbelix.sdk.OCR) posts
 * to, which can't be had here. It takes POST /api/ocr/online_handwriting_recognition with
 * {"appid", "data"}, decodes data with the encoding of the stand-in libReqCodec
 * (stubs/native/ReqCodec.c) and the appkey of that appid, checks the request
 * {"type": "chi"|"eng", "strokes": "x y,x y;..."} and answers {"status", "message",
 * "recognize_result"}. Real recognition is out of reach: the result names what it got, e.g.
 * "eng: 2 strokes, 9 points". Plain HTTP on a free port of 127.0.0.1.
 * Run alone (org.json comes from the test class path) with:
 *   mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
 *   java -cp target/test-classes:target/classes:$(cat target/cp.txt) stubs.OcrServer [port]
 */
public class OcrServer {

    public static final String PATH = "/api/ocr/online_handwriting_recognition";

    private final HttpServer server;
    private final String appId;
    private final String appKey;
    private volatile String lastStrokes;

    public OcrServer(int port, String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
    }

    public OcrServer start() {
        server.start();
        return this;
    }

    /** The root URL OCR posts under (its ROOT_URL). */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The strokes of the last request it accepted. */
    public String lastStrokes() {
        return lastStrokes;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, answer(2, "invalid param", ""));
                return;
            }
            JSONObject request = new JSONObject(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
            if (!appId.equals(request.optString("appid"))) {
                reply(ex, 200, answer(4, "auth error", ""));
                return;
            }
            String params = decode(request.optString("data"), appKey);
            JSONObject query = params == null ? null : new JSONObject(params);
            String type = query == null ? "" : query.optString("type");
            String strokes = query == null ? "" : query.optString("strokes");
            int[] counts = count(strokes);
            if (!("chi".equals(type) || "eng".equals(type)) || counts == null) {
                reply(ex, 200, answer(2, "invalid param", ""));
                return;
            }
            lastStrokes = strokes;
            reply(ex, 200, answer(0, "success",
                    type + ": " + counts[0] + " strokes, " + counts[1] + " points"));
        } catch (Exception e) {
            reply(ex, 200, answer(1, "unknown error", ""));
        }
    }

    /** The message of a data field, or null when it is not in the stand-in codec's encoding. */
    static String decode(String data, String key) {
        byte[] in;
        try {
            in = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return null;
        }
        byte[] token = key.getBytes(StandardCharsets.UTF_8);
        if (in.length < 7 || in[0] != 'R' || in[1] != 1 || token.length == 0) {
            return null;
        }
        int len = ((in[2] & 0xFF) << 24) | ((in[3] & 0xFF) << 16) | ((in[4] & 0xFF) << 8) | (in[5] & 0xFF);
        if (len < 0 || in.length != len + 7) {
            return null;
        }
        byte[] msg = new byte[len];
        int sum = 0;
        for (int i = 0; i < len; i++) {
            msg[i] = (byte) (in[6 + i] ^ token[i % token.length] ^ (i & 0xFF));
            sum += msg[i] & 0xFF;
        }
        if ((sum & 0xFF) != (in[6 + len] & 0xFF)) {
            return null;
        }
        return new String(msg, StandardCharsets.UTF_8);
    }

    /** {strokes, points} of "x y,x y;x y", or null when it is empty or malformed. */
    static int[] count(String strokes) {
        if (strokes == null || strokes.isEmpty()) {
            return null;
        }
        int points = 0;
        String[] list = strokes.split(";", -1);
        for (String stroke : list) {
            for (String point : stroke.split(",", -1)) {
                if (!point.matches("-?\\d+ -?\\d+")) {
                    return null;
                }
                points++;
            }
        }
        return new int[]{list.length, points};
    }

    private static JSONObject answer(int status, String message, String result) throws IOException {
        try {
            return new JSONObject().put("status", status).put("message", message).put("recognize_result", result);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        OcrServer server = new OcrServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                "YOUR_APP_ID", "YOUR_APP_KEY").start();
        System.out.println("OCR stand-in at " + server.host());
    }
}
