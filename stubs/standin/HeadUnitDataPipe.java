package standin;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the head unit's side of DataPipe, the internet sharing ("tethering") between the HU and the phone,
 * on top of HeadUnit's SPP link (its raw hook) and this machine's loopback:
 * - over SPP, the ABABCACA control frames: it answers the app's sync request (type 6) with its own setting (type 7),
 *   its SSID request (4) with its access point (SSID, passphrase, BSSID, WPA2), and the app's IP (5) with its own IP;
 *   it sends its own sync request when its setting changes, and keep-alives (G);
 * - its Wi-Fi access point, which WifiShadows lets the phone join (the phone gets 127.0.0.1, the HU is 127.0.0.2);
 * - over TCP, as the protocol has it: it listens on 42000 and 43000 for the phone, connects to the phone's 30000 and
 *   31000 once the phone has said its IP, asks for the conduction check ('8'), then sends the requests it is given
 *   (HTTP '2', TCP 'J', TLS 'H' on 30000; DNS '9', STUN 'C', NTP 'I' on 31000) and reads the phone's replies on 42000
 *   and 43000, frame by frame.
 * The test thread waits for replies; while it waits the phone runs (AppHost.pump).
 */
public class HeadUnitDataPipe {

    public static final String PREAMBLE = "ABABCACA";
    public static final String ADDRESS = "127.0.0.2";
    public static final String PHONE_ADDRESS = "127.0.0.1";
    public static final int PHONE_TCP = 30000;
    public static final int PHONE_UDP = 31000;
    public static final int HU_TCP = 42000;
    public static final int HU_UDP = 43000;
    private static final int CIPHER_WPA2 = 3;

    /** One frame: its type, its payload, and the port it came on (0 for SPP). */
    public static class Frame {
        public final int port;
        public final char type;
        public final byte[] payload;

        Frame(int port, char type, byte[] payload) {
            this.port = port;
            this.type = type;
            this.payload = payload;
        }

        public String text() {
            return new String(payload, StandardCharsets.ISO_8859_1);
        }

        @Override
        public String toString() {
            return (port == 0 ? "SPP" : String.valueOf(port)) + " " + type + " " + text();
        }
    }

    private final HeadUnit hu;
    private final AppHost host;
    private final String ssid;
    private final String passphrase;
    private final String bssid;
    private volatile boolean tethering = true;

