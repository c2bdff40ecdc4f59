package standin;

import java.net.DatagramPacket;
import java.nio.ByteBuffer;

/**
 * Stand-in for a STUN server on the internet (RFC 5389 Binding) that the HU asks through the phone's UDP relay
 * (DataPipe 'C'/'D'), on this machine's loopback: to each Binding request it answers a Binding success response with
 * the same transaction id and the XOR-MAPPED-ADDRESS of the address the request came from.
 */
public class StunServer extends UdpServer {

    public static final int MAGIC_COOKIE = 0x2112A442;

    public StunServer() {
        super("stun");
    }

    @Override
    protected byte[] answer(DatagramPacket request) {
        ByteBuffer in = ByteBuffer.wrap(request.getData(), 0, request.getLength());
        if (request.getLength() < 20 || in.getShort(0) != 0x0001 || in.getInt(4) != MAGIC_COOKIE) {
            return null;
        }
        byte[] address = request.getAddress().getAddress();
        ByteBuffer out = ByteBuffer.allocate(32);
        out.putShort((short) 0x0101).putShort((short) 12).putInt(MAGIC_COOKIE);
        out.put(request.getData(), 8, 12);
        out.putShort((short) 0x0020).putShort((short) 8).put((byte) 0).put((byte) 1);
        out.putShort((short) (request.getPort() ^ (MAGIC_COOKIE >>> 16)));
        out.putInt(ByteBuffer.wrap(address).getInt() ^ MAGIC_COOKIE);
        return out.array();
    }
}
