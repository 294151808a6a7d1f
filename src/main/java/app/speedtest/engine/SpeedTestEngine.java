/*
 * Measures a connection on a background thread and sends each stage to a listener as a copy of the
 * TestResult being filled in. run steps through TestStatus stages in a fixed order and keeps the
 * stage in progress in step, so a failure is charged to that stage. readNetwork, ping and transfer
 * all write into the one result, and every request goes through open and readAll. The running flag
 * gates start and is cleared before the last report.
 */
package app.speedtest.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Random;

import measurement.result.TestResult;
import measurement.test.status.TestStatus;

/**
 * Runs a speed test against the server at serverUrl on its own thread: latency from round trips to
 * /ping, then download and upload speed from the bytes moved over time through /download and
 * /upload. Each step is reported to the listener; a step that fails is reported with its error flag,
 * followed by onTestError with the step's ordinal.
 */
public class SpeedTestEngine {

    /**
     * Both callbacks run on the engine's own thread, so a receiver that touches views must move to
     * the main thread itself.
     */
    public interface SpeedTestListener {
        void onTestStateChanged(TestStatus status, TestResult result);

        void onTestError(int errorCode);
    }

    /**
     * The number of /ping round trips; only the fastest is kept.
     */
    static final int PINGS = 5;
    /**
     * One request moves 1 MiB; MAX_BYTES stops a transfer once 16 MiB have been counted.
     */
    static final int CHUNK_BYTES = 1024 * 1024;
    static final int MAX_BYTES = 16 * CHUNK_BYTES;
    /**
     * Eight seconds per transfer, checked only before each request, so the last request can end
     * later than that.
     */
    static final long MAX_NANOS = 8_000_000_000L;
    static final int TIMEOUT_MS = 5000;

    public final Context context;
    public final String serverUrl;
    public final SpeedTestListener listener;
    /**
     * Volatile, so the caller's thread sees the engine thread clear it.
     */
    public volatile boolean running;

    public SpeedTestEngine(Context context, String serverUrl, SpeedTestListener listener) {
        this.context = context.getApplicationContext();
        this.serverUrl = serverUrl;
        this.listener = listener;
    }

