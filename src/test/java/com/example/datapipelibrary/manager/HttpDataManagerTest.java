/*
 * Feeds HttpDataManager the payload parts of request frames built by HeadUnitDataPipe, with the
 * preamble removed, and checks the beans it files in its header and body maps. Both maps are keyed
 * by the four-digit request sequence, so 7 becomes "0007". Each dataMapStorage call consumes one
 * complete part and returns the bytes it did not use, and a part cut short comes back whole.
 * getInstance returns a shared manager, so setUp calls initData before each test.
 */
package com.example.datapipelibrary.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.datapipelibrary.beans.ReqBodyBean;
import com.example.datapipelibrary.beans.ReqHeaderBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.HeadUnitDataPipe;

/** The HU's HTTP request parts (header, body chunks, cancel) as the phone reads them off its Wi-Fi socket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpDataManagerTest {

    private final HttpDataManager manager = HttpDataManager.getInstance();

    @Before
    public void setUp() {
        manager.initData();
    }

    /** What checkDataType hands the manager: the frame from its type on, without the preamble. */
    private static byte[] part(byte[] frame) {
        // Drops the first PREAMBLE.length() bytes of a built frame and keeps the frame from its
        // type onward.
        return Arrays.copyOfRange(frame, HeadUnitDataPipe.PREAMBLE.length(), frame.length);
    }

    @Test
    public void headerAndBodyJoinedAreStoredAndTheRestIsGivenBack() {
        byte[] header = part(HeadUnitDataPipe.httpHeader(7, 2, "http://127.0.0.1:8080/form", "application/json",
                "X-Unit:KM951\r\n", 2048, 1500, 100, 5));
        byte[] body = part(HeadUnitDataPipe.httpBody(7, 1, '3', "{\"a\":1}".getBytes()));
        // With header and body joined, only the header is consumed and the body bytes come back as
        // the rest; feeding that rest in consumes it and leaves zero bytes.
        byte[] rest = manager.dataMapStorage(HeadUnitDataPipe.join(header, body));
        assertArrayEquals(body, rest);
        assertEquals(0, manager.dataMapStorage(rest).length);

        ReqHeaderBean h = manager.getHeaderDataMap().get("0007");
        assertEquals(2, h.getReqType());
        assertEquals("http://127.0.0.1:8080/form", h.getUrl());
        assertEquals("application/json", h.getContentType());
        assertEquals("X-Unit:KM951\r\n", h.getHeaderOption());
        // User agent, accept-encoding and HTTP version are not among the httpHeader arguments, so
        // these lines pin the values the parsed header ends up with.
        assertEquals("HU-browser", h.getUserAgent());
        assertNull(h.getAcceptEncoding());
        assertEquals("1.1", h.getHttpVersion());
        assertEquals(2048, h.getMaxFileSize());
        assertEquals(1500, h.getTimeoutMs());
        assertEquals(100, h.getLowSpeedLimit());
        assertEquals(5, h.getLowSpeedTime());
        assertEquals("3", manager.getBodyDataMap().get("0007").getPartType());
        assertArrayEquals("{\"a\":1}".getBytes(), manager.getBodyDataMap().get("0007").getPostField());
    }

    @Test
    public void aPartCutShortWaitsAndChunksAddUp() {
        byte[] first = part(HeadUnitDataPipe.httpBody(3, 1, '2', "abc".getBytes()));
        // One byte short of a complete body part, so the manager cannot finish it and must hand it
        // back untouched and store nothing.
        byte[] cut = Arrays.copyOf(first, first.length - 1);
        assertArrayEquals(cut, manager.dataMapStorage(cut));
        assertNull(manager.getBodyDataMap().get("0003"));

        manager.dataMapStorage(first);
        // A second chunk for sequence 3, sub-number 2, is added to the same bean. The post field
        // joins "abc" and "de", the sub-numbers are kept as ten-digit strings, and the part type
        // follows the latest chunk, '3'.
        manager.dataMapStorage(part(HeadUnitDataPipe.httpBody(3, 2, '3', "de".getBytes())));
        ReqBodyBean body = manager.getBodyDataMap().get("0003");
        assertEquals("3", body.getPartType());
        assertEquals(2, body.getPostFieldList().size());
        assertArrayEquals("abcde".getBytes(), body.getPostField());
        assertEquals(Arrays.asList("0000000001", "0000000002"), body.getSequenceSubNoList());
    }

    @Test
    public void aCancelReplacesTheHeader() {
        manager.dataMapStorage(part(HeadUnitDataPipe.httpHeader(5, 1, "http://127.0.0.1/", "", "", 0, 0, 0, 0)));
        // The cancel for sequence 5 replaces the stored header bean rather than updating it, which
        // is why the URL given above reads back as null.
        manager.dataMapStorage(part(HeadUnitDataPipe.httpCancel(5)));
        assertEquals("4", manager.getHeaderDataMap().get("0005").getPartType());
        assertNull(manager.getHeaderDataMap().get("0005").getUrl());
    }
}
