// Stand-in upload site, not the real one: takes the build that "/nanobot upload" posts, stores the body as
// <folder>/<name>.dat and answers one line made from the request. Bound to 127.0.0.1 only.
// Start: UploadSite <port> <folder>
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class UploadSite {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Upload site at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String name = new File(query.getOrDefault("name", "upload")).getName();
            Files.write(new File(folder, name + ".dat").toPath(), body);
            byte[] answer = ("Saved " + name + " for " + query.get("user") + ", " + body.length + " bytes\n")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream response = exchange.getResponseBody()) {
                response.write(answer);
            }
        });
        server.start();
        return server;
    }
}
