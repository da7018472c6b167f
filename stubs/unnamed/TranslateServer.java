/*
 * Stand-in for the remote translation server that unnamed.TranslateClient calls, which can't be
 * had here. A tiny HTTP server on loopback: POST /translate with the form fields sl and tl (the
 * language codes) and q (the texts joined by "\n") is answered with one segment per line, each
 * [translated, original], for example [[["Hola\n","Hello\n"],["mundo","world"]]]. Translation
 * uses WordTable. A request without the languages or the text gets HTTP 400.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class TranslateServer {

    private TranslateServer() {
    }

    /** Serves on 127.0.0.1:port until stopped; port 0 picks a free one (see getAddress()). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/translate", TranslateServer::handle);
        server.start();
        return server;
    }

    /** Runs the server on the port given (default 8765, the app's translate_server_url). */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        String source = form.get("sl");
        String target = form.get("tl");
        String text = form.get("q");
        if (source == null || target == null || text == null || source.isEmpty() || target.isEmpty() || text.isEmpty()) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        JsonArray segments = new JsonArray();
        // Each line keeps its "\n", so the translated segments join back into the same lines.
        for (String line : text.split("(?<=\n)")) {
            JsonArray segment = new JsonArray();
            segment.add(WordTable.translate(line, source, target));
            segment.add(line);
            segments.add(segment);
        }
        JsonArray reply = new JsonArray();
        reply.add(segments);
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
