// Stand-in for the Gemini API on 127.0.0.1: it answers generateContent from the parts it is sent, thinking nothing.
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class GeminiEndpoint {

    record Part(String text) {}
    record Content(List<Part> parts) {}
    record Request(List<Content> contents) {}

    public static void main(String[] args) throws IOException { start(Integer.parseInt(args[0])); }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1beta/models/", exchange -> {
            List<Part> parts = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), UTF_8), Request.class).contents().get(0).parts();
            // Only a blank key is refused, with 403; any other key is accepted, unlike the real
            // service.
            boolean keyless = exchange.getRequestHeaders().getFirst("x-goog-api-key").isBlank();
            byte[] body = (keyless ? "{\"error\":{\"code\":403}}" : "{\"candidates\":[{\"content\":{\"parts\":[{\"text\":"
                    + new Gson().toJson(answer(parts.get(1).text(), parts.get(0).text())) + "}]}}]}").getBytes(UTF_8);
            exchange.sendResponseHeaders(keyless ? 403 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    // Toxicity: the share of capitals among the letters; a question is echoed with its context.
    private static String answer(String prompt, String context) {
        if (prompt.startsWith("Rate the toxicity")) {
            String message = prompt.substring(prompt.indexOf("): ") + 3);
            return String.format(Locale.ROOT, "%.2f", message.chars().filter(Character::isUpperCase).count() / Math.max(1.0, message.chars().filter(Character::isLetter).count()));
        }
        String query = prompt.substring(prompt.indexOf("Query: ") + 7);
        return query + "\n<aqua>" + query + "</aqua>" + (query.contains("/") ? "\n[CMD]" + query.substring(query.indexOf('/')) + "[CMD]" : "") + "[PAGE]" + context;
    }
}
