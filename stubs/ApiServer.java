// Stands in for the app's search API, which cannot be had here: searches a catalog file
// (id, type, live, title, description, tab-separated), serves HLS playlists for its streams (no
// segments: no media is drawn or fetched) and prints the analytics events posted to it.
// Run: java stubs/ApiServer.java stubs/catalog.tsv PORT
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
            Map<String, String> q = new HashMap<>();
            for (String pair : x.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String text = q.getOrDefault("q", "").toLowerCase();
            int page = Integer.parseInt(q.getOrDefault("page", "1"));
            List<String[]> hits = rows.stream().filter(r -> r[1].equals(q.get("type"))
                    && (r[3].toLowerCase().contains(text) || r[4].toLowerCase().contains(text))).toList();
            String items = hits.stream().skip((long) (page - 1) * PAGE).limit(PAGE)
                    .map(r -> String.format("{\"id\":%s,\"title\":\"%s\",\"description\":\"%s\",\"stream\":\"http://%s/streams/%s.m3u8\"}",
                            r[0], json(r[3]), json(r[4]), x.getRequestHeaders().getFirst("Host"), r[0]))
                    .collect(Collectors.joining(","));
            send(x, 200, "{\"items\":[" + items + "],\"next\":" + (hits.size() > page * PAGE ? page + 1 : null) + "}");
        });
        server.createContext("/streams/", x -> {
            String path = x.getRequestURI().getPath();
            String id = path.endsWith(".m3u8") ? path.substring(9, path.length() - 5) : "";
            String[] row = rows.stream().filter(r -> r[0].equals(id)).findFirst().orElse(null);
            if (row == null) {
                send(x, 404, "");
                return;
            }
            // A live stream is a window of 20 six-second segments that slides with the clock.
            boolean live = row[2].equals("1");
            long sequence = live ? System.currentTimeMillis() / 6000 : 0;
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
            for (long i = sequence; i < sequence + 20; i++) m3u8.append("#EXTINF:6.0,\ns").append(i).append(".ts\n");
            send(x, 200, m3u8 + (live ? "" : "#EXT-X-ENDLIST\n"));
        });
        server.createContext("/events", x -> {
            System.out.println(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(x, 204, "");
        });
        server.start();
    }

    static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static void send(HttpExchange x, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }
}
