/*
 * Stand-in for the FenveNex central server that remote adapters poll (not part of this repository).
 * It speaks the calls the adapter makes, over HTTPS on 127.0.0.1: /api/authenticate (Basic ->
 * nonce), /api/Remote?register, /api/Remote?<server id> (GET: pending PGP-encrypted requests plus
 * the central public key; POST: encrypted status reports), /api/Remote?uuid=..&days=.. (history)
 * and /api/StfwAttachment (upload and download). It has its own PGP key pair; requests are
 * encrypted for the key the adapter registered, results are decrypted with its own secret key.
 */
package com.fenvenex.stubs;

import com.fenvenex.server.main.InstallSupport;
import com.fenvenex.utilities.crypto.KeyGen;
import com.fenvenex.utilities.crypto.PgpUtil;
import com.fenvenex.utilities.remote.RemoteControlMessage;
import com.fenvenex.utilities.string.Base64Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.json.Json;
import javax.json.JsonObject;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CentralServerStandIn {

    private static final String PASSPHRASE = "central-standin";

    /** One request queued for an adapter and what the adapter reported back for it. */
    public static class Request {
        public final String requestId;
        public final String type;
        public final String dbUuid;
        public final long order;
        public final List<RemoteControlMessage> reports = new CopyOnWriteArrayList<>();
        volatile String serialized;
        volatile boolean delivered;

        Request(String requestId, String type, String dbUuid, long order) {
            this.requestId = requestId;
            this.type = type;
            this.dbUuid = dbUuid;
            this.order = order;
        }

        /** The last status reported (0 while nothing came back). */
        public int status() {
            RemoteControlMessage last = last();
            return last == null ? 0 : last.status;
        }

        public RemoteControlMessage last() {
            return reports.isEmpty() ? null : reports.get(reports.size() - 1);
        }
    }

    private final String user;
    private final String password;
    private final File dir;
    private final PgpUtil pgp;
    private final String publicKey;
    private final HttpsServer server;
    private final Map<String, Long> nonces = new ConcurrentHashMap<>();
    private final Map<String, byte[]> attachments = new ConcurrentHashMap<>();
    private final Map<String, Request> requests = new ConcurrentHashMap<>();
    /** Registration payloads by adapter server id. */
    public final Map<String, JsonObject> registrations = new ConcurrentHashMap<>();
    private volatile String adapterKeyId;
    private long sequence = 0;

    public CentralServerStandIn(File dir, int port, String user, String password) throws Exception {
        this.dir = dir;
        this.user = user;
        this.password = password;
        dir.mkdirs();
        KeyGen keys = new KeyGen();
        keys.generate("PGP", "Central stand-in", 2048, PASSPHRASE);
        this.publicKey = keys.getShared();
        this.pgp = new PgpUtil(PASSPHRASE, keys.getPrivate(), keys.getShared(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext(keyStore(new File(dir, "central.jks")))));
        server.createContext("/api", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "central-standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** The stand-in's key store (password "password"), made with a localhost certificate when missing. */
    static KeyStore keyStore(File file) throws Exception {
        InstallSupport.ensureKeystore(file, "password");
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(file)) {
            ks.load(in, "password".toCharArray());
        }
        return ks;
    }

    /** A TLS server context that presents the key store's certificate. */
    static SSLContext serverContext(KeyStore ks) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "password".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Queues a query request for a database of the adapter; returns its request id. */
    public String queueQuery(String dbUuid, String sql) throws Exception {
        Request request = newRequest("query", dbUuid);
        RemoteControlMessage msg = message(request);
        msg.requestData.put("QUERY", Base64Util.encode64(sql));
        request.serialized = msg.serialize(pgp, adapterKeyId());
        return request.requestId;
    }

    /**
     * Queues a push: the data file (a DbDataMover extract) is encrypted for the adapter, kept as an
     * attachment and named in the request with the target table.
     */
    public String queuePush(String dbUuid, File dataFile, String tableName, String loadUuid, boolean truncate, boolean drop) throws Exception {
        File encrypted = pgp.encryptFileForTransfer(dataFile, adapterKeyId());
        String attachment = UUID.randomUUID().toString();
        attachments.put(attachment, Files.readAllBytes(encrypted.toPath()));
        encrypted.delete();
        Request request = newRequest("push", dbUuid);
        RemoteControlMessage msg = message(request);
        msg.requestData.put("ATTACHMENT", Base64Util.encode64(attachment));
        msg.requestData.put("TABLENAME", Base64Util.encode64(tableName));
        msg.requestData.put("LOADUUID", loadUuid);
        msg.requestData.put("TRUNCATE", Base64Util.encode64(truncate ? "T" : "F"));
        msg.requestData.put("DROP", Base64Util.encode64(drop ? "T" : "F"));
        request.serialized = msg.serialize(pgp, adapterKeyId());
        return request.requestId;
    }

    public Request request(String requestId) {
        return requests.get(requestId);
    }

    /** Waits until the request reached a final status (3 and up); returns it. */
    public Request await(String requestId, long timeoutMillis) throws InterruptedException {
        Request request = requests.get(requestId);
        long end = System.currentTimeMillis() + timeoutMillis;
        while (request.status() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        return request;
    }

    /** An uploaded attachment decrypted with the central key. */
    public File decryptedAttachment(String uuid) throws Exception {
        File encrypted = File.createTempFile("central-att", ".pgp", dir);
        Files.write(encrypted.toPath(), attachments.get(uuid));
        try {
            return pgp.decryptFile(encrypted);
        } finally {
            encrypted.delete();
        }
    }

    private synchronized Request newRequest(String type, String dbUuid) {
        Request request = new Request(UUID.randomUUID().toString(), type, dbUuid, ++sequence);
        requests.put(request.requestId, request);
        return request;
    }

    private RemoteControlMessage message(Request request) {
        RemoteControlMessage msg = new RemoteControlMessage();
        msg.requestId = request.requestId;
        msg.requestType = request.type;
        msg.dbUuuid = request.dbUuid;
        msg.status = 0;
        msg.statusMessage = "";
        return msg;
    }

    private String adapterKeyId() {
        if (adapterKeyId == null) {
            throw new IllegalStateException("No adapter has registered yet");
        }
        return adapterKeyId;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String method = exchange.getRequestMethod();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (path.equalsIgnoreCase("/api/authenticate")) {
                authenticate(exchange, auth);
                return;
            }
            if (auth == null || !auth.startsWith("Bearer ") || !nonces.containsKey(auth.substring(7).trim())) {
                send(exchange, 401, "{\"status\":\"Invalid Credentials\"}");
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.equalsIgnoreCase("/api/Remote")) {
                remote(exchange, method, query == null ? "" : query, body);
            } else if (path.equalsIgnoreCase("/api/StfwAttachment")) {
                attachment(exchange, method, parameters(query), body);
            } else {
                send(exchange, 404, "{\"status\":\"Unknown endpoint\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "{\"status\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private void authenticate(HttpExchange exchange, String auth) throws IOException {
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            if (colon > 0 && pair.substring(0, colon).equals(user) && pair.substring(colon + 1).equals(password)) {
                String nonce = UUID.randomUUID().toString();
                nonces.put(nonce, System.currentTimeMillis());
                send(exchange, 200, "{\"status\":\"SUCCESS\",\"nonce\":\"" + nonce + "\"}");
                return;
            }
        }
        send(exchange, 401, "{\"status\":\"Invalid Credentials\",\"nonce\":\"\"}");
    }

    private void remote(HttpExchange exchange, String method, String query, byte[] body) throws Exception {
        if ("POST".equalsIgnoreCase(method) && query.equals("register")) {
            JsonObject registration = Json.createReader(new ByteArrayInputStream(body)).readObject();
            String shared = Base64Util.decode64(registration.getString("server.pgp.shared"));
            adapterKeyId = Long.toString(pgp.addPublicKey(shared, true).getKeyID());
            registrations.put(registration.getString("server.id"), registration);
            send(exchange, 200, "{\"status\":\"SUCCESS\"}");
        } else if ("GET".equalsIgnoreCase(method) && query.startsWith("uuid=")) {
            StringBuilder rows = new StringBuilder();
            for (Request request : sorted()) {
                RemoteControlMessage last = request.last();
                rows.append(rows.length() == 0 ? "" : ",").append("{\"order\":\"").append(request.order)
                        .append("\",\"requestid\":\"").append(request.requestId)
                        .append("\",\"type\":\"").append(request.type)
                        .append("\",\"status\":\"").append(request.status())
                        .append("\",\"message\":\"").append(last == null ? "" : Base64Util.encode64(last.statusMessage))
                        .append("\"}");
            }
            send(exchange, 200, "{\"status\":\"SUCCESS\",\"requests\":[" + rows + "]}");
        } else if ("GET".equalsIgnoreCase(method) && registrations.containsKey(query)) {
            StringBuilder rows = new StringBuilder();
            for (Request request : sorted()) {
                if (!request.delivered && request.serialized != null) {
                    request.delivered = true;
                    rows.append(rows.length() == 0 ? "" : ",").append("{\"requests\":\"")
                            .append(Base64Util.encode64(request.serialized)).append("\"}");
                }
            }
            send(exchange, 200, "{\"pubkey\":\"" + Base64Util.encode64(publicKey) + "\",\"requests\":[" + rows + "]}");
        } else if ("POST".equalsIgnoreCase(method) && registrations.containsKey(query)) {
            RemoteControlMessage report = new RemoteControlMessage().deserialize(pgp, new String(body, StandardCharsets.ISO_8859_1));
            Request request = requests.get(report.requestId);
            if (request == null) {
                send(exchange, 404, "{\"status\":\"Unknown request\"}");
                return;
            }
            request.reports.add(report);
            send(exchange, 200, "{\"status\":\"SUCCESS\"}");
        } else {
            send(exchange, 400, "{\"status\":\"Unsupported call\"}");
        }
    }

    private void attachment(HttpExchange exchange, String method, Map<String, String> parameters, byte[] body) throws IOException {
        if ("POST".equalsIgnoreCase(method)) {
            String uuid = UUID.randomUUID().toString();
            attachments.put(uuid, body);
            send(exchange, 200, "{\"UUID\":\"" + uuid + "\",\"filename\":\"" + parameters.get("filename") + "\"}");
        } else {
            byte[] content = attachments.get(parameters.get("uuid"));
            if (content == null) {
                send(exchange, 404, "{\"status\":\"No such attachment\"}");
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }
    }

    private List<Request> sorted() {
        List<Request> list = new ArrayList<>(requests.values());
        list.sort((a, b) -> Long.compare(a.order, b.order));
        return list;
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Runs the stand-in on its own: CentralServerStandIn <dir> <port> <user> <password>. Then, on
     * standard input: "query <database uuid> <sql>", "push <database uuid> <table> <extract file>"
     * or "status"; the adapter picks queued requests up on its next poll.
     */
    public static void main(String[] args) throws Exception {
        // without a server log, the key generator's provider listing would go to the console
        com.fenvenex.server.main.ServerLogger.m_debug = false;
        CentralServerStandIn central = new CentralServerStandIn(new File(args[0]), Integer.parseInt(args[1]), args[2], args[3]);
        System.out.println("Central stand-in listening on https://127.0.0.1:" + central.port() + "/");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                if (words[0].equals("query") && words.length == 3) {
                    System.out.println("queued " + central.queueQuery(words[1], words[2]));
                } else if (words[0].equals("push") && words.length == 3) {
                    String[] rest = words[2].split("\\s+", 2);
                    System.out.println("queued " + central.queuePush(words[1], new File(rest[1]), rest[0], UUID.randomUUID().toString(), false, false));
                } else if (words[0].equals("status")) {
                    for (Request r : central.sorted()) {
                        RemoteControlMessage last = r.last();
                        System.out.println(r.requestId + " " + r.type + " status=" + r.status()
                                + (last == null ? "" : " " + last.statusMessage + " " + last.responseData));
                    }
                } else if (!words[0].isEmpty()) {
                    System.out.println("commands: query <db uuid> <sql> | push <db uuid> <table> <file> | status");
                }
            } catch (Exception e) {
                System.out.println("failed: " + e.getMessage());
            }
        }
        central.stop();
    }
}
