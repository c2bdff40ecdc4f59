/*
 * Builds frames with StringUtils as the head unit would send them and feeds them to
 * SPPDataManager.setReceByteData as whole, split or joined pieces. The manager keeps bytes across
 * calls until a frame is complete and parses every complete frame in what it holds. Each kind of
 * frame it receives sets a bit in getDataType, next to the values it parsed. getInstance returns a
 * shared manager, so setUp calls initData before each test.
 */
package com.example.datapipelibrary.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.datapipelibrary.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.HeadUnitDataPipe;

/** Frames built by StringUtils, read back by SPPDataManager as the HU's side would send them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SPPDataManagerTest {

    private final SPPDataManager manager = SPPDataManager.getInstance();

    @Before
    public void setUp() {
        manager.initData();
    }

    @Test
    public void ipFrameSplitOverTwoReadsIsJoined() {
        byte[] frame = StringUtils.changeToIpFormat("192.168.193.20", "000");
        // The first 15 bytes are not a whole IP frame, so the IP bit must stay clear until the
        // rest arrives in the next call.
        manager.setReceByteData(Arrays.copyOfRange(frame, 0, 15));
        assertEquals(0, manager.getDataType() & SPPDataManager.REQUEST_IP_STATE);
        manager.setReceByteData(Arrays.copyOfRange(frame, 15, frame.length));
        assertTrue((manager.getDataType() & SPPDataManager.REQUEST_IP_STATE) != 0);
        assertEquals("192.168.193.20", manager.getWifiIPAddress());
    }

    @Test
    public void joinedFramesAreEachParsed() {
        byte[] json = "{\"command\":\"init_start\"}".getBytes();
        byte[] joined = StringUtils.byteMergerAll(StringUtils.changeToSyncResFormat(true),
                StringUtils.dataToFormatChange(json, StringUtils.TYPE_REQUEST_CARAVASSIST));
        // A sync response and a JSON request arrive in one read, and both are parsed: the
        // tethering status, the sync bit and the JSON payload are all set.
        manager.setReceByteData(joined);
        assertTrue(manager.getHuTetheringStatus());
        assertTrue((manager.getDataType() & SPPDataManager.RESPONSE_SET_SYNC_STATE) != 0);
        assertArrayEquals(json, manager.getCarAVAssistData());
    }

    @Test
    public void ssidFrameWithErrorCodeKeepsNoCredentials() {
        // The payload starts with a four-digit cipher type, where 0003 reads back as 3. Three
        // fields follow, each led by a two-digit length: 6 for HU-Net, 8 for password and 17 for
        // the BSSID.
        String ok = "0003" + "06HU-Net" + "08password" + "17aa:bb:cc:dd:ee:ff";
        manager.setReceByteData(StringUtils.dataToFormatChange(ok.getBytes(), StringUtils.TYPE_REQUEST_SSID_PW));
        assertEquals("HU-Net", manager.getWifiSsid());
        assertEquals("password", manager.getWifiPW());
        assertEquals("aa:bb:cc:dd:ee:ff", manager.getWifiBssid());
        assertEquals(3, manager.getWifiCipherType());

        manager.initData();
        // A payload of only three digits is taken as an error code. The SSID bit stays clear, and
        // the SSID stays empty as initData left it.
        manager.setReceByteData(StringUtils.dataToFormatChange("010".getBytes(), StringUtils.TYPE_REQUEST_SSID_PW));
        assertEquals("010", manager.getComErrorCode());
        assertEquals(0, manager.getDataType() & SPPDataManager.REQUEST_SSID_PW_STATE);
        assertEquals("", manager.getWifiSsid());
    }

    @Test
    public void aNetworkNameInJapaneseCutInsideThePreambleComesThroughWhole() {
        // The length 04 counts the four characters of the name, though in UTF-8 they take twelve
        // bytes.
        String ok = "0003" + "04\u30ab\u30fc\u30ca\u30d3" + "08password" + "17aa:bb:cc:dd:ee:ff";
        byte[] frame = StringUtils.dataToFormatChange(ok.getBytes(StandardCharsets.UTF_8), StringUtils.TYPE_REQUEST_SSID_PW);
        // A sync response plus the first five bytes of the next frame arrive in one read, so the
        // manager must keep that head and join it to the next read.
        manager.setReceByteData(StringUtils.byteMergerAll(StringUtils.changeToSyncResFormat(false), Arrays.copyOfRange(frame, 0, 5)));
        manager.setReceByteData(Arrays.copyOfRange(frame, 5, frame.length));
        assertEquals("\u30ab\u30fc\u30ca\u30d3", manager.getWifiSsid());
        assertEquals("password", manager.getWifiPW());
        assertEquals("aa:bb:cc:dd:ee:ff", manager.getWifiBssid());
    }

    @Test
    public void aJsonFrameCutInsideItsPreambleAndItsBodyComesOutWhole() {
        byte[] json = "{\"command\":\"data_notification_setting_reply\",\"beep\":true}".getBytes();
        byte[] frame = StringUtils.dataToFormatChange(json, StringUtils.TYPE_REQUEST_CARAVASSIST);
        manager.setReceByteData(StringUtils.byteMergerAll(StringUtils.changeToSyncResFormat(false), Arrays.copyOfRange(frame, 0, 5)));
        // This middle piece still leaves the JSON body unfinished, so the request bit stays clear
        // until the last piece.
        manager.setReceByteData(Arrays.copyOfRange(frame, 5, 30));
        assertEquals(0, manager.getDataType() & SPPDataManager.REQUEST_CARAVASSIST_STATE);
        manager.setReceByteData(Arrays.copyOfRange(frame, 30, frame.length));
        assertTrue((manager.getDataType() & SPPDataManager.REQUEST_CARAVASSIST_STATE) != 0);
        assertArrayEquals(json, manager.getCarAVAssistData());
    }

    @Test
    public void aKeepAliveJoinedToTheHusIpIsReadWithIt() {
        // A keep-alive frame of type 'G' with payload 015 is joined in front of an IP frame, and
        // both are read from the one buffer.
        manager.setReceByteData(StringUtils.byteMergerAll(HeadUnitDataPipe.frame('G', "015"),
                StringUtils.changeToIpFormat("127.0.0.2", "000")));
        assertEquals("015", manager.getKeepAliveErrorCode());
        assertEquals("127.0.0.2", manager.getWifiIPAddress());
        assertTrue((manager.getDataType() & SPPDataManager.KEEP_ALIVE_STATE) != 0);
    }
}
