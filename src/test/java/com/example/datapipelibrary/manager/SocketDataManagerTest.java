/*
 * Feeds SocketDataManager.dataMapStorage the payloads of relay request frames built by
 * HeadUnitDataPipe, with the preamble removed. It checks the beans filed in three maps: TCP by
 * source port, address and destination port, TLS by a leading number, host and port, and NTP by id
 * alone. As in the other manager tests, the call returns the bytes it did not consume. The manager
 * is shared, so setUp empties the three maps by hand.
 */
package com.example.datapipelibrary.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.datapipelibrary.beans.ReqNTPBean;
import com.example.datapipelibrary.beans.ReqSIPBean;
import com.example.datapipelibrary.beans.ReqTCPBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.HeadUnitDataPipe;

/** The HU's relay requests ('J' TCP, 'H' TLS, 'I' NTP) as the phone reads them: ports, ids, commands, split input. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SocketDataManagerTest {

    private final SocketDataManager manager = SocketDataManager.getInstance();

    @Before
    public void setUp() {
        manager.getTCPSocketIdMap().clear();
        manager.getSipSocketIdMap().clear();
        manager.getNtpSocketIdMap().clear();
    }

    private static byte[] part(char type, byte[] payload) {
        // Strips the preamble as in the other manager tests; the type char is given to frame here
        // and to dataMapStorage separately by the caller.
        byte[] frame = HeadUnitDataPipe.frame(type, payload);
        return Arrays.copyOfRange(frame, HeadUnitDataPipe.PREAMBLE.length(), frame.length);
    }

    @Test
    public void portsAbove32767KeepTheirValue() {
        // be16 writes 50000 as bytes 0xC3 0x50, which read as a signed short would give -15536.
        // The assertion below needs the port read unsigned.
        manager.dataMapStorage("J", part('J', HeadUnitDataPipe.join("000".getBytes(), HeadUnitDataPipe.be16(40001),
                HeadUnitDataPipe.ipv4("127.0.0.9"), HeadUnitDataPipe.be16(50000), HeadUnitDataPipe.be32(1), "x".getBytes())));
        ReqTCPBean tcp = manager.getTCPSocketIdMap().get("40001+127.0.0.9+50000");
        assertEquals(50000, tcp.getDestPort());

        // The host is led by a four-digit length: 0011 for the eleven characters of sip.example.
        manager.dataMapStorage("H", part('H', HeadUnitDataPipe.join("000".getBytes(), new byte[]{2, 0, 0, 0},
                "0011sip.example".getBytes(), HeadUnitDataPipe.be16(40443), HeadUnitDataPipe.be32(0))));
        ReqSIPBean sip = manager.getSipSocketIdMap().get("2+sip.example+40443");
        assertEquals(40443, sip.getDestPort());

        // The NTP request is filed under its be32 id alone, so the key is "3".
        manager.dataMapStorage("I", part('I', HeadUnitDataPipe.join(HeadUnitDataPipe.be32(3), HeadUnitDataPipe.be16(123),
                HeadUnitDataPipe.ipv4("127.0.0.9"), HeadUnitDataPipe.be16(50123), HeadUnitDataPipe.be32(0))));
        ReqNTPBean ntp = manager.getNtpSocketIdMap().get("3");
        assertEquals(50123, ntp.getDestPort());
    }

    @Test
    public void aCutRequestWaitsAndJoinedOnesQueueTheirCommands() {
        // The be32 before the command gives its byte count, 3 for GET. Cutting two bytes therefore
        // leaves the command incomplete.
        byte[] one = part('J', HeadUnitDataPipe.join("000".getBytes(), HeadUnitDataPipe.be16(1000),
                HeadUnitDataPipe.ipv4("127.0.0.9"), HeadUnitDataPipe.be16(80), HeadUnitDataPipe.be32(3), "GET".getBytes()));
        byte[] cut = Arrays.copyOf(one, one.length - 2);
        assertArrayEquals(cut, manager.dataMapStorage("J", cut));
        assertTrue(manager.getTCPSocketIdMap().isEmpty());

        byte[] next = HeadUnitDataPipe.frame('J', HeadUnitDataPipe.join("000".getBytes(), HeadUnitDataPipe.be16(1000),
                HeadUnitDataPipe.ipv4("127.0.0.9"), HeadUnitDataPipe.be16(80), HeadUnitDataPipe.be32(2), "\r\n".getBytes()));
        // A whole request is followed by a full frame, preamble included. The manager stores the
        // first and hands back the second frame unchanged, which the next line strips and feeds
        // in.
        assertArrayEquals(next, manager.dataMapStorage("J", HeadUnitDataPipe.join(one, next)));
        manager.dataMapStorage("J", Arrays.copyOfRange(next, HeadUnitDataPipe.PREAMBLE.length(), next.length));
        ReqTCPBean tcp = manager.getTCPSocketIdMap().get("1000+127.0.0.9+80");
        assertEquals(2, tcp.getCommandList().size());
        assertArrayEquals("GET".getBytes(), tcp.getCommandList().get(0));
        assertArrayEquals("\r\n".getBytes(), tcp.getCommandList().get(1));
    }
}
