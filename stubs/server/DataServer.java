// Stand-in for the SDK's data servers (data.sdk-vendor.example and data.tracking.example), started by
// stubs/serve: an HTTPS server on 127.0.0.1:443 that answers the SDK's calls from the apps and codes in
// apps.properties, and writes every call it accepts to record.log. Run: java DataServer.java <this folder>
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DataServer {

    private static final Properties apps = new Properties();
    private static final Map<String, String> userIds = new HashMap<>(); // app + uid -> userid
    private static final Map<String, String> tokens = new HashMap<>(); // token -> app + userid
    private static final Set<String> usedCodes = new HashSet<>(); // app + userid + code
    private static Path record;

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args[0]);
        try (Reader reader = Files.newBufferedReader(dir.resolve("apps.properties"))) {
            apps.load(reader);
        }
        record = dir.resolve("record.log");
        Files.write(record, new byte[0]);

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", DataServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), exchange.getRequestHeaders(), body);
        } catch (RuntimeException e) {
            reply = error(500, e.toString());
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized String answer(String path, Headers headers, String body) throws IOException {
        String app = headers.getFirst("X-LEYO-APP-ID");
        String open = apps.getProperty(app + ".open");
        if (open == null) {
            return error(404, "unknown app: " + app);
        }
        String userId = "";
        String data = null;
        switch (path) {
            case "/api/v1.Index/login":
            case "/api/v1.index/lyLogin":
                userId = userIds.computeIfAbsent(app + " " + field(body, "uid"), k -> String.valueOf(100001 + userIds.size()));
                String token = UUID.randomUUID().toString();
                tokens.put(token, app + " " + userId);
                data = "{\"token\":" + quote(token) + ",\"userid\":" + quote(userId) + "}";
                break;
            case "/api/v1.Code/checkOpen":
                data = "{\"is_open\":" + open + "}";
                break;
            case "/api/v1.Code/sub":
            case "/api/v1.Index/eventLog":
            case "/api/v1.Index/bxLog":
                String owner = tokens.get(headers.getFirst("X-LEYO-TOKEN"));
                if (owner == null || !owner.startsWith(app + " ")) {
                    return error(401, "token is invalid for app " + app);
                }
                userId = owner.substring(app.length() + 1);
                if (path.equals("/api/v1.Code/sub")) {
                    String code = field(body, "code");
                    String content = apps.getProperty(app + ".code." + code);
                    if (content == null) {
                        return error(404, "unknown code: " + code);
                    }
                    if (!usedCodes.add(app + " " + userId + " " + code)) {
                        return error(409, "code already used: " + code);
                    }
                    data = "{\"content\":" + content + "}";
                }
                break;
            default:
                return error(404, "unknown path: " + path);
        }
        Files.writeString(record, path + " app=" + app + " cid=" + headers.getFirst("X-LEYO-CID") + " user=" + userId
                + " " + body + "\n", StandardOpenOption.APPEND);
        return "{\"status\":200" + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    /** The string value of a field in the request's flat JSON object, or null. */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static String error(int status, String message) {
        return "{\"status\":" + status + ",\"message\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
