/*
 * Sends one prompt with its context to a Gemini generateContent endpoint and gives back the first
 * candidate's text as a future. The base URL comes from the gemini.url system property and falls
 * back to Google's public host.
 */
package com.elnefen.gemserver;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

public record GeminiClient(String apiKey, String model) {

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    public CompletableFuture<String> askGemini(String prompt, String context) {
        // The context goes first and the prompt second, as two text parts of one user turn; an
        // empty context is still sent.
        String body = new Gson().toJson(Map.of("contents", List.of(Map.of("role", "user", "parts", List.of(Map.of("text", context), Map.of("text", prompt))))));
        HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("gemini.url", "https://generativelanguage.googleapis.com") + "/v1beta/models/" + model + ":generateContent"))
                .headers("x-goog-api-key", apiKey, "Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenApply(response -> {
            // A non-200 status fails the future with this message. A 200 body that lacks
            // candidates, content or parts also fails it, because the parse throws.
            if (response.statusCode() != 200) throw new CompletionException("Gemini answered HTTP " + response.statusCode(), null);
            return JsonParser.parseString(response.body()).getAsJsonObject().getAsJsonArray("candidates").get(0).getAsJsonObject()
                    .getAsJsonObject("content").getAsJsonArray("parts").get(0).getAsJsonObject().get("text").getAsString();
        });
    }
}
