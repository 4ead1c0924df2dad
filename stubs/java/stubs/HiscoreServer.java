/* Stand-in for the game's hiscore and quest web services (not reachable here): a local HTTP server
 * that answers the three paths the app asks for from the players' files under stubs/hiscores
 * (rs3/NAME.txt, osrs/NAME.txt, quests/NAME.json; NAME in lower case, spaces as underscores), and
 * 404 for a player it lacks. */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public final class HiscoreServer {
    private HiscoreServer() {
    }

    /** Starts the server on a free loopback port; returns it, its address is http://127.0.0.1:PORT. */
    public static HttpServer start(File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/m=hiscore/index_lite.ws", exchange -> answer(exchange, new File(dir, "rs3"), "player", ".txt"));
        server.createContext("/m=hiscore_oldschool/index_lite.ws", exchange -> answer(exchange, new File(dir, "osrs"), "player", ".txt"));
        server.createContext("/runemetrics/quests", exchange -> answer(exchange, new File(dir, "quests"), "user", ".json"));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File folder, String parameter, String extension) throws IOException {
        String name = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(parameter + "=")) {
                name = URLDecoder.decode(pair.substring(parameter.length() + 1), StandardCharsets.UTF_8.name());
            }
        }
        File file = name == null ? null : new File(folder, name.toLowerCase(Locale.ROOT).replace(' ', '_') + extension);
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
