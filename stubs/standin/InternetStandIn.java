package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the internet: one HTTPS server on this machine's port 443 for every host that stubs/hosts points here,
 * with the build's stand-in certificate, handing each request to the stand-in server registered for its Host.
 */
public final class InternetStandIn {

    // kept in the system properties: each Robolectric sandbox loads its own copy of this class, the port is one
    private static final String KEY = "standin.internet.hosts";

    private InternetStandIn() {
    }

    /** Serves host with handler from now on. */
    @SuppressWarnings("unchecked")
    public static void serve(String host, HttpHandler handler) {
        synchronized (System.getProperties()) {
            Map<String, HttpHandler> hosts = (Map<String, HttpHandler>) System.getProperties().get(KEY);
            if (hosts == null) {
                hosts = new ConcurrentHashMap<>();
                try {
                    listen(hosts);
                } catch (IOException | GeneralSecurityException e) {
                    throw new IllegalStateException("the internet stand-in can't listen on 127.0.0.1:443", e);
                }
                System.getProperties().put(KEY, hosts);
            }
            hosts.put(host, handler);
        }
    }

    /** A server's TLS context with the build's stand-in certificate (the key store the tests' JVM also trusts). */
    static SSLContext serverContext() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void listen(Map<String, HttpHandler> hosts) throws IOException, GeneralSecurityException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> dispatch(hosts, exchange));
        server.start();
    }

    private static void dispatch(Map<String, HttpHandler> hosts, HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        HttpHandler handler = host == null ? null : hosts.get(host.replaceFirst(":\\d+$", ""));
        if (handler == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        try {
            handler.handle(exchange);
        } finally {
            exchange.close();
        }
    }

    /** Sends body with status and content type. */
    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }
}
