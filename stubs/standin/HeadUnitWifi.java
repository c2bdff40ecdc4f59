package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

/**
 * Stand-in for the car AV head unit's Wi-Fi side: the firmware transfer from the app ("TP update"). It is the HU of a
 * HeadUnit's data (model number, destination, firmware version) on the HU's LAN address, which is the system property
 * caravassist.hu.lan (a loopback address; the app's WifiConnectHU is pointed there by the same property).
 * UDP discovery: it answers Pioneer_CompanionApp_getIPAddr on port 10102 with ..._getIPAddr_Reply, and
 * Pioneer_CompanionApp_verifyProtocolVersion,&lt;v&gt; with ..._Reply,&lt;v&gt; (or ,error for a version it does not speak),
 * sent from its own address to the phone's port 10101.
 * HTTP API on port 10002 (POST, query parameters, answers "RET=n"): /data_version_info (the firmware on offer: RET=0
 * when it is newer than the HU's, RET=1 when not), /data_version_detail_info (a split: RET=0 send it, RET=1 already
 * here), /data_transfer (the split's bytes: their size and CRC-32 must be those announced), /data_transfer_end (all
 * splits must be here; then it checks the whole file's size and CRC-32 and updates itself), /version_info ("VER=" and
 * its version: the new one once the update is done, 00.000000 when the file check failed).
 */
public class HeadUnitWifi implements AutoCloseable {

    public static final int UDP_HU_PORT = 10102;
    public static final int UDP_PHONE_PORT = 10101;
    public static final int HTTP_PORT = 10002;
    private static final String GET_IP = "Pioneer_CompanionApp_getIPAddr";
    private static final String VERIFY = "Pioneer_CompanionApp_verifyProtocolVersion";
    // the HU answers discovery after this long (the phone starts listening only after it has sent)
    private static final long UDP_ANSWER_DELAY_MS = 300;
    private static HeadUnitWifi current;

    private final String modelNumber;
    private final String destination;
    private String firmwareVersion;
    private volatile String protocolVersion = "1.0";
    private final InetAddress lan;
    private final DatagramSocket udp;
    private final HttpServer http;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean closed;
    private long updateTakesMs;
    private volatile long versionAnswerDelayMs;
    private final AtomicInteger versionAnswers = new AtomicInteger();

    // the transfer in progress
    private Map<String, String> offer;
    private final Map<Integer, Map<String, String>> announcedSplits = new TreeMap<>();
    private final Map<Integer, byte[]> receivedSplits = new TreeMap<>();
    private Integer nextSplit;
    private long updateDoneAt = -1;
    private boolean fileCheckFailed;

    public HeadUnitWifi(String modelNumber, String destination, String firmwareVersion) {
        synchronized (HeadUnitWifi.class) {
            if (current != null) {
                current.close();
            }
            current = this;
        }
        this.modelNumber = modelNumber;
        this.destination = destination;
        this.firmwareVersion = firmwareVersion;
        try {
            lan = InetAddress.getByName(System.getProperty("caravassist.hu.lan", "127.0.0.2"));
            udp = new DatagramSocket(null);
            udp.setReuseAddress(true);
            udp.bind(new InetSocketAddress(lan, UDP_HU_PORT));
            http = HttpServer.create(new InetSocketAddress(lan, HTTP_PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("the HU stand-in can't listen on its LAN address", e);
        }
        http.createContext("/", this::handle);
        http.start();
        Thread thread = new Thread(this::udpLoop, "HU-wifi-udp");
        thread.setDaemon(true);
        thread.start();
    }

    /** The discovery protocol version the HU speaks ("1.0" by default). */
    public HeadUnitWifi protocolVersion(String version) {
        protocolVersion = version;
        return this;
    }

    /** How long the HU takes to update itself after the transfer ended (0: at once). */
    public HeadUnitWifi updateTakes(long ms) {
        updateTakesMs = ms;
        return this;
    }

    /** How long the HU, busy with its update, takes to answer each /version_info (0: at once). */
    public HeadUnitWifi answersVersionAfter(long ms) {
        versionAnswerDelayMs = ms;
        return this;
    }

    /** How many /version_info answers the HU has sent. */
    public int versionAnswers() {
        return versionAnswers.get();
    }

    /** The HU's firmware version now, as it reports it over SPP (e.g. "1.90000"). */
    public synchronized String firmwareVersion() {
        if (updateDoneAt >= 0 && System.currentTimeMillis() >= updateDoneAt) {
            firmwareVersion = String.format(Locale.US, "%.5f", Double.parseDouble(offer.get("version")));
            updateDoneAt = -1;
            offer = null;
        }
        return firmwareVersion;
    }

    /** The requests the app made, "METHOD path?query" (and UDP messages), oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The firmware file the HU received: the splits in serial order. */
    public synchronized byte[] receivedFile() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] split : receivedSplits.values()) {
            out.write(split, 0, split.length);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        closed = true;
        udp.close();
        http.stop(0);
    }

