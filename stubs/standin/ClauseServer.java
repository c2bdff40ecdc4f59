package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the legal-documents server clause.example: serves /caravassist/{prd,test}/versions.json with the
 * EULA and privacy-policy versions it is given.
 */
public class ClauseServer {

    private volatile String eulaVersion;
    private volatile String ppVersion;

    public ClauseServer(String eulaVersion, String ppVersion) {
        setVersions(eulaVersion, ppVersion);
        InternetStandIn.serve("clause.example", this::handle);
    }

    public void setVersions(String eulaVersion, String ppVersion) {
        this.eulaVersion = eulaVersion;
        this.ppVersion = ppVersion;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.matches("/caravassist/(prd|test)/versions\\.json")) {
            InternetStandIn.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String json = "{\"versions\":{\"eula\":\"" + eulaVersion + "\",\"pp\":\"" + ppVersion + "\"}}";
        InternetStandIn.reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }
}
