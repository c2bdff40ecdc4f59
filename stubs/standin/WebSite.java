package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a web site's server (e.g. www.example.org, which stubs/hosts points here): serves the files it is given,
 * by path, with a content type from the file name, and 404 for any other path.
 */
public class WebSite {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public WebSite(String host) {
        InternetStandIn.serve(host, this::handle);
    }

    public WebSite put(String path, String html) {
        return put(path, html.getBytes(StandardCharsets.UTF_8));
    }

    public WebSite put(String path, byte[] content) {
        files.put(path, content);
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] content = files.get(path);
        if (content == null) {
            InternetStandIn.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".ico") ? "image/x-icon" : "text/html; charset=utf-8";
        InternetStandIn.reply(exchange, 200, type, content);
    }
}
