// Stands in for the app's search API, which cannot be had here: searches a catalog file
// (id, type, live, title, description, tab-separated), serves HLS playlists for its streams and
// prints the analytics events posted to it. Run: java stubs/ApiServer.java stubs/catalog.tsv PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ApiServer {
    static final int PAGE = 10;

    public static void main(String[] args) throws IOException {
        List<String[]> rows = Files.readAllLines(Path.of(args[0])).stream()
                .filter(line -> !line.isBlank()).map(line -> line.split("\t")).toList();
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[1])), 0);
        server.createContext("/search", x -> {
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            String text = q.getOrDefault("q", "").toLowerCase();
            int page = Integer.parseInt(q.getOrDefault("page", "1"));
            List<String[]> hits = rows.stream().filter(r -> r[1].equals(q.get("type"))
                    && (r[3].toLowerCase().contains(text) || r[4].toLowerCase().contains(text))).toList();
            String items = hits.stream().skip((long) (page - 1) * PAGE).limit(PAGE)
                    .map(r -> String.format("{\"id\":%s,\"title\":\"%s\",\"description\":\"%s\",\"stream\":\"http://%s/streams/%s.m3u8\"}",
                            r[0], json(r[3]), json(r[4]), x.getRequestHeaders().getFirst("Host"), r[0]))
                    .collect(Collectors.joining(","));
            send(x, "application/json", "{\"items\":[" + items + "],\"next\":" + (hits.size() > page * PAGE ? page + 1 : null) + "}");
        });
        server.createContext("/events", x -> {
            System.out.println(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            x.sendResponseHeaders(204, -1);
            x.close();
        });
        server.start();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static void send(HttpExchange x, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }
}