    /** Starts a test unless one is running. */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        new Thread(this::run, "SpeedTestEngine").start();
    }

    void run() {
        // error is a field on shared enum constants, so flags left by an earlier failed run are
        // cleared first.
        for (TestStatus status : TestStatus.values()) {
            status.error = false;
        }
        TestResult result = new TestResult();
        TestStatus step = TestStatus.PRE_TEST_RUNNING;
        try {
            result.time = System.currentTimeMillis();
            report(step, result);
            readNetwork(result);

            step = TestStatus.PING_RUNNING;
            report(step, result);
            result.latency = ping(result);
            // value holds the headline figure of the stage, so DL_PREPARING goes out carrying the
            // ping result in ms.
            result.value = result.latency;
            step = TestStatus.DL_PREPARING;
            report(step, result);

            // Reset so that DL_STARTED carries no leftover ping value.
            result.value = 0;
            report(TestStatus.DL_STARTED, result);
            step = TestStatus.DL_RUNNING;
            result.downloadSpeed = transfer(step, result);
            result.value = result.downloadSpeed;
            step = TestStatus.UL_PREPARING;
            report(step, result);

            result.value = 0;
            report(TestStatus.UL_STARTED, result);
            step = TestStatus.UL_RUNNING;
            result.uploadSpeed = transfer(step, result);
            result.value = result.uploadSpeed;
            // Cleared before the final report, so a listener reacting to JUST_COMPLETED can start
            // another test at once.
            running = false;
            report(TestStatus.JUST_COMPLETED, result);
        } catch (IOException | RuntimeException e) {
            // IOException covers timeouts and non-200 replies, and RuntimeException also covers a
            // bad upload reply. A timeout while uploading, for example, reports UL_RUNNING with
            // error set and then calls onTestError(UL_RUNNING.ordinal()).
            running = false;
            step.error = true;
            report(step, result);
            listener.onTestError(step.ordinal());
        }
    }

    /** Each step goes out with the result as it stands then; the engine goes on measuring into result. */
    void report(TestStatus status, TestResult result) {
        listener.onTestStateChanged(status, result.copy());
    }

    /** The shortest of PINGS round trips, in ms; the server's answer is the public address. */
    long ping(TestResult result) throws IOException {
        long best = Long.MAX_VALUE;
        for (int i = 0; i < PINGS; i++) {
            long start = System.nanoTime();
            HttpURLConnection connection = open("/ping");
            try {
                result.publicIp = new String(readAll(connection), StandardCharsets.UTF_8).trim();
            } finally {
                connection.disconnect();
            }
            // Converts nanoseconds to whole milliseconds by truncating: 23.9 ms counts as 23.
            best = Math.min(best, (System.nanoTime() - start) / 1_000_000L);
        }
        // Floored at 1 ms, so a sub-millisecond best of 0 still reads as 1.
        return Math.max(1L, best);
    }

    /**
     * Moves CHUNK_BYTES at a time until MAX_BYTES or MAX_NANOS is reached, reporting the speed so
     * far after each chunk. Returns kbit/s.
     */
    long transfer(TestStatus step, TestResult result) throws IOException {
        boolean download = step == TestStatus.DL_RUNNING;
        byte[] chunk = new byte[CHUNK_BYTES];
        new Random().nextBytes(chunk);
        long bytes = 0;
        long start = System.nanoTime();
        long speed = 0;
        // If each 1 MiB takes 0.3 s, the byte cap ends the loop after 16 requests (4.8 s); at 1 s
        // each, the time cap ends it after about 8.
        while (bytes < MAX_BYTES && System.nanoTime() - start < MAX_NANOS) {
            HttpURLConnection connection = open(download ? "/download?bytes=" + CHUNK_BYTES : "/upload");
            try {
                if (download) {
                    // Counts the bytes actually received, whatever amount was asked for.
                    bytes += readAll(connection).length;
                } else {
                    // doOutput turns the request into a POST, and the fixed length sends the body
                    // as it is written instead of buffering it.
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(chunk.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(chunk);
                    }
                    // Counts the byte total the server sends back as decimal text, not what was
                    // written; non-numeric text throws NumberFormatException, which run catches.
                    bytes += Long.parseLong(new String(readAll(connection), StandardCharsets.UTF_8).trim());
                }
            } finally {
                connection.disconnect();
            }
            // bits per ms are kbit/s
            speed = Math.max(1L, bytes * 8L * 1_000_000L / Math.max(1L, System.nanoTime() - start));
            // speed is all bytes so far over all the time so far: 4,194,304 bytes in 2 s gives
            // 33,554,432 bits, times 1,000,000 over 2,000,000,000 ns, which is 16,777 kbit/s.
            result.value = speed;
            report(step, result);
        }
        return speed;
    }

    HttpURLConnection open(String path) throws IOException {
        // The path is joined as plain text, so a serverUrl ending in a slash gives a doubled
        // slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setUseCaches(false);
        return connection;
    }

    static byte[] readAll(HttpURLConnection connection) throws IOException {
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = connection.getInputStream()) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** Connection type, operator names, SSID and internal address, as the device gives them. */
    void readNetwork(TestResult result) throws IOException {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, connectionType is left unchanged, and
        // so is the outcome of the Wi-Fi check below.
        NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        if (network != null) {
            result.connectionType = network.getType();
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            result.networkName = telephony.getNetworkOperatorName();
            result.networkNameSim = telephony.getSimOperatorName();
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (result.connectionType == ConnectivityManager.TYPE_WIFI && wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            result.ssid = info != null ? info.getSSID() : null;
        }
        // getNetworkInterfaces can return null, which is treated as no interfaces; its
        // SocketException is an IOException, charged to PRE_TEST_RUNNING.
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        for (NetworkInterface networkInterface : interfaces != null ? Collections.list(interfaces) : Collections.<NetworkInterface>emptyList()) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                // The first non-loopback IPv4 address in interface order wins; IPv6 addresses are
                // skipped.
                if (address instanceof Inet4Address && !address.isLoopbackAddress() && result.internalIp == null) {
                    result.internalIp = address.getHostAddress();
                }
            }
        }
    }
}
