// Stand-in for the SDK's config API and result upload server: listens on 127.0.0.1 only, over HTTPS with its own
// certificate (server.p12 beside this file; runs trust it through -Djavax.net.ssl.trustStore).
// GET .../config/back and .../config/front serve the "back" and "front" documents of the config file it is given
// (304 when the request's config_hash is the served one); any POST is taken as a result upload: gunzipped, its
// X-hmac checked against HMAC-SHA256 with the hex key it is given, and kept (in memory, and as files when a folder
// is given).
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONObject;

public final class SdkApiServer {
    public static final String KEYSTORE = "stubs/sdkserver/server.p12";
    public static final String KEYSTORE_PASSWORD = "changeit";

    /** One received upload. */
    public static final class Upload {
        public final String path;
        public final String clientId;
        public final String body;
        public final boolean hmacValid;

        Upload(String path, String clientId, String body, boolean hmacValid) {
            this.path = path;
            this.clientId = clientId;
            this.body = body;
            this.hmacValid = hmacValid;
        }
    }

    private final HttpsServer server;
    private final File configFile;
    private final String hmacKey;
    private final File keepDir;
    private final List<Upload> received = new CopyOnWriteArrayList<>();

    private SdkApiServer(int port, File configFile, String hmacKey, File keepDir) throws Exception {
        this.configFile = configFile;
        this.hmacKey = hmacKey;
        this.keepDir = keepDir;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("sdkserver.keystore", KEYSTORE))) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 takes a free one). */
    public static SdkApiServer start(int port, File configFile, String hmacKey, File keepDir) throws Exception {
        return new SdkApiServer(port, configFile, hmacKey, keepDir);
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Upload> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                upload(exchange, path);
            } else if ("GET".equals(exchange.getRequestMethod()) && path.matches(".*/config/(back|front)")) {
                config(exchange, path.substring(path.lastIndexOf('/') + 1));
            } else {
                reply(exchange, 404, "");
            }
        } catch (Exception e) {
            reply(exchange, 500, e.toString());
        }
    }

    private void config(HttpExchange exchange, String segment) throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
        JSONObject document = config.optJSONObject(segment);
        if (document == null) {
            reply(exchange, 404, "");
            return;
        }
        String hash = document.optJSONObject("content") == null ? null
                : document.getJSONObject("content").optString("config_hash", null);
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals("config_hash") && hash != null
                    && hash.equals(URLDecoder.decode(pair.substring(equals + 1), "UTF-8"))) {
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        reply(exchange, 200, document.toString());
    }

    private void upload(HttpExchange exchange, String path) throws Exception {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        byte[] body = readAll(in);
        String hmac = exchange.getRequestHeaders().getFirst("X-hmac");
        boolean valid = hmac != null && MessageDigest.isEqual(hmac.getBytes(StandardCharsets.UTF_8),
                sign(body).getBytes(StandardCharsets.UTF_8));
        Upload upload = new Upload(path, exchange.getRequestHeaders().getFirst("X-CLIENT-ID"),
                new String(body, StandardCharsets.UTF_8), valid);
        received.add(upload);
        if (keepDir != null) {
            Files.write(new File(keepDir, "upload-" + received.size() + (valid ? ".json" : ".bad-hmac.json")).toPath(), body);
        }
        System.out.println("upload to " + path + ", " + body.length + " bytes, hmac " + (valid ? "valid" : "INVALID"));
        reply(exchange, valid ? 200 : 401, "");
    }

    private String sign(byte[] body) throws Exception {
        byte[] key = new byte[hmacKey.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hmacKey.substring(i * 2, i * 2 + 2), 16);
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(body)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** java -cp target/classes:... sdkserver.SdkApiServer PORT CONFIG_FILE HMAC_KEY_HEX [KEEP_DIR] */
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: SdkApiServer PORT CONFIG_FILE HMAC_KEY_HEX [KEEP_DIR]");
            System.exit(2);
        }
        SdkApiServer server = start(Integer.parseInt(args[0]), new File(args[1]), args[2],
                args.length > 3 ? new File(args[3]) : null);
        System.out.println("SDK config/upload stand-in on " + server.url());
    }
}
