package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the part of Android's Bluetooth stack between the phone's RFCOMM server and a remote device, on top of
 * Robolectric's Bluetooth shadows (registered in src/test/resources/robolectric.properties):
 * - Adapter keeps the server sockets that listenUsingRfcommWithServiceRecord hands out, so that a device (HeadUnit)
 *   can find the record it connects to;
 * - Socket gives the socket Android's stream rules: when the remote end closes, or the socket is closed locally, a
 *   read fails with "bt socket closed, read return: -1" (android.bluetooth.BluetoothSocket.read), and the other end
 *   sees the link end.
 */
public class SppBluetoothShadows {

    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        private static final List<Object[]> LISTENING = new ArrayList<>();

        @Override
        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            BluetoothServerSocket socket = super.listenUsingRfcommWithServiceRecord(name, uuid);
            synchronized (LISTENING) {
                LISTENING.add(new Object[]{uuid, socket});
            }
            return socket;
        }

        /** The newest server socket made for uuid, or null; whether it is still open is the caller's to check. */
        public static BluetoothServerSocket newestServer(UUID uuid) {
            synchronized (LISTENING) {
                for (int i = LISTENING.size() - 1; i >= 0; i--) {
                    if (LISTENING.get(i)[0].equals(uuid)) {
                        return (BluetoothServerSocket) LISTENING.get(i)[1];
                    }
                }
            }
            return null;
        }
    }

    @Implements(BluetoothSocket.class)
    public static class Socket extends ShadowBluetoothSocket {
        private InputStream in;
        private volatile boolean closed;

        @Override
        @Implementation
        protected synchronized InputStream getInputStream() {
            if (in == null) {
                in = new FilterInputStream(super.getInputStream()) {
                    @Override
                    public int read() throws IOException {
                        int b = super.read();
                        if (b < 0) {
                            throw new IOException("bt socket closed, read return: " + b);
                        }
                        return b;
                    }

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        int n = super.read(b, off, len);
                        if (n < 0) {
                            throw new IOException("bt socket closed, read return: " + n);
                        }
                        return n;
                    }
                };
            }
            return in;
        }

        @Override
        @Implementation
        protected void close() throws IOException {
            super.close();
            if (!closed) {
                closed = true;
                // shutdownInput: a pending read ends; the remote end reads the end of the link
                getInputStreamFeeder().close();
                super.getOutputStream().close();
            }
        }

        /** True once the phone's side closed this socket. */
        public boolean isClosed() {
            return closed;
        }
    }
}