    // ------------------------------------------------------------------ UDP discovery

    private void udpLoop() {
        byte[] buf = new byte[256];
        while (!closed) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            String msg = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
            requests.add("UDP " + msg);
            InetSocketAddress phone = new InetSocketAddress(packet.getAddress(), UDP_PHONE_PORT);
            if (msg.equals(GET_IP)) {
                answer(phone, GET_IP + "_Reply");
            } else if (msg.startsWith(VERIFY + ",")) {
                String version = msg.substring(VERIFY.length() + 1);
                answer(phone, VERIFY + "_Reply," + (protocolVersion.equals(version) ? protocolVersion : "error"));
            }
        }
    }

    private void answer(InetSocketAddress phone, String msg) {
        try {
            Thread.sleep(UDP_ANSWER_DELAY_MS);
            byte[] data = msg.getBytes(StandardCharsets.US_ASCII);
            udp.send(new DatagramPacket(data, data.length, phone));
        } catch (IOException | InterruptedException e) {
            // closed
        }
    }

    // ------------------------------------------------------------------ HTTP API

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "RET=99");
                return;
            }
            Map<String, String> params = params(query);
            byte[] body = readAll(exchange.getRequestBody());
            String answer;
            synchronized (this) {
                switch (path) {
                    case "/data_version_info":
                        answer = versionInfo(params);
                        break;
                    case "/data_version_detail_info":
                        answer = detailInfo(params);
                        break;
                    case "/data_transfer":
                        answer = transfer(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                        break;
                    case "/data_transfer_end":
                        answer = transferEnd();
                        break;
                    case "/version_info":
                        String version = fileCheckFailed ? "0" : firmwareVersion();
                        try {
                            Thread.sleep(versionAnswerDelayMs);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        reply(exchange, 200, "VER=" + String.format(Locale.US, "%09.6f", Double.parseDouble(version)));
                        versionAnswers.incrementAndGet();
                        return;
                    default:
                        reply(exchange, 404, "RET=99");
                        return;
                }
            }
            reply(exchange, answer == null ? 403 : 200, answer == null ? "RET=99" : answer);
        } finally {
            exchange.close();
        }
    }

    /** The firmware the app offers: null (403, RET=99) when a parameter is missing or it is for another HU. */
    private String versionInfo(Map<String, String> params) {
        if (!has(params, "model_number", "destination", "version", "file_name", "file_size", "file_crc")
                || !modelNumber.equals(params.get("model_number")) || !destination.equals(params.get("destination"))) {
            return null;
        }
        if (Double.parseDouble(params.get("version")) <= Double.parseDouble(firmwareVersion())) {
            return "RET=1";
        }
        offer = params;
        announcedSplits.clear();
        receivedSplits.clear();
        nextSplit = null;
        fileCheckFailed = false;
        return "RET=0";
    }

    private String detailInfo(Map<String, String> params) {
        if (offer == null || !has(params, "file_name", "split_name", "serial", "split_number", "split_size", "split_crc")
                || !offer.get("file_name").equals(params.get("file_name"))) {
            return null;
        }
        int serial = Integer.parseInt(params.get("serial"));
        announcedSplits.put(serial, params);
        byte[] have = receivedSplits.get(serial);
        if (have != null && crc(have).equalsIgnoreCase(params.get("split_crc"))) {
            return "RET=1";
        }
        nextSplit = serial;
        return "RET=0";
    }

    /** RET=5: not the size announced; RET=99: not the CRC announced. */
    private String transfer(String contentType, byte[] body) {
        if (nextSplit == null || !"application/zip".equals(contentType)) {
            return null;
        }
        Map<String, String> split = announcedSplits.get(nextSplit);
        if (body.length != Integer.parseInt(split.get("split_size"))) {
            return "RET=5";
        }
        if (!crc(body).equalsIgnoreCase(split.get("split_crc"))) {
            return "RET=99";
        }
        receivedSplits.put(nextSplit, body);
        nextSplit = null;
        return "RET=0";
    }

    /** All splits here: RET=0, then the HU checks the whole file and updates itself (or reports 00.000000). */
    private String transferEnd() {
        if (offer == null || announcedSplits.isEmpty()
                || receivedSplits.size() != Integer.parseInt(announcedSplits.values().iterator().next().get("split_number"))) {
            return "RET=99";
        }
        byte[] file = receivedFile();
        if (file.length != Long.parseLong(offer.get("file_size")) || !crc(file).equalsIgnoreCase(offer.get("file_crc"))) {
            fileCheckFailed = true;
        } else {
            updateDoneAt = System.currentTimeMillis() + updateTakesMs;
        }
        return "RET=0";
    }

    private static boolean has(Map<String, String> params, String... names) {
        for (String name : names) {
            if (params.get(name) == null || params.get(name).isEmpty() || params.get(name).equals("null")) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return String.format(Locale.US, "%08X", crc.getValue());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, data.length);
        exchange.getResponseBody().write(data);
    }
}
