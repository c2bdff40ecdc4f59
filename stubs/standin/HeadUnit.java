package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.zip.CRC32;

/**
 * Stand-in for the car AV head unit (HU) at the other end of the app's Bluetooth SPP link. Like the real unit it is
 * the RFCOMM client: it connects to the server record the app listens on (SPP UUID, through Robolectric's Bluetooth
 * shadows and SppBluetoothShadows), and it speaks the app's protocol from its own data (BD address, destination,
 * model number, display and background-picture info, firmware version, home layout, bookmarks): UTF-8 JSON, each
 * message ended by one 0x00, in the command sequences 1 (registration/login), 2 (it pulls the phone's settings) and
 * 3 (it pushes its home layout). It reads and checks what the app answers. Frames that are not JSON (DataPipe's
 * ABABCACA frames) are handed to a raw hook; type-0 frames (JSON carried by DataPipe) are read as JSON.
 * The test thread waits for the HU; while it waits the phone runs (AppHost.pump, or the main looper).
 */
public class HeadUnit {

    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String DATAPIPE_JSON = "ABABCACA0";

    // the HU's own data
    private final String bdAddress;
    private final String destination;
    private final String modelNumber;
    private String firmwareVersion;
    private String protocolVersion = "1.0";
    private final JSONObject displayInfo = new JSONObject(true);
    private final JSONObject bgpHome = new JSONObject(true);
    private final JSONObject bgpAv = new JSONObject(true);
    private String iconAreaPosition = "lower";
    private List<Integer> iconIds = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6));
    private JSONArray widgets = JSONArray.parseArray("[{\"id\":1,\"grid_location_x\":0,\"grid_location_y\":0,\"grid_size_x\":2,\"grid_size_y\":2}]");
    // bookmarks the HU holds: title, url, icon (PNG bytes or null)
    private final List<Object[]> bookmarks = new ArrayList<>();

    // the link
    private AppHost host;
    private Socket link;
    private final List<JSONObject> inbox = new ArrayList<>();
    private final List<byte[]> rawInbox = new ArrayList<>();
    private volatile Consumer<byte[]> rawListener;
    // while internet sharing is up, JSON goes in DataPipe type-0 frames: the HU's, and the commands the app sent so
    private volatile boolean framedJson;
    private final List<String> framedCommands = new ArrayList<>();

    private static class Socket {
        SppBluetoothShadows.Socket shadow;
        OutputStream out;
        InputStream in;
        ExecutorService writer;
        Thread reader;
        volatile boolean open = true;
    }

    /**
     * An HU with its identity; display and background pictures default to the model's screen (WVGA 800x480 for
     * KM836/KM837/KM975, else HD 1280x720, all 16:9).
     */
    public HeadUnit(String bdAddress, String destination, String modelNumber, String firmwareVersion) {
        this.bdAddress = bdAddress;
        this.destination = destination;
        this.modelNumber = modelNumber;
        this.firmwareVersion = firmwareVersion;
        boolean wvga = Arrays.asList("KM836", "KM837", "KM975").contains(modelNumber);
        display(wvga ? 800 : 1280, wvga ? 480 : 720, 16, 9);
        bgp("HOME", 16, 9);
        bgp("AV", 16, 9);
    }

    /** Lets the phone run through host while the HU waits (activities, services, looper); without it the main looper runs. */
    public HeadUnit on(AppHost host) {
        this.host = host;
        return this;
    }

    public HeadUnit display(int pixelX, int pixelY, int aspectX, int aspectY) {
        displayInfo.put("pixel_x", pixelX);
        displayInfo.put("pixel_y", pixelY);
        displayInfo.put("aspect_ratio_x", aspectX);
        displayInfo.put("aspect_ratio_y", aspectY);
        return this;
    }

    /** type is "HOME" or "AV". */
    public HeadUnit bgp(String type, int aspectX, int aspectY) {
        JSONObject bgp = "HOME".equals(type) ? bgpHome : bgpAv;
        bgp.put("type", type);
        bgp.put("aspect_ratio_x", aspectX);
        bgp.put("aspect_ratio_y", aspectY);
        return this;
    }

    public HeadUnit firmware(String version) {
        this.firmwareVersion = version;
        return this;
    }

    /** The home layout this HU shows (pushed in sequence 3): iconAreaPosition "upper"/"lower", icon ids, widgets. */
    public HeadUnit homeLayout(String iconAreaPosition, List<Integer> iconIds, JSONArray widgets) {
        this.iconAreaPosition = iconAreaPosition;
        this.iconIds = new ArrayList<>(iconIds);
        this.widgets = widgets;
        return this;
    }

    /** A bookmark the HU already holds; icon is the PNG it got earlier, or null. */
    public HeadUnit bookmark(String title, String url, byte[] icon) {
        bookmarks.add(new Object[]{title, url, icon});
        return this;
    }

    /** The bookmarks the HU holds now, as {title, url, icon PNG bytes or null}. */
    public List<Object[]> bookmarks() {
        return bookmarks;
    }

    public String bdAddress() {
        return bdAddress;
    }

    // ------------------------------------------------------------------ link

    /**
     * Connects to the SPP server the app listens on (waiting up to timeoutMs for it), and waits for the app's
     * open_android.
     */
    public HeadUnit connect(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        BluetoothServerSocket server = null;
        while (System.currentTimeMillis() < end) {
            server = SppBluetoothShadows.Adapter.newestServer(SPP_UUID);
            if (server != null && !isClosed(server)) {
                break;
            }
            server = null;
            runPhone(20);
        }
        if (server == null) {
            throw new AssertionError("HU: the app is not listening on SPP " + SPP_UUID);
        }
        String address = BluetoothAdapter.checkBluetoothAddress(bdAddress) ? bdAddress : "00:00:00:00:00:00";
        BluetoothSocket socket = ((ShadowBluetoothServerSocket) Shadow.extract(server))
                .deviceConnected(ShadowBluetoothDevice.newInstance(address));
        Socket s = new Socket();
        s.shadow = Shadow.extract(socket);
        s.out = s.shadow.getInputStreamFeeder();
        s.in = s.shadow.getOutputStreamSink();
        s.writer = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "HU-writer");
            t.setDaemon(true);
            return t;
        });
        s.reader = new Thread(() -> readLoop(s), "HU-reader");
        s.reader.setDaemon(true);
        synchronized (inbox) {
            inbox.clear();
            rawInbox.clear();
        }
        link = s;
        s.reader.start();
        expect("open_android", Math.max(1000, end - System.currentTimeMillis()));
        return this;
    }

    /** True while the HU's link is up (neither end has closed it). */
    public boolean isConnected() {
        return link != null && link.open && !link.shadow.isClosed();
    }

    /** Drops the link from the HU's side, as switching the unit off does: the app's next read fails. */
    public void disconnect() {
        Socket s = link;
        if (s == null) {
            return;
        }
        s.open = false;
        try {
            s.out.close();
        } catch (IOException ignored) {
            // already closed
        }
        s.writer.shutdown();
        runPhone(100);
    }

    /** Sends one message (a JSONObject/Map, or a JSON string), ended by 0x00, and lets the phone run a moment. */
    public void send(Object json) {
        String text = json instanceof String ? (String) json : JSON.toJSONString(json);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        sendRaw(framedJson ? (DATAPIPE_JSON + String.format("%010d", bytes.length) + text).getBytes(StandardCharsets.UTF_8) : bytes);
    }

    /** From now on the HU sends its JSON in DataPipe type-0 frames (internet sharing is up), or plain again. */
    public HeadUnit framedJson(boolean framed) {
        framedJson = framed;
        return this;
    }

    /** The commands of the app's messages that came in DataPipe type-0 frames, oldest first. */
    public List<String> framedCommands() {
        synchronized (inbox) {
            return new ArrayList<>(framedCommands);
        }
    }

    /** Sends a payload that is not JSON (a DataPipe frame) as one SPP message: the bytes and one 0x00. */
    public void sendRaw(byte[] payload) {
        Socket s = requireLink();
        byte[] frame = Arrays.copyOf(payload, payload.length + 1);
        try {
            s.writer.submit(() -> {
                s.out.write(frame);
                s.out.flush();
                return null;
            }).get();
        } catch (Exception e) {
            throw new AssertionError("HU: the link is down, cannot send " + new String(payload, StandardCharsets.UTF_8), e);
        }
        runPhone(60);
    }

    /** Non-JSON frames from the app go to listener (on the HU's reader thread) instead of the raw inbox. */
    public void setRawListener(Consumer<byte[]> listener) {
        rawListener = listener;
    }

    /** The next non-JSON frame the app sent (without its 0x00), or null after timeoutMs. */
    public byte[] nextRaw(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            synchronized (inbox) {
                if (!rawInbox.isEmpty()) {
                    return rawInbox.remove(0);
                }
            }
            runPhone(10);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** The app's next message with this command (messages with other commands stay for later); fails after timeoutMs. */
    public JSONObject expect(String command, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            synchronized (inbox) {
                for (int i = 0; i < inbox.size(); i++) {
                    if (command.equals(inbox.get(i).getString("command"))) {
                        return inbox.remove(i);
                    }
                }
            }
            runPhone(10);
        } while (System.currentTimeMillis() < end);
        synchronized (inbox) {
            throw new AssertionError("HU: no " + command + " from the app within " + timeoutMs + " ms; got " + inbox);
        }
    }

    /** The app's next message whatever its command, or null if none comes within timeoutMs. */
    public JSONObject poll(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            synchronized (inbox) {
                if (!inbox.isEmpty()) {
                    return inbox.remove(0);
                }
            }
            runPhone(10);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    // ------------------------------------------------------------------ sequences

    /**
     * Sequence 1 (registration / login): init_start, protocol version, the HU's info, its firmware version, init_finish.
     * Returns the app's init_finish_reply (result false with a reason when the app refused the HU), or null when the
     * app stopped the link (close_android, which stays in the inbox) before that reply reached the HU.
     */
    public JSONObject register() {
        send(cmd("init_start"));
        answer("init_start_reply");
        JSONObject verify = answer("init_protocol_version_verify_request");
        check(protocolVersion.equals(verify.getString("version")), "protocol version " + verify.getString("version"));
        JSONObject verifyReply = cmd("init_protocol_version_verify_reply");
        verifyReply.put("version", protocolVersion);
        send(verifyReply);

        answer("init_head_unit_info_request");
        JSONObject info = cmd("init_head_unit_info_reply");
        info.put("bd_address", bdAddress);
        info.put("destination", destination);
        info.put("model_number", modelNumber);
        info.put("display_info", displayInfo);
        JSONArray bgpInfo = new JSONArray();
        bgpInfo.add(bgpHome);
        bgpInfo.add(bgpAv);
        info.put("bgp_info", bgpInfo);
        send(info);

        answer("init_firmware_version_request");
        JSONObject firmware = cmd("init_firmware_version_reply");
        firmware.put("firmware_version", firmwareVersion);
        send(firmware);

        send(cmd("init_finish"));
        JSONObject finish = finishReply();
        if (finish == null) {
            return null;
        }
        check(finish.getBoolean("result") != null, "init_finish_reply without result: " + finish);
        check(finish.getBooleanValue("result") || finish.getString("reason") != null, "init_finish_reply false without reason: " + finish);
        return finish;
    }

    /**
     * Sequence 2 (the HU pulls the phone's settings): start, home menu, background HOME and AV, bookmarks (with the HU's
     * own list; it keeps what the app sends), sports, notification, finish. Returns the app's replies by command; the
     * background replies under "data_background_picture_reply HOME" and "data_background_picture_reply AV".
     */
    public Map<String, JSONObject> pullSettings() {
        Map<String, JSONObject> replies = new LinkedHashMap<>();
        send(cmd("data_smart_phone_setting_start"));
        replies.put("data_smart_phone_setting_start_reply", answer("data_smart_phone_setting_start_reply"));

        send(cmd("data_home_menu_customize_request"));
        JSONObject menu = answer("data_home_menu_customize_reply");
        check(menu.containsKey("icon_id") && menu.containsKey("widget"), "home menu reply without icon_id/widget: " + menu);
        replies.put("data_home_menu_customize_reply", menu);

        for (String type : new String[]{"HOME", "AV"}) {
            JSONObject request = cmd("data_background_picture_request");
            request.put("type", type);
            send(request);
            JSONObject bgp = answer("data_background_picture_reply");
            check(type.equals(bgp.getString("type")), "background reply for " + bgp.getString("type") + ", asked " + type);
            if ("Custom".equals(bgp.getString("param"))) {
                byte[] jpeg = Base64.getMimeDecoder().decode(bgp.getString("binary"));
                check(jpeg.length > 2 && (jpeg[0] & 0xFF) == 0xFF && (jpeg[1] & 0xFF) == 0xD8, "custom background is not a JPEG");
            }
            replies.put("data_background_picture_reply " + type, bgp);
        }

        JSONObject bookmarkRequest = cmd("data_bookmark_list_request");
        JSONArray list = new JSONArray();
        for (Object[] b : bookmarks) {
            JSONObject item = new JSONObject(true);
            item.put("title", b[0]);
            item.put("url", b[1]);
            item.put("icon_check_sum", b[2] == null ? "" : crc32((byte[]) b[2]));
            list.add(item);
        }
        bookmarkRequest.put("bookmark", list);
        send(bookmarkRequest);
        JSONObject bookmarkReply = answer("data_bookmark_list_reply");
        if (!"no_need".equals(bookmarkReply.getString("reason"))) {
            JSONArray got = bookmarkReply.getJSONArray("bookmark");
            check(got != null, "bookmark reply with neither no_need nor a list: " + bookmarkReply);
            bookmarks.clear();
            for (int i = 0; i < got.size(); i++) {
                JSONObject b = got.getJSONObject(i);
                check(b.getString("url") != null && b.getString("title") != null, "bookmark without url/title: " + b);
                String icon = b.getString("icon");
                bookmarks.add(new Object[]{b.getString("title"), b.getString("url"),
                        icon == null || icon.isEmpty() ? null : Base64.getMimeDecoder().decode(icon)});
            }
        }
        replies.put("data_bookmark_list_reply", bookmarkReply);

        send(cmd("data_sports_setting_request"));
        JSONObject sports = answer("data_sports_setting_reply");
        check(sports.containsKey("teams"), "sports reply without teams: " + sports);
        replies.put("data_sports_setting_reply", sports);

        send(cmd("data_notification_setting_request"));
        JSONObject notification = answer("data_notification_setting_reply");
        for (String key : new String[]{"beep", "notification_smartphone", "notification_sports"}) {
            check(notification.get(key) instanceof Boolean, "notification reply without " + key + ": " + notification);
        }
        replies.put("data_notification_setting_reply", notification);

        send(cmd("data_smart_phone_setting_finish"));
        replies.put("data_smart_phone_setting_finish_reply", answer("data_smart_phone_setting_finish_reply"));
        return replies;
    }

    /**
     * Sequence 3 (the HU pushes its home layout): start, the app asks for the layout, the HU sends it, finish.
     * Returns the app's data_head_unit_setting_finish_reply.
     */
    public JSONObject pushLayout() {
        send(cmd("data_head_unit_setting_start"));
        answer("data_head_unit_setting_start_reply");
        answer("data_home_menu_customize_request");
        JSONObject layout = cmd("data_home_menu_customize_reply");
        layout.put("icon_area_position", iconAreaPosition);
        layout.put("icon_id", iconIds);
        layout.put("widget", widgets);
        send(layout);
        send(cmd("data_head_unit_setting_finish"));
        return answer("data_head_unit_setting_finish_reply");
    }

    // ------------------------------------------------------------------ inside

    private static JSONObject cmd(String command) {
        JSONObject json = new JSONObject(true);
        json.put("command", command);
        json.put("result", true);
        return json;
    }

    /** init_finish_reply, or null when the app stops the link (close_android) before its reply comes. */
    private JSONObject finishReply() {
        long end = System.currentTimeMillis() + 5000;
        do {
            synchronized (inbox) {
                for (int i = 0; i < inbox.size(); i++) {
                    String c = inbox.get(i).getString("command");
                    if ("init_finish_reply".equals(c)) {
                        return inbox.remove(i);
                    }
                    if ("close_android".equals(c)) {
                        return null;
                    }
                }
            }
            runPhone(10);
        } while (System.currentTimeMillis() < end);
        return expect("init_finish_reply", 0);
    }

    /** The reply the HU waits for in a sequence: a common_error or result false instead fails. */
    private JSONObject answer(String command) {
        long end = System.currentTimeMillis() + 5000;
        do {
            synchronized (inbox) {
                for (int i = 0; i < inbox.size(); i++) {
                    String c = inbox.get(i).getString("command");
                    if ("common_error".equals(c)) {
                        throw new AssertionError("HU: waiting for " + command + ", the app sent " + inbox.get(i));
                    }
                    if (command.equals(c)) {
                        JSONObject reply = inbox.remove(i);
                        check(!Boolean.FALSE.equals(reply.getBoolean("result")), "result false: " + reply);
                        return reply;
                    }
                }
            }
            runPhone(10);
        } while (System.currentTimeMillis() < end);
        return expect(command, 0);
    }

    private static void check(boolean ok, String what) {
        if (!ok) {
            throw new AssertionError("HU: " + what);
        }
    }

    private static String crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return Long.toHexString(crc.getValue());
    }

    private Socket requireLink() {
        if (!isConnected()) {
            throw new AssertionError("HU: not connected");
        }
        return link;
    }

    /** Reads what the app writes, cut at each 0x00; polls so that the app's short-lived writer threads do not matter. */
    private void readLoop(Socket s) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            while (s.open) {
                int available = s.in.available();
                if (available <= 0) {
                    if (s.shadow.isClosed()) {
                        break;
                    }
                    Thread.sleep(5);
                    continue;
                }
                int n = s.in.read(buf, 0, Math.min(available, buf.length));
                // room again: wake the app's writer, which waits up to 1 s per 1 KB pipe buffer otherwise
                synchronized (s.in) {
                    s.in.notifyAll();
                }
                for (int i = 0; i < n; i++) {
                    if (buf[i] == 0) {
                        deliver(frame.toByteArray());
                        frame.reset();
                    } else {
                        frame.write(buf[i]);
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // the link is gone
        }
        s.open = false;
    }

    private void deliver(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.UTF_8);
        boolean framed = text.startsWith(DATAPIPE_JSON) && text.length() >= DATAPIPE_JSON.length() + 10;
        if (framed) {
            text = text.substring(DATAPIPE_JSON.length() + 10);
        }
        JSONObject json = null;
        try {
            Object parsed = JSON.parse(text);
            if (parsed instanceof JSONObject) {
                json = (JSONObject) parsed;
            }
        } catch (RuntimeException notJson) {
            // a DataPipe frame
        }
        Consumer<byte[]> listener = rawListener;
        synchronized (inbox) {
            if (json != null) {
                inbox.add(json);
                if (framed) {
                    framedCommands.add(json.getString("command"));
                }
                return;
            }
            if (listener == null) {
                rawInbox.add(bytes);
                return;
            }
        }
        listener.accept(bytes);
    }

    /** Lets the phone run for about ms while the HU waits on the test thread. */
    private void runPhone(long ms) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // an HU thread (e.g. the raw listener answering): the phone runs on its own meanwhile
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        if (host != null) {
            host.pump(ms);
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean isClosed(BluetoothServerSocket server) {
        try {
            Field closed = ShadowBluetoothServerSocket.class.getDeclaredField("closed");
            closed.setAccessible(true);
            return closed.getBoolean(Shadow.extract(server));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
