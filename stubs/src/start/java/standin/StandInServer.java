/*
 * Stand-in for the SDK's servers (the SDK server: login, device info, log upload; the analytics
 * server: client config and event upload), on this machine. It checks the signs the SDK sends and
 * keeps what it receives so that a run or a test can print or check it.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class StandInServer {
    /** Every request, in order, as "path body"; the lists below keep each kind apart. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    public final List<Map<String, String>> logins = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> deviceInfos = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<String> configRequests = Collections.synchronizedList(new ArrayList<String>());
    /** Event uploads as "host body". */
    public final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
    public final Set<String> watchedDevices = Collections.synchronizedSet(new HashSet<String>());
    /** Upload results per host; hosts not named answer 0. */
    public final Map<String, Integer> uploadResults = Collections.synchronizedMap(new HashMap<String, Integer>());
    public volatile String configReply = "{\"result\":0,\"data\":{\"interval\":60}}";
    public volatile String deviceInfoReply = null;
    public volatile int loginCode = 0;

    public final int port;
    private final String appKey;
    private final HttpServer server;

    public StandInServer(int port, String appKey) throws IOException {
        this.port = port;
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        received.add(path + " " + body);
        String reply;
        if (path.endsWith("/rcwarn")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            uploads.add(host + " " + body);
            Integer result = uploadResults.get(host);
            reply = "{\"result\":" + (result == null ? 0 : result) + ",\"msg\":\"kept\"}";
        } else if (path.equals("/config")) {
            configRequests.add(body);
            reply = configReply;
        } else {
            Map<String, String> form = form(body);
            if (!signed(form)) {
                reply = "{\"code\":1001,\"msg\":\"bad sign\"}";
            } else if (path.equals("/login")) {
                logins.add(form);
                reply = login(form);
            } else if (path.equals("/deviceinfo")) {
                deviceInfos.add(form);
                reply = deviceInfoReply != null ? deviceInfoReply
                        : watchedDevices.contains(form.get("deviceId")) ? "{\"code\":0,\"msg\":\"log on\"}"
                        : "{\"code\":1,\"msg\":\"not watched\"}";
            } else if (path.equals("/log")) {
                logs.add(form);
                reply = "{\"code\":0,\"msg\":\"kept\"}";
            } else {
                reply = "{\"code\":404,\"msg\":\"unknown\"}";
            }
        }
        byte[] out = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(out);
        stream.close();
    }

    /** A channel uid and token give the user "u" + uid and a new token. */
    private String login(Map<String, String> form) {
        if (loginCode != 0) {
            return "{\"code\":" + loginCode + ",\"msg\":\"login refused\"}";
        }
        if (form.get("uid") == null || form.get("token") == null) {
            return "{\"code\":1002,\"msg\":\"no channel login\"}";
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", "u" + form.get("uid"));
        data.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "ok");
        reply.add("data", data);
        return reply.toString();
    }

    /** The sign is the MD5 of "k=v&..." over the other fields in key order, then the app key. */
    private boolean signed(Map<String, String> form) {
        TreeMap<String, String> fields = new TreeMap<String, String>(form);
        String sign = fields.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sign != null && sign.equals(md5(text + appKey));
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
