package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for a TCP server on the internet that the HU reaches through the phone's relays (DataPipe 'J' plain TCP,
 * 'H' TLS), on this machine's loopback: it sends back what it receives on each connection, over TLS with the build's
 * stand-in certificate (as InternetStandIn) when asked.
 */
public class EchoServer {

    private final ServerSocket server;
    private final AtomicInteger open = new AtomicInteger();

    private EchoServer(ServerSocket server) {
        this.server = server;
        Thread t = new Thread(this::acceptLoop, "echo-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    public static EchoServer tcp() {
        try {
            return new EchoServer(new ServerSocket(0, 10, InetAddress.getLoopbackAddress()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static EchoServer tls() {
        try {
            return new EchoServer(InternetStandIn.serverContext().getServerSocketFactory()
                    .createServerSocket(0, 10, InetAddress.getLoopbackAddress()));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The connections that are open now. */
    public int open() {
        return open.get();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
            // closed already
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                open.incrementAndGet();
                Thread t = new Thread(() -> echo(s), "echo-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void echo(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // the client went away
        }
        open.decrementAndGet();
    }
}
