/*
 * Stand-in for a REST data service in the style SqlStatementProcessor talks to ("SQL over REST"):
 * HTTPS on 127.0.0.1 with Basic authentication, one collection per table name.
 * GET /<table>?limit=&offset=&fields= answers {"items":[...],"hasMore":false,...}; POST adds a row,
 * POST with X-HTTP-Method-Override: PATCH on /<table>/<id> updates it, DELETE /<table>/<id>
 * removes it. Rows are kept in memory, keyed by their "id" field. It writes plain HTTP/1.1 on an
 * SSL server socket, so header names go out exactly as written ("Content-Type").
 */
package com.fenvenex.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class RestTableServiceStandIn {

    public final Map<String, Map<String, Map<String, String>>> tables = new ConcurrentHashMap<>();
    private final ServerSocket server;
    private final String authorization;
    private final SSLContext clientContext;

    public RestTableServiceStandIn(File dir, String user, String password) throws Exception {
        authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        KeyStore ks = CentralServerStandIn.keyStore(new File(dir, "rest.jks"));
        SSLContext ssl = CentralServerStandIn.serverContext(ks);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(ks);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);

        server = ssl.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    serve(socket);
                } catch (IOException ignored) {
                    // a broken connection or the stop
                }
            }
        }, "rest-standin");
        accept.setDaemon(true);
        accept.start();
    }

    /** A client context that trusts this stand-in's certificate. */
    public SSLContext clientContext() {
        return clientContext;
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    public void put(String table, Map<String, String> row) {
        tables.computeIfAbsent(table, t -> new LinkedHashMap<>()).put(row.get("id"), new LinkedHashMap<>(row));
    }

    /** Reads one request (request line, headers, body by Content-Length) and answers it. */
    private void serve(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String[] requestLine = line(in).split(" ");
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String header; !(header = line(in)).isEmpty(); ) {
            int colon = header.indexOf(':');
            headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
        }
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
        OutputStream out = socket.getOutputStream();
        if (!authorization.equals(headers.get("Authorization"))) {
            send(out, 401, "{\"message\":\"unauthorized\"}");
            return;
        }
        String target = requestLine[1];
        String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : null;
        String[] path = (query == null ? target : target.substring(0, target.indexOf('?'))).replaceAll("^/+", "").split("/");
        Map<String, Map<String, String>> table = tables.computeIfAbsent(path[0], t -> new LinkedHashMap<>());
        String method = headers.getOrDefault("X-HTTP-Method-Override", requestLine[0]).toUpperCase(Locale.ROOT);
        synchronized (table) {
            if ("GET".equals(method)) {
                List<String> fields = null;
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("fields=")) {
                        fields = Arrays.asList(pair.substring(7).split(","));
                    }
                }
                StringBuilder items = new StringBuilder();
                for (Map<String, String> row : table.values()) {
                    items.append(items.length() == 0 ? "" : ",").append(json(row, fields));
                }
                send(out, 200, "{\"items\":[" + items + "],\"hasMore\":false,\"limit\":200,\"offset\":0,\"count\":" + table.size() + "}");
            } else if ("POST".equals(method) || "PATCH".equals(method)) {
                JsonObject json = Json.createReader(new ByteArrayInputStream(body)).readObject();
                Map<String, String> row = "PATCH".equals(method) ? table.get(path.length > 1 ? path[1] : "") : new LinkedHashMap<>();
                if (row == null) {
                    send(out, 404, "{\"message\":\"no such row\"}");
                    return;
                }
                for (String key : json.keySet()) {
                    row.put(key, ((JsonString) json.get(key)).getString());
                }
                table.put(row.get("id"), row);
                send(out, "POST".equals(method) ? 201 : 200, json(row, null));
            } else if ("DELETE".equals(method)) {
                if (path.length < 2 || table.remove(path[1]) == null) {
                    send(out, 404, "{\"message\":\"no such row\"}");
                } else {
                    send(out, 200, "");
                }
            } else {
                send(out, 405, "{\"message\":\"unsupported\"}");
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                bytes.write(c);
            }
        }
        return bytes.toString(StandardCharsets.ISO_8859_1);
    }

    private static String json(Map<String, String> row, List<String> fields) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> e : row.entrySet()) {
            if (fields == null || fields.contains(e.getKey())) {
                out.append(out.length() == 1 ? "" : ",").append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
            }
        }
        return out.append('}').toString();
    }

    private static void send(OutputStream out, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + code + " " + (code < 300 ? "OK" : "Error") + "\r\nContent-Type: application/json\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }
}
