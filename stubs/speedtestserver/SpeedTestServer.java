// Stand-in for the speed test's server: listens on 127.0.0.1 only. GET /ping answers with the
// caller's address, GET /download?bytes=N sends N random bytes, POST /upload reads the whole body
// and answers with the number of bytes it received.
package speedtestserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.Executors;

public final class SpeedTestServer {
    private static final int MAX_BYTES = 64 * 1024 * 1024;

    private final HttpServer server;
    private final Random random = new Random();

    private SpeedTestServer(int port) throws IOException {
        // Small answers go out at once, so that a round trip is not held up by delayed acks.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ping", exchange ->
                reply(exchange, exchange.getRemoteAddress().getAddress().getHostAddress()));
        server.createContext("/download", this::download);
        server.createContext("/upload", exchange -> {
            long received = 0;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = exchange.getRequestBody()) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    received += n;
                }
            }
            reply(exchange, Long.toString(received));
        });
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static SpeedTestServer start(int port) throws IOException {
        SpeedTestServer speedTestServer = new SpeedTestServer(port);
        speedTestServer.server.start();
        return speedTestServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private void download(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        int bytes = query != null && query.startsWith("bytes=")
                ? Math.min(MAX_BYTES, Integer.parseInt(query.substring(6))) : 1024 * 1024;
        exchange.sendResponseHeaders(200, bytes);
        byte[] buffer = new byte[64 * 1024];
        try (OutputStream out = exchange.getResponseBody()) {
            for (int left = bytes; left > 0; left -= buffer.length) {
                random.nextBytes(buffer);
                out.write(buffer, 0, Math.min(left, buffer.length));
            }
        }
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** java speedtestserver.SpeedTestServer [port] (default 8089) */
    public static void main(String[] args) throws IOException {
        SpeedTestServer speedTestServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Speed test server on " + speedTestServer.url());
    }
}