    private final List<Frame> sppFrames = new ArrayList<>();
    private final List<Frame> wifiFrames = new ArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "HU-datapipe");
        t.setDaemon(true);
        return t;
    });
    private ServerSocket tcpServer;
    private ServerSocket udpServer;
    private volatile Socket fromPhoneTcp;
    private volatile Socket fromPhoneUdp;
    private volatile Socket toPhoneTcp;
    private volatile Socket toPhoneUdp;
    private final List<Socket> closedByPhone = new ArrayList<>();

    /** The HU's DataPipe on hu's link; its access point is up from now on. */
    public HeadUnitDataPipe(HeadUnit hu, AppHost host, String ssid, String passphrase, String bssid) {
        this.hu = hu;
        this.host = host;
        this.ssid = ssid;
        this.passphrase = passphrase;
        this.bssid = bssid;
        WifiShadows.up(ssid, bssid, passphrase, PHONE_ADDRESS, ADDRESS);
        hu.setRawListener(this::onSpp);
    }

    /** The HU's own internet-sharing setting; when it changes on a live link the HU tells the app (sync request). */
    public void tethering(boolean on) {
        tethering = on;
        hu.sendRaw(frame('6', on ? "1" : "0"));
    }

    /** Sets the HU's setting before the link comes up. */
    public HeadUnitDataPipe tetheringSetting(boolean on) {
        tethering = on;
        return this;
    }

    public void keepAlive(String errorCode) {
        hu.sendRaw(frame('G', errorCode));
    }

    // ------------------------------------------------------------------ SPP

    private void onSpp(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        int at = 0;
        while ((at = text.indexOf(PREAMBLE, at)) >= 0 && text.length() >= at + 19) {
            char type = text.charAt(at + 8);
            int length = Integer.parseInt(text.substring(at + 9, at + 19));
            String payload = text.substring(at + 19, Math.min(text.length(), at + 19 + length));
            Frame f = new Frame(0, type, payload.getBytes(StandardCharsets.ISO_8859_1));
            synchronized (sppFrames) {
                sppFrames.add(f);
            }
            worker.submit(() -> answer(f));
            at += 19 + length;
        }
    }

    private void answer(Frame f) {
        String payload = f.text();
        switch (f.type) {
            case '6':
                hu.sendRaw(frame('7', "000" + (tethering ? "1" : "0")));
                break;
            case '4':
                hu.sendRaw(frame('4', "000" + CIPHER_WPA2 + String.format("%02d", ssid.length()) + ssid
                        + String.format("%02d", passphrase.length()) + passphrase
                        + String.format("%02d", bssid.length()) + bssid));
                break;
            case '5':
                if (payload.startsWith("000")) {
                    String phone = payload.substring(5, 5 + Integer.parseInt(payload.substring(3, 5)));
                    openWifi(phone);
                }
                break;
            default:
                break;
        }
    }

    /** The control frames the app sent over SPP, oldest first. */
    public List<Frame> sppFrames() {
        synchronized (sppFrames) {
            return new ArrayList<>(sppFrames);
        }
    }

    /** Waits for the app's next SPP control frame of type after the first skip ones of that type. */
    public Frame spp(char type, int skip, long timeoutMs) {
        return await(() -> {
            int n = 0;
            for (Frame f : sppFrames()) {
                if (f.type == type && n++ == skip) {
                    return f;
                }
            }
            return null;
        }, timeoutMs, "SPP frame " + type + " #" + skip);
    }

    // ------------------------------------------------------------------ Wi-Fi

    private void openWifi(String phone) {
        try {
            if (tcpServer == null) {
                tcpServer = listen(HU_TCP);
                udpServer = listen(HU_UDP);
            }
            hu.sendRaw(frame('5', "000" + String.format("%02d", ADDRESS.length()) + ADDRESS));
            fromPhoneTcp = tcpServer.accept();
            fromPhoneUdp = udpServer.accept();
            read(fromPhoneTcp, HU_TCP);
            read(fromPhoneUdp, HU_UDP);
            toPhoneTcp = new Socket(phone, PHONE_TCP);
            toPhoneUdp = new Socket(phone, PHONE_UDP);
            read(toPhoneTcp, PHONE_TCP);
            read(toPhoneUdp, PHONE_UDP);
            // the conduction check: can the phone reach the internet?
            send(PHONE_TCP, '8', new byte[0]);
        } catch (IOException e) {
            throw new IllegalStateException("HU: Wi-Fi link to the phone failed", e);
        }
    }

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(ADDRESS), port));
        server.setSoTimeout(20000);
        return server;
    }

    /** Reads frames from the phone on socket; a read of -1 or a reset means the phone closed it. */
    private void read(Socket socket, int port) {
        Thread t = new Thread(() -> {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            try {
                InputStream in = socket.getInputStream();
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                    byte[] data = buffer.toByteArray();
                    int used = parse(data, port);
                    buffer.reset();
                    buffer.write(data, used, data.length - used);
                }
            } catch (IOException e) {
                // reset by the phone
            }
            synchronized (closedByPhone) {
                closedByPhone.add(socket);
            }
        }, "HU-read-" + port);
        t.setDaemon(true);
        t.start();
    }

    private int parse(byte[] data, int port) {
        int at = 0;
        while (true) {
            int start = indexOf(data, at);
            if (start < 0 || data.length < start + 19) {
                return start < 0 ? at : start;
            }
            int length = Integer.parseInt(new String(data, start + 9, 10, StandardCharsets.ISO_8859_1));
            if (data.length < start + 19 + length) {
                return start;
            }
            Frame f = new Frame(port, (char) data[start + 8], Arrays.copyOfRange(data, start + 19, start + 19 + length));
            synchronized (wifiFrames) {
                wifiFrames.add(f);
            }
            at = start + 19 + length;
        }
    }

    private static int indexOf(byte[] data, int from) {
        byte[] p = PREAMBLE.getBytes(StandardCharsets.ISO_8859_1);
        outer:
        for (int i = from; i <= data.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) {
                if (data[i + j] != p[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Sends one frame to the phone's port (30000 or 31000). */
    public void send(int phonePort, char type, byte[] payload) {
        write(phonePort, frame(type, payload));
    }

    /** Writes bytes as they are to the phone's port, e.g. part of a frame. */
    public void write(int phonePort, byte[] bytes) {
        Socket s = phonePort == PHONE_TCP ? toPhoneTcp : toPhoneUdp;
        if (s == null) {
            throw new AssertionError("HU: no Wi-Fi link to the phone's " + phonePort);
        }
        try {
            OutputStream out = s.getOutputStream();
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            throw new AssertionError("HU: writing to the phone's " + phonePort + " failed", e);
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            host.pump(20);
        }
    }

    /** The next unread frame of type that the phone sent on port (42000 or 43000), or an AssertionError. */
    public Frame reply(int port, char type, long timeoutMs) {
        return reply(port, type, "", timeoutMs);
    }

    /** The same, for a frame whose payload starts with prefix (e.g. an HTTP sequence number). */
    public Frame reply(int port, char type, String prefix, long timeoutMs) {
        return await(() -> {
            synchronized (wifiFrames) {
                for (int i = 0; i < wifiFrames.size(); i++) {
                    Frame f = wifiFrames.get(i);
                    if (f.port == port && f.type == type && f.text().startsWith(prefix)) {
                        return wifiFrames.remove(i);
                    }
                }
            }
            return null;
        }, timeoutMs, "reply " + type + " " + prefix + " on " + port);
    }

    /** The frames the phone sent on Wi-Fi that no reply(...) took yet. */
    public List<Frame> unread() {
        synchronized (wifiFrames) {
            return new ArrayList<>(wifiFrames);
        }
    }

    /** Whether the phone has closed all four Wi-Fi connections within timeoutMs. */
    public boolean closedByPhone(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            synchronized (closedByPhone) {
                if (closedByPhone.size() == 4) {
                    return true;
                }
            }
            host.pump(20);
        }
        return false;
    }

    /** Closes the HU's sockets (the unit goes off). */
    public void close() {
        for (java.io.Closeable c : new java.io.Closeable[]{fromPhoneTcp, fromPhoneUdp, toPhoneTcp, toPhoneUdp, tcpServer, udpServer}) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException ignored) {
                // closed already
            }
        }
        worker.shutdownNow();
    }

    private interface Probe<T> {
        T get();
    }

    private <T> T await(Probe<T> probe, long timeoutMs, String what) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            T t = probe.get();
            if (t != null) {
                return t;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("HU: no " + what + " within " + timeoutMs + " ms; SPP " + sppFrames() + "; Wi-Fi " + unread());
            }
            host.pump(20);
        }
    }

    // ------------------------------------------------------------------ frames

    public static byte[] frame(char type, String payload) {
        return frame(type, payload.getBytes(StandardCharsets.ISO_8859_1));
    }

    public static byte[] frame(char type, byte[] payload) {
        byte[] head = (PREAMBLE + type + String.format("%010d", payload.length)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = Arrays.copyOf(head, head.length + payload.length);
        System.arraycopy(payload, 0, all, head.length, payload.length);
        return all;
    }

    /** Joins byte arrays. */
    public static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    public static byte[] be16(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] be32(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static byte[] ipv4(String address) {
        try {
            return InetAddress.getByName(address).getAddress();
        } catch (IOException e) {
            throw new IllegalArgumentException(address, e);
        }
    }

    /**
     * An HTTP request header part ('2', part type 1): method 1 GET, 2 POST...; HTTP 1.1; no redirects; the limits the
     * HU sets (0 for none); headers as "Name:Value\r\n...".
     */
    public static byte[] httpHeader(int seq, int method, String url, String contentType, String headers,
                                    long maxFileSize, int timeoutMs, long lowSpeedLimit, int lowSpeedTime) {
        String body = String.format("%04d", seq) + "0000000000" + "1" + method + "0" + "00" + "1" + "0" + "1" + "1.1" + "0"
                + String.format("%012d", maxFileSize) + String.format("%010d", timeoutMs)
                + String.format("%012d", lowSpeedLimit) + String.format("%04d", lowSpeedTime)
                + field("") + field("HU-browser") + field(contentType) + field(headers) + field(url) + field("");
        return frame('2', body);
    }

    /** An HTTP request body part: part type 2 (a chunk, more follow) or 3 (the last or only one). */
    public static byte[] httpBody(int seq, int subNo, char partType, byte[] postField) {
        byte[] head = (String.format("%04d", seq) + String.format("%010d", subNo) + partType
                + String.format("%012d", postField.length)).getBytes(StandardCharsets.ISO_8859_1);
        return frame('2', join(head, postField));
    }

    /** Cancels request seq (a header part of type 4). */
    public static byte[] httpCancel(int seq) {
        return frame('2', String.format("%04d", seq) + "0000000000" + "4");
    }

    private static String field(String value) {
        return String.format("%04d", value.length()) + value;
    }
}
