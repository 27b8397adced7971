package ru.bravania.damask.damask_sync_api.client;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ru.bravania.damask.damask_sync_api.client.model.PutAllResponse;

/**
 * Client of Ignite's HTTP REST API (the ignite-rest-http module of a node): authenticate, then read
 * and write cache entries with the session token it returns.
 */
public class IgniteRestClient {

    private final HttpClient httpClient = HttpClient.newHttpClient();
    private final ObjectMapper objectMapper = new ObjectMapper();

    private final String url;
    private final String user;
    private final String password;

    private String sessionToken;

    public IgniteRestClient(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Logs in and keeps the session token for the following calls.
     */
    public void auth() throws IOException, InterruptedException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("cmd", "authenticate");
        params.put("ignite.login", user);
        params.put("ignite.password", password);
        call(params);
    }

    /**
     * Values of the given keys of the cache; keys without a value are left out.
     */
    public <K, V> Map<K, V> getAll(String cacheName, List<K> keys, Class<K> keyClass, Class<V> valueClass) throws IOException, InterruptedException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("cmd", "getall");
        params.put("cacheName", cacheName);
        params.put("keyType", typeName(keyClass));
        params.put("valueType", typeName(valueClass));
        for (int i = 0; i < keys.size(); i++) {
            params.put("k" + (i + 1), String.valueOf(keys.get(i)));
        }
        JsonNode res = call(params);
        Map<K, V> out = new HashMap<>();
        JsonNode response = res.path("response");
        response.fields().forEachRemaining(e -> {
            if (!e.getValue().isNull()) {
                out.put(objectMapper.convertValue(e.getKey(), keyClass), objectMapper.convertValue(e.getValue(), valueClass));
            }
        });
        return out;
    }

    public <K, V> PutAllResponse putAll(String cacheName, Map<K, V> entries, Class<K> keyClass, Class<V> valueClass) throws IOException, InterruptedException {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("cmd", "putall");
        params.put("cacheName", cacheName);
        params.put("keyType", typeName(keyClass));
        params.put("valueType", typeName(valueClass));
        int i = 1;
        for (Map.Entry<K, V> e : entries.entrySet()) {
            params.put("k" + i, String.valueOf(e.getKey()));
            params.put("v" + i, String.valueOf(e.getValue()));
            i++;
        }
        return objectMapper.treeToValue(call(params), PutAllResponse.class);
    }

    private static String typeName(Class<?> c) {
        if (c == Long.class) return "long";
        if (c == Integer.class) return "int";
        if (c == Boolean.class) return "boolean";
        if (c == Double.class) return "double";
        return "string";
    }

    private JsonNode call(Map<String, String> params) throws IOException, InterruptedException {
        if (sessionToken != null) {
            params.put("sessionToken", sessionToken);
        }
        StringBuilder body = new StringBuilder();
        params.forEach((k, v) -> body.append(body.length() > 0 ? "&" : "")
                .append(URLEncoder.encode(k, StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        JsonNode res = objectMapper.readTree(response.body());
        if (res.path("successStatus").asInt(-1) != 0) {
            throw new IOException("Ignite REST call " + params.get("cmd") + " failed: " + res.path("error").asText(response.body()));
        }
        if (res.hasNonNull("sessionToken")) {
            sessionToken = res.get("sessionToken").asText();
        }
        return res;
    }
}
