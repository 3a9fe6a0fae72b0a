/*
 * Stand-in for the profile API, which can't be had here. Run: java stubs/ProfileServer.java 8089 stubs/profiles
 * Answers GET /profile?mode=M on this machine with the file M.json of the given folder, 404 when there is none.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ProfileServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/profile", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            Path file = Path.of(args[1], (query != null && query.startsWith("mode=") ? query.substring(5) : "") + ".json");
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }
}
