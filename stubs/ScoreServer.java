/*
 * Stand-in for Burger Joint's two score servers, which can't be reached from here:
 *   www.gamescores.example/backend/scoresubmission.asp  (keeps a submitted score; the game reads only the response code)
 *   www.pebblesoft.example/backend/globalhighscore1.asp (answers the game's best scores, at most ten, each "rank. name score"
 *                                                        followed by "~~")
 * The game's JVM reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so it receives
 * the absolute URLs and answers by path. Entries are kept in memory; each one kept is printed on a line.
 * Start: java stubs/ScoreServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    private static final List<Map<String, String>> entries = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/backend/scoresubmission.asp", exchange -> {
            Map<String, String> entry = query(exchange);
            if (!entry.getOrDefault("score", "").matches("\\d+")) {
                respond(exchange, 400, "score must be a number");
                return;
            }
            synchronized (entries) {
                entries.add(entry);
            }
            System.out.println("kept " + entry);
            respond(exchange, 200, "OK");
        });
        server.createContext("/backend/globalhighscore1.asp", exchange -> respond(exchange, 200, scorecard(query(exchange).get("game"))));
        server.start();
        System.out.println("ScoreServer listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    private static String scorecard(String game) {
        List<Map<String, String>> best = new ArrayList<>();
        synchronized (entries) {
            for (Map<String, String> entry : entries) {
                if (entry.get("game").equals(game)) {
                    best.add(entry);
                }
            }
        }
        best.sort((a, b) -> Integer.parseInt(b.get("score")) - Integer.parseInt(a.get("score")));
        StringBuilder answer = new StringBuilder();
        for (int rank = 1; rank <= 10 && rank <= best.size(); rank++) {
            Map<String, String> entry = best.get(rank - 1);
            answer.append(rank).append(". ").append(entry.get("name")).append(' ').append(entry.get("score")).append("~~");
        }
        return answer.toString();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> fields = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        fields.putIfAbsent("game", "");
        return fields;
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
