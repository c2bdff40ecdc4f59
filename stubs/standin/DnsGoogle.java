package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for dns.google's JSON API (https://dns.google/resolve?name=...&type=A), which DataPipe falls back to when
 * the phone's resolver knows no address: it answers from the zone it is given, A records only; a name it does not
 * hold is NXDOMAIN (Status 3, no Answer).
 */
public class DnsGoogle {

    private final Map<String, List<String>> zone = new ConcurrentHashMap<>();

    public DnsGoogle() {
        InternetStandIn.serve("dns.google", this::handle);
    }

    public DnsGoogle a(String name, String... addresses) {
        zone.put(name, List.of(addresses));
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = null;
        String type = "A";
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            String value = URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8);
            if (kv[0].equals("name")) {
                name = value;
            } else if (kv[0].equals("type")) {
                type = value;
            }
        }
        if (!"/resolve".equals(exchange.getRequestURI().getPath()) || name == null) {
            InternetStandIn.reply(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        String fqdn = name.endsWith(".") ? name : name + ".";
        // Names match case-sensitively here, though DNS names are case-insensitive at dns.google.
        List<String> addresses = zone.get(name.replaceFirst("\\.$", ""));
        // Question always says type 1 and TTL is fixed at 300; dns.google echoes the asked type
        // and gives live TTLs.
        StringBuilder json = new StringBuilder("{\"Status\":").append(addresses == null ? 3 : 0)
                .append(",\"Question\":[{\"name\":\"").append(fqdn).append("\",\"type\":1}]");
        if (addresses != null && (type.equals("A") || type.equals("1"))) {
            json.append(",\"Answer\":[");
            for (int i = 0; i < addresses.size(); i++) {
                json.append(i > 0 ? "," : "").append("{\"name\":\"").append(fqdn)
                        .append("\",\"type\":1,\"TTL\":300,\"data\":\"").append(addresses.get(i)).append("\"}");
            }
            json.append("]");
        }
        json.append("}");
        InternetStandIn.reply(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
