// Stand-in for the app's feed server (Main.url, Main.VIDEO_PATH), which can't be had here, on the JDK's own HTTP server:
// POST /feed/video/bycatid answers {"data":[...]} with every video of the form's cat_id in videos.tsv,
// POST /feed/video/bycatid2 the first RELATED of them, GET /upload/<name> the file of that name in upload/.
// Run from the checkout: java stubs/feed/FeedServer.java <port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.StringJoiner;

public class FeedServer {
    static final int RELATED = 3;
    static final Path DIR = Paths.get("stubs/feed");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/feed/video/bycatid", exchange -> feed(exchange, Integer.MAX_VALUE));
        server.createContext("/feed/video/bycatid2", exchange -> feed(exchange, RELATED));
        server.createContext("/upload/", exchange -> {
            Path file = DIR.resolve("upload").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(file)) {
                send(exchange, 200, "video/mp4", Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("Feed stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    static void feed(HttpExchange exchange, int limit) throws IOException {
        String catId = "";
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (field.startsWith("cat_id=")) {
                catId = URLDecoder.decode(field.substring(7), "UTF-8");
            }
        }
        List<String> lines = Files.readAllLines(DIR.resolve("videos.tsv"), StandardCharsets.UTF_8);
        String[] names = lines.get(0).split("\t");
        StringJoiner data = new StringJoiner(",", "{\"data\":[", "]}");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t", -1);
            if (values[1].equals(catId) && limit-- > 0) {
                StringJoiner video = new StringJoiner(",", "{", "}");
                for (int i = 0; i < names.length; i++) {
                    video.add(quote(names[i]) + ":" + quote(values[i]));
                }
                data.add(video.toString());
            }
        }
        send(exchange, 200, "application/json", data.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
