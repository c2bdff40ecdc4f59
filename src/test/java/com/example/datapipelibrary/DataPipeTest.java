package com.example.datapipelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jp.selvedex.mbg.avh.caravassist.Activity.HomeActivity;
import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;
import standin.DnsGoogle;
import standin.EchoServer;
import standin.HeadUnit;
import standin.HeadUnitDataPipe;
import standin.HttpOrigin;
import standin.NtpServer;
import standin.StunServer;

/**
 * Internet sharing with the HU (DataPipe), from an HU login on Home: the stand-in HU's DataPipe on SPP and on its
 * Wi-Fi, the phone joining the HU's access point through the host's Wi-Fi, and stand-in servers on this machine for
 * what the HU reaches through the phone. The reachability check pings www.google.co.jp: /etc/hosts points it here
 * (.ci/run).
 */
@RunWith(RobolectricTestRunner.class)
public class DataPipeTest {

    private static final String STATUS_ACTION = "jp.selvedex.mbg.avh.caravassist.tethering.status";

    private AppHost host;
    private HeadUnit hu;
    private HeadUnitDataPipe pipe;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        AppSteps.endLink(null, hu);
        if (pipe != null) {
            pipe.close();
        }
    }

    /**
     * A registered HU that shares internet (firmware 2.8, UC) logs in from Home; the app's own sharing setting is
     * appSetting, the HU's huSetting. Returns once the phone has answered the HU's conduction check.
     */
    private HeadUnitDataPipe tethered(boolean appSetting, boolean huSetting) {
        AppSteps.registeredHu("KM951", "UC", "2.80000");
        AppSteps.allowBluetooth();
        SPHelper.getInstance().setTetheringSettingStatus(appSetting);
        host = AppSteps.startAtHome();
        hu = new HeadUnit(AppSteps.BD, "UC", "KM951", "2.80000").on(host).connect(5000);
        pipe = new HeadUnitDataPipe(hu, host, "HU-AP-1234", "hu-passphrase", "02:11:22:33:44:55").tetheringSetting(huSetting);
        assertTrue(hu.register().getBoolean("result"));
        HeadUnitDataPipe.Frame conduction = pipe.reply(HeadUnitDataPipe.HU_TCP, '8', 20000);
        assertEquals("the phone pings www.google.co.jp: /etc/hosts points it here (.ci/run)", "00011", conduction.text());
        return pipe;
    }

    private List<Integer> statusBroadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> STATUS_ACTION.equals(i.getAction()))
                .map(i -> i.getIntExtra("TETHERING_STATUS", 0))
                .collect(Collectors.toList());
    }

    private boolean statusIs(int status) {
        return host.waitFor(() -> DataPipe.getInstance().getTetheringConnectStatus() == status
                && !statusBroadcasts().isEmpty() && statusBroadcasts().get(statusBroadcasts().size() - 1) == status, 5000);
    }

    @Test
    public void setupReachesReadyAndTheUsersYesInHomesDialogConnects() {
        tethered(false, true);
        // sync "0" (the app's setting), SSID request, the phone's IP on the HU's Wi-Fi
        assertEquals("0", pipe.spp('6', 0, 1000).text());
        pipe.spp('4', 0, 1000);
        assertEquals("00009127.0.0.1", pipe.spp('5', 0, 1000).text());
        assertTrue(statusIs(DataPipe.TETHER_CON_STATUE_READY));

        HomeActivity home = host.waitForTop(HomeActivity.class, 3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.cb_checkbox)).setChecked(true);
        dialog.findViewById(R.id.btn_ok).performClick();

        assertTrue(statusIs(DataPipe.TETHER_CON_STATUE_CONNECTED));
        assertTrue(SPHelper.getInstance().getTetheringSettingStatus());
        assertEquals("1", pipe.spp('6', 1, 3000).text());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(6));
        assertTrue(host.waitFor(() -> home.getString(R.string.hu_connect_state_tethering).equals(
                ((TextView) home.findViewById(R.id.tv_hu_connect_state)).getText().toString()), 3000));
    }

    @Test
    public void theSettingOffReturnsAConnectedUnitToReady() {
        tethered(true, true);
        assertTrue(statusIs(DataPipe.TETHER_CON_STATUE_CONNECTED));
        // the HU turns its sharing off: ready, and Home asks the user (the box shows the app's setting)
        pipe.tethering(false);
        assertTrue(statusIs(DataPipe.TETHER_CON_STATUE_READY));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        CheckBox use = dialog.findViewById(R.id.cb_checkbox);
        assertTrue(use.isChecked());
        // the HU turns it on again: connected
        pipe.tethering(true);
        assertTrue(statusIs(DataPipe.TETHER_CON_STATUE_CONNECTED));
        // the user answers "no"
        use.setChecked(false);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(statusIs(DataPipe.TETHER_CON_STATUE_READY));
        assertEquals("0", pipe.spp('6', 1, 3000).text());
        assertFalse(SPHelper.getInstance().getTetheringSettingStatus());
    }

    @Test
    public void theAppsJsonTravelsInTypeZeroFramesBothWays() {
        tethered(true, true);
        assertTrue(statusIs(DataPipe.TETHER_CON_STATUE_CONNECTED));
        hu.framedJson(true);
        Map<String, JSONObject> replies = hu.pullSettings();
        assertEquals(new ArrayList<>(replies.keySet()).stream().map(k -> k.split(" ")[0]).collect(Collectors.toList()),
                hu.framedCommands());
    }

    /** Header, then body frames until the last (type 3): {status, content type, body, error code of the last}. */
    private String[] httpAnswer(int seq) {
        String prefix = String.format("%04d", seq);
        String header = pipe.reply(HeadUnitDataPipe.HU_TCP, '3', prefix, 10000).text();
        assertEquals("0000000000", header.substring(4, 14));
        String error = header.substring(14, 17);
        assertEquals('1', header.charAt(17));
        int headerLength = Integer.parseInt(header.substring(18, 24));
        int at = 24 + headerLength;
        String status = header.substring(at, at + 3);
        int typeLength = Integer.parseInt(header.substring(at + 13, at + 17));
        String contentType = header.substring(at + 17, at + 17 + typeLength);
        StringBuilder body = new StringBuilder();
        String part;
        do {
            part = pipe.reply(HeadUnitDataPipe.HU_TCP, '3', prefix, 10000).text();
            body.append(part.substring(28, 28 + Integer.parseInt(part.substring(18, 28))));
        } while (part.charAt(17) == '2');
        return new String[]{status + " " + error, contentType, body.toString(), part.substring(14, 17)};
    }

    @Test
    public void theHusHttpRequestsGoThroughOkHttpInParts() {
        tethered(true, true);
        assertTrue(statusIs(DataPipe.TETHER_CON_STATUE_CONNECTED));
        HttpOrigin origin = new HttpOrigin();
        // a POST whose body comes in two parts: the phone streams it
        pipe.write(HeadUnitDataPipe.PHONE_TCP, HeadUnitDataPipe.httpHeader(1, 2, origin.url("/echo"), "application/x-www-form-urlencoded", "", 0, 0, 0, 0));
        pipe.write(HeadUnitDataPipe.PHONE_TCP, HeadUnitDataPipe.httpBody(1, 1, '2', "hello ".getBytes()));
        pipe.write(HeadUnitDataPipe.PHONE_TCP, HeadUnitDataPipe.httpBody(1, 2, '3', "world".getBytes()));
        String[] post = httpAnswer(1);
        assertEquals("200 000", post[0]);
        assertEquals("application/x-www-form-urlencoded", post[1]);
        assertEquals("POST HU-browser hello world", post[2]);
        assertEquals("000", post[3]);
        // a GET of 250 000 bytes comes back in slices of at most 100 KiB
        pipe.write(HeadUnitDataPipe.PHONE_TCP, HeadUnitDataPipe.join(
                HeadUnitDataPipe.httpHeader(2, 1, origin.url("/bytes?n=250000"), "", "", 0, 0, 0, 0),
                HeadUnitDataPipe.httpBody(2, 0, '3', new byte[0])));
        String[] get = httpAnswer(2);
        assertEquals("200 000", get[0]);
        assertEquals(250000, get[2].length());
        origin.stop();
    }

    @Test
    public void httpErrorsReachTheHuWithTheirCodes() {
        tethered(true, true);
        assertTrue(statusIs(DataPipe.TETHER_CON_STATUE_CONNECTED));
        HttpOrigin origin = new HttpOrigin();
        // timeout 500 ms on a server that answers after 3 s; at most 100 bytes of 1000; at least 1000 bytes/s over 1 s
        pipe.write(HeadUnitDataPipe.PHONE_TCP, HeadUnitDataPipe.join(
                HeadUnitDataPipe.httpHeader(11, 1, origin.url("/wait?ms=3000"), "", "", 0, 500, 0, 0),
                HeadUnitDataPipe.httpBody(11, 0, '3', new byte[0]),
                HeadUnitDataPipe.httpHeader(12, 1, origin.url("/bytes?n=1000"), "", "", 100, 0, 0, 0),
                HeadUnitDataPipe.httpBody(12, 0, '3', new byte[0]),
                HeadUnitDataPipe.httpHeader(13, 1, origin.url("/slow?n=40&every=100"), "", "", 0, 0, 1000, 1),
                HeadUnitDataPipe.httpBody(13, 0, '3', new byte[0])));
        assertEquals("000 001", httpAnswer(11)[0]);
        String[] tooLarge = httpAnswer(12);
        assertEquals("200 000", tooLarge[0]);
        assertEquals("", tooLarge[2]);
        assertEquals("002", tooLarge[3]);
        String[] slow = httpAnswer(13);
        assertEquals("200 000", slow[0]);
        assertTrue(slow[2].length() < 40);
        assertEquals("006", slow[3]);
        origin.stop();
    }

    @Test
    public void theHuCancelsADownload() {
        tethered(true, true);
        assertTrue(statusIs(DataPipe.TETHER_CON_STATUE_CONNECTED));
        HttpOrigin origin = new HttpOrigin();
        pipe.write(HeadUnitDataPipe.PHONE_TCP, HeadUnitDataPipe.join(
                HeadUnitDataPipe.httpHeader(21, 1, origin.url("/slow?n=30&every=100"), "", "", 0, 0, 0, 0),
                HeadUnitDataPipe.httpBody(21, 0, '3', new byte[0])));
        pipe.reply(HeadUnitDataPipe.HU_TCP, '3', "0021", 5000);
        pipe.reply(HeadUnitDataPipe.HU_TCP, '3', "0021", 5000);
        // cancel: a header part of type 4 and the body part that goes with it
        pipe.write(HeadUnitDataPipe.PHONE_TCP, HeadUnitDataPipe.join(HeadUnitDataPipe.httpCancel(21),
                HeadUnitDataPipe.httpBody(21, 0, '3', new byte[0])));
        assertTrue(host.waitFor(() -> origin.abandoned() == 1, 3000));
        host.pump(500);
        assertTrue(pipe.unread().stream().noneMatch(f -> f.text().startsWith("0021") && f.text().charAt(17) == '3'));
        origin.stop();
    }

    private static byte[] dnsQuery(int transactionId, String host) {
        return HeadUnitDataPipe.frame('9', HeadUnitDataPipe.join(HeadUnitDataPipe.be16(transactionId),
                String.format("%04d", host.length()).getBytes(), host.getBytes(), HeadUnitDataPipe.be16(1), HeadUnitDataPipe.be16(1)));
    }

    @Test
    public void dnsFromTheSystemResolverThenFromDnsGoogle() {
        tethered(true, true);
        assertTrue(statusIs(DataPipe.TETHER_CON_STATUE_CONNECTED));
        new DnsGoogle().a("relay.example", "127.0.0.3");
        byte[] first = dnsQuery(0x0102, "www.example.org");
        byte[] second = dnsQuery(0x0304, "relay.example");
        // the second query's preamble is cut between two reads
        pipe.write(HeadUnitDataPipe.PHONE_UDP, HeadUnitDataPipe.join(first, Arrays.copyOf(second, 4)));
        host.pump(300);
        pipe.write(HeadUnitDataPipe.PHONE_UDP, Arrays.copyOfRange(second, 4, second.length));
        byte[] hosts = pipe.reply(HeadUnitDataPipe.HU_UDP, '9', "\u0001\u0002", 5000).payload;
        assertArrayEquals(HeadUnitDataPipe.join(HeadUnitDataPipe.be16(0x0102), "000".getBytes(),
                HeadUnitDataPipe.be16(1), HeadUnitDataPipe.ipv4("127.0.0.1")), hosts);
        byte[] doh = pipe.reply(HeadUnitDataPipe.HU_UDP, '9', "\u0003\u0004", 10000).payload;
        assertArrayEquals(HeadUnitDataPipe.join(HeadUnitDataPipe.be16(0x0304), "000".getBytes(),
                HeadUnitDataPipe.be16(1), HeadUnitDataPipe.ipv4("127.0.0.3")), doh);
    }

    /** err + source port + destination IP and port + size + data: the header of 'J' and 'C'. */
    private static byte[] relayed(int sourcePort, int destPort, byte[] data) {
        return HeadUnitDataPipe.join("000".getBytes(), HeadUnitDataPipe.be16(sourcePort), HeadUnitDataPipe.ipv4("127.0.0.1"),
                HeadUnitDataPipe.be16(destPort), HeadUnitDataPipe.be32(data.length), data);
    }

    @Test
    public void tcpAndTlsRelaysCarryTheHusConnections() {
        tethered(true, true);
        assertTrue(statusIs(DataPipe.TETHER_CON_STATUE_CONNECTED));
        EchoServer tcp = EchoServer.tcp();
        EchoServer tls = EchoServer.tls();
        pipe.send(HeadUnitDataPipe.PHONE_TCP, 'J', relayed(5555, tcp.port(), "over tcp".getBytes()));
        assertArrayEquals(relayed(5555, tcp.port(), "over tcp".getBytes()),
                pipe.reply(HeadUnitDataPipe.HU_TCP, 'J', 5000).payload);

        byte[] sockDisc = {7, 0, 0, 0};
        pipe.send(HeadUnitDataPipe.PHONE_TCP, 'H', HeadUnitDataPipe.join("000".getBytes(), sockDisc, "0009localhost".getBytes(),
                HeadUnitDataPipe.be16(tls.port()), HeadUnitDataPipe.be32(8), "over tls".getBytes()));
        assertArrayEquals(HeadUnitDataPipe.join("000".getBytes(), sockDisc, HeadUnitDataPipe.be32(8), "over tls".getBytes()),
                pipe.reply(HeadUnitDataPipe.HU_TCP, 'H', 10000).payload);
        tcp.stop();
        tls.stop();
    }

    @Test
    public void stunAndNtpRelaysAnswerOnTheUdpChannel() {
        tethered(true, true);
        assertTrue(statusIs(DataPipe.TETHER_CON_STATUE_CONNECTED));
        StunServer stun = new StunServer();
        NtpServer ntp = new NtpServer();
        byte[] binding = ByteBuffer.allocate(20).putShort((short) 1).putShort((short) 0)
                .putInt(StunServer.MAGIC_COOKIE).put("transaction1".getBytes()).array();
        pipe.send(HeadUnitDataPipe.PHONE_UDP, 'C', relayed(6000, stun.port(), binding));
        byte[] d = pipe.reply(HeadUnitDataPipe.HU_UDP, 'D', 5000).payload;
        assertArrayEquals(Arrays.copyOf(relayed(6000, stun.port(), new byte[32]), 15), Arrays.copyOf(d, 15));
        ByteBuffer response = ByteBuffer.wrap(d, 15, 32);
        assertEquals(0x0101, response.getShort(15));
        assertEquals("transaction1", new String(d, 23, 12));
        // XOR-MAPPED-ADDRESS: the phone's address
        assertEquals(0x7f000001, response.getInt(15 + 28) ^ StunServer.MAGIC_COOKIE);

        byte[] request = new byte[48];
        request[0] = 0x23;
        System.arraycopy(HeadUnitDataPipe.be32(0x12345678), 0, request, 40, 4);
        byte[] sockDisc = HeadUnitDataPipe.be32(9);
        pipe.send(HeadUnitDataPipe.PHONE_UDP, 'I', HeadUnitDataPipe.join(sockDisc, HeadUnitDataPipe.be16(123),
                HeadUnitDataPipe.ipv4("127.0.0.1"), HeadUnitDataPipe.be16(ntp.port()), HeadUnitDataPipe.be32(48), request));
        byte[] i = pipe.reply(HeadUnitDataPipe.HU_UDP, 'I', 5000).payload;
        assertArrayEquals(HeadUnitDataPipe.join("000".getBytes(), sockDisc, HeadUnitDataPipe.be16(123), HeadUnitDataPipe.be32(48)),
                Arrays.copyOf(i, 13));
        assertEquals(4, i[13] & 0x7);
        assertEquals(0x12345678, NtpServer.seconds(i, 13 + 24));
        stun.stop();
        ntp.stop();
    }

    @Test
    public void theSppLinksEndClosesTheSocketsAndRelays() {
        tethered(true, true);
        assertTrue(statusIs(DataPipe.TETHER_CON_STATUE_CONNECTED));
        EchoServer tcp = EchoServer.tcp();
        pipe.send(HeadUnitDataPipe.PHONE_TCP, 'J', relayed(5555, tcp.port(), "x".getBytes()));
        pipe.reply(HeadUnitDataPipe.HU_TCP, 'J', 5000);
        assertEquals(1, tcp.open());

        hu.disconnect();
        assertTrue(statusIs(DataPipe.TETHER_CON_STATUE_NOTCONNECTED));
        assertTrue(pipe.closedByPhone(5000));
        assertTrue(host.waitFor(() -> tcp.open() == 0, 3000));
        try (Socket s = new Socket("127.0.0.1", HeadUnitDataPipe.PHONE_TCP)) {
            fail("the phone still listens on 30000");
        } catch (IOException refused) {
            // closed
        }
        tcp.stop();
    }
}
