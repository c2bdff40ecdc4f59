package standin;

import java.net.DatagramPacket;
import java.nio.ByteBuffer;

/**
 * Stand-in for an NTP server on the internet (RFC 5905, server mode) that the HU asks through the phone's UDP relay
 * (DataPipe 'I'), on this machine's loopback: to each client packet it answers a server packet (mode 4, stratum 1)
 * whose originate timestamp is the client's transmit timestamp and whose receive and transmit timestamps are this
 * machine's clock.
 */
public class NtpServer extends UdpServer {

    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    public NtpServer() {
        super("ntp");
    }

    /** Seconds since 1900 in an NTP timestamp (its first 4 bytes). */
    public static long seconds(byte[] packet, int offset) {
        return ByteBuffer.wrap(packet, offset, 4).getInt() & 0xFFFFFFFFL;
    }

    @Override
    protected byte[] answer(DatagramPacket request) {
        byte[] buf = request.getData();
        if (request.getLength() < 48 || (buf[0] & 0x7) != 3) {
            return null;
        }
        long now = System.currentTimeMillis();
        long stamp = ((now / 1000 + SECONDS_1900_TO_1970) << 32) | ((now % 1000) * 0x100000000L / 1000);
        ByteBuffer out = ByteBuffer.allocate(48);
        out.put((byte) ((buf[0] & 0x38) | 4)).put((byte) 1).put((byte) 6).put((byte) -20);
        out.putInt(0).putInt(0).put("LOCL".getBytes());
        out.putLong(stamp);
        out.put(buf, 40, 8);
        out.putLong(stamp).putLong(stamp);
        return out.array();
    }
}
