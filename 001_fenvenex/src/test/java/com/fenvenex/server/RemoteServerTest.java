package com.fenvenex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvenex.TestDb;
import com.fenvenex.stubs.CentralServerStandIn;
import com.fenvenex.utilities.string.Base64Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The adapter as a new user runs it: RemoteServer started headless in its own JVM on 127.0.0.1,
 * its REST jobs and console, a query and a push request from the central stand-in run against
 * PostgreSQL, the stop with "requeststop" and the next start; DesktopLauncher under Xvfb.
 */
class RemoteServerTest {

    @TempDir
    static Path dir;
    static Process adapter;
    static CentralServerStandIn central;

    @AfterAll
    static void cleanUp() {
        if (adapter != null && adapter.isAlive()) {
            adapter.destroyForcibly();
        }
        if (central != null) {
            central.stop();
        }
    }

    @Test
    void adapterJobsEndToEnd() throws Exception {
        File base = dir.resolve("adapter").toFile();
        base.mkdirs();
        int port = freePort();
        central = new CentralServerStandIn(dir.resolve("central").toFile(), 0, "central", "central-pw");
        Files.writeString(new File(base, "install-settings.properties").toPath(),
                "shortname=demo\nname=Test adapter\nport=" + port + "\nbind=127.0.0.1\npassword=Start-pw-1\nwebroot="
                        + new File("webroot").getAbsolutePath() + "\n");

        String[] start = { "-Dfenvenex.update.url=off", "-Djavax.net.ssl.trustStore=" + dir.resolve("central/central.jks"),
                "-Djavax.net.ssl.trustStorePassword=password", "com.fenvenex.server.main.RemoteServer", "auto", base.getAbsolutePath() };
        adapter = java(start);
        File keystore = new File(base, "configuration/defaultkey.jks");
        String url = "https://127.0.0.1:" + port;
        HttpClient client = await(keystore, url);
        assertTrue(new File(base, "configuration/demo-properties").isFile());
        assertFalse(Files.readString(new File(base, "configuration/demo-properties").toPath()).contains("Start-pw-1"));

        // version, console, a bare /api, authentication
        assertTrue(send(client, get(url + "/api/version")).body().contains("\"version\":\"1.5.5\""));
        assertTrue(send(client, get(url + "/")).body().contains("FenveNex Remote Adapter"));
        assertEquals(404, send(client, get(url + "/api")).statusCode());
        assertEquals(404, send(client, get(url + "/no-such-page.html")).statusCode());
        assertEquals(401, send(client, basic(url, "sysadmin", "wrong")).statusCode());
        String nonce = json(send(client, basic(url, "sysadmin", "Start-pw-1")).body()).getString("nonce");
        assertEquals(200, send(client, HttpRequest.newBuilder(get(url + "/api/CheckNonce"), (n, v) -> true).header("Nonce", nonce).build()).statusCode());
        assertEquals(200, send(client, auth(get(url + "/api/CheckNonce"), nonce)).statusCode());
        assertEquals(405, send(client, auth(get(url + "/api/About"), "not-a-nonce")).statusCode());

        // About read and update (name, poll period, a new system password); a bad value is refused
        JsonObject about = json(send(client, auth(get(url + "/api/About"), nonce)).body());
        assertEquals("demo", about.getString("servercode"));
        assertEquals("Test adapter", Base64Util.decode64(about.getString("servername")));
        String update = "{\"servername\":\"" + Base64Util.encode64("Renamed") + "\",\"serverdesc\":\"" + Base64Util.encode64("desc")
                + "\",\"port\":\"" + port + "\",\"pollinterval\":\"1\",\"password\":\"New-pw-22\"}";
        about = json(send(client, auth(post(url + "/api/About", update), nonce)).body());
        assertEquals("Renamed", Base64Util.decode64(about.getString("servername")));
        assertEquals("1", about.getString("pollinterval"));
        // fields the request leaves out keep their values
        about = json(send(client, auth(post(url + "/api/About", "{\"pollinterval\":\"1\"}"), nonce)).body());
        assertEquals("Renamed", Base64Util.decode64(about.getString("servername")));
        assertEquals(String.valueOf(port), about.getString("port"));
        HttpResponse<String> refused = send(client, auth(post(url + "/api/About", "{\"port\":\"" + port + "\",\"pollinterval\":\"0\"}"), nonce));
        assertEquals(500, refused.statusCode());
        assertTrue(Base64Util.decode64(json(refused.body()).getString("exception")).startsWith("Poll period must be"));
        assertEquals(401, send(client, basic(url, "sysadmin", "Start-pw-1")).statusCode());
        nonce = json(send(client, basic(url, "sysadmin", "New-pw-22")).body()).getString("nonce");

        // Database add, list, test, delete
        String pg = "{\"entryname\":\"pg\",\"databasetype\":\"postgresql\",\"hostname\":\"" + TestDb.HOST + "\",\"port\":\"" + TestDb.PORT
                + "\",\"dbSid\":\"" + TestDb.DB + "\",\"username\":\"" + TestDb.USER + "\",\"password\":\"" + TestDb.PASSWORD + "\"}";
        JsonArray dbs = jsonArray(send(client, auth(post(url + "/api/Database", pg), nonce)).body());
        String dbUuid = dbs.getJsonObject(0).getString("uuid");
        String broken = "{\"entryname\":\"broken\",\"databasetype\":\"postgresql\",\"hostname\":\"127.0.0.1\",\"port\":\"" + TestDb.PORT
                + "\",\"dbSid\":\"" + TestDb.DB + "\",\"username\":\"nobody\",\"password\":\"x\"}";
        dbs = jsonArray(send(client, auth(post(url + "/api/Database", broken), nonce)).body());
        assertEquals(2, dbs.size());
        assertEquals(2, jsonArray(send(client, auth(get(url + "/api/Database"), nonce)).body()).size());
        assertEquals("SUCCESS", json(send(client, auth(method(url + "/api/Database?uuid=" + dbUuid, "OPTIONS"), nonce)).body()).getString("status"));
        assertEquals("ERROR", json(send(client, auth(method(url + "/api/Database?name=broken", "OPTIONS"), nonce)).body()).getString("status"));
        send(client, auth(method(url + "/api/Database?name=broken", "DELETE"), nonce));
        assertEquals(1, jsonArray(send(client, auth(get(url + "/api/Database"), nonce)).body()).size());
        // an entry without a password (HSQLDB's SA has none) connects; sent with "name", it is found by that name
        // queryonly sent as the JSON true that the listing shows
        String sa = "{\"name\":\"sa\",\"databasetype\":\"hsql\",\"hostname\":\"" + dir.resolve("hsql") + "\",\"username\":\"SA\",\"queryonly\":true}";
        send(client, auth(post(url + "/api/Database", sa), nonce));
        assertTrue(json(send(client, auth(get(url + "/api/Database?name=sa"), nonce)).body()).getBoolean("queryonly"));
        assertEquals("SUCCESS", json(send(client, auth(method(url + "/api/Database?name=sa", "OPTIONS"), nonce)).body()).getString("status"));
        // a name with spaces, a plus sign and an accent, sent form encoded in the query and in a form body
        send(client, auth(post(url + "/api/Database", "{\"name\":\"my db +1 \u00e9\",\"databasetype\":\"hsql\",\"hostname\":\"" + dir.resolve("hsql")
                + "\",\"username\":\"SA\"}"), nonce));
        assertEquals("my db +1 \u00e9", json(send(client, auth(get(url + "/api/Database?name=my+db+%2B1+%C3%A9"), nonce)).body()).getString("entryname"));
        HttpRequest spacedForm = HttpRequest.newBuilder(URI.create(url + "/api/Database")).timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/x-www-form-urlencoded").method("OPTIONS", HttpRequest.BodyPublishers.ofString("name=my+db+%2B1+%C3%A9")).build();
        assertEquals("SUCCESS", json(send(client, auth(spacedForm, nonce)).body()).getString("status"));
        send(client, auth(method(url + "/api/Database?name=my+db+%2B1+%C3%A9", "DELETE"), nonce));
        assertEquals(2, jsonArray(send(client, auth(get(url + "/api/Database"), nonce)).body()).size());

        // Server add with "name" (saving registers with the central), list, found by name, register again, delete of an unknown one
        String server = "{\"name\":\"central\",\"hostname\":\"127.0.0.1\",\"port\":\"" + central.port()
                + "\",\"username\":\"central\",\"password\":\"central-pw\"}";
        String serverUuid = jsonArray(send(client, auth(post(url + "/api/Server", server), nonce)).body()).getJsonObject(0).getString("uuid");
        assertEquals(1, jsonArray(send(client, auth(get(url + "/api/Server"), nonce)).body()).size());
        assertEquals(serverUuid, json(send(client, auth(get(url + "/api/Server?name=central"), nonce)).body()).getString("uuid"));
        assertEquals(200, send(client, auth(method(url + "/api/Server?uuid=" + serverUuid, "OPTIONS"), nonce)).statusCode());
        assertEquals("OK", json(send(client, auth(method(url + "/api/Server?uuid=unknown", "DELETE"), nonce)).body()).getString("status"));
        assertFalse(central.registrations.isEmpty(), "the adapter did not register with the central");
        String registeredDbs = Base64Util.decode64(central.registrations.values().iterator().next().getString("datbases"));
        assertTrue(registeredDbs.contains(dbUuid + "|pg"));

        // a query request: rows extracted, encrypted for the central, uploaded, reported
        try (Connection c = TestDb.postgres(); Statement st = c.createStatement()) {
            st.execute("DROP TABLE IF EXISTS fx_src");
            st.execute("DROP TABLE IF EXISTS fx_dst");
            st.execute("DROP TABLE IF EXISTS fx_ids");
            st.execute("CREATE TABLE fx_src (id INTEGER, name VARCHAR(20), amount_real REAL, amount NUMERIC(10, 2), note TEXT, start_at TIME)");
            st.execute("INSERT INTO fx_src VALUES (1, 'one', 1.5, 3.00, 'a note', '12:34:56'), (2, 'two', NULL, 0.5, NULL, NULL), (3, 'three', NULL, NULL, 'more', NULL)");
        }
        String queryId = central.queueQuery(dbUuid, "SELECT id, name, amount_real, amount, note, start_at FROM fx_src ORDER BY id");
        CentralServerStandIn.Request query = central.await(queryId, 60_000);
        assertEquals(3, query.status(), String.valueOf(query.last()));
        File extract = central.decryptedAttachment(query.last().responseData.get("attachmentuuid"));
        assertTrue(extract.length() > 0);

        // a push request: the same extract loaded into a new table, decimals and text as they are, a real as a number,
        // a time as text, amount keeping its name after amount_real; a one-column extract (rows of one short value) loads every row
        String pushId = central.queuePush(dbUuid, extract, "fx_dst", "load-1", false, true);
        CentralServerStandIn.Request push = central.await(pushId, 60_000);
        assertEquals(3, push.status(), String.valueOf(push.last()));
        CentralServerStandIn.Request ids = central.await(central.queueQuery(dbUuid, "SELECT id FROM fx_src"), 60_000);
        File idsExtract = central.decryptedAttachment(ids.last().responseData.get("attachmentuuid"));
        assertEquals(3, central.await(central.queuePush(dbUuid, idsExtract, "fx_ids", "load-2", false, true), 60_000).status());
        // loaded again with truncate (sent as "T"): the table holds the rows once
        assertEquals(3, central.await(central.queuePush(dbUuid, idsExtract, "fx_ids", "load-3", true, false), 60_000).status());
        try (Connection c = TestDb.postgres(); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT count(*), sum(amount), string_agg(note, ',' ORDER BY id), sum(amount_real), max(start_at),"
                        + " (SELECT count(*) FROM fx_ids) FROM fx_dst")) {
            rs.next();
            assertEquals(3, rs.getInt(1));
            assertEquals("3.50", rs.getString(2));
            assertEquals("a note,more", rs.getString(3));
            assertEquals("1.5", rs.getString(4));
            assertEquals("12:34:56", rs.getString(5));
            assertEquals(3, rs.getInt(6));
        }
        // a request for an unknown database fails and is reported as such
        String badId = central.queueQuery("no-such-db", "SELECT 1");
        assertEquals(5, central.await(badId, 60_000).status());

        // Runs and History show the requests
        String runs = send(client, auth(get(url + "/api/Runs"), nonce)).body();
        assertTrue(runs.contains(queryId) && runs.contains(pushId), runs);
        assertTrue(send(client, auth(get(url + "/api/Runs?requestid=" + pushId), nonce)).body().contains("load"));
        assertEquals(6, jsonArray(send(client, auth(get(url + "/api/History"), nonce)).body()).size());

        // stop with requeststop
        Process stop = java("com.fenvenex.server.main.RemoteServer", "requeststop", base.getAbsolutePath());
        assertTrue(stop.waitFor(30, TimeUnit.SECONDS));
        assertTrue(adapter.waitFor(20, TimeUnit.SECONDS), "the adapter did not stop");

        // the next start listens on the same port and connects the stored entry without a password
        adapter = java(start);
        client = await(keystore, url);
        nonce = json(send(client, basic(url, "sysadmin", "New-pw-22")).body()).getString("nonce");
        assertEquals("SUCCESS", json(send(client, auth(method(url + "/api/Database?name=sa", "OPTIONS"), nonce)).body()).getString("status"));
        assertTrue(java("com.fenvenex.server.main.RemoteServer", "requeststop", base.getAbsolutePath()).waitFor(30, TimeUnit.SECONDS));
        assertTrue(adapter.waitFor(20, TimeUnit.SECONDS), "the adapter did not stop");
    }

    /**
     * An adapter kept in a folder whose name holds "server", with a system password that holds a colon: it starts,
     * takes that password, and reads a form body sent with a charset.
     */
    @Test
    void serverFolderColonPasswordAndFormWithCharset() throws Exception {
        File base = dir.resolve("my-server").toFile();
        base.mkdirs();
        int port = freePort();
        Files.writeString(new File(base, "install-settings.properties").toPath(), "shortname=srv\nport=" + port + "\nbind=127.0.0.1\npassword=Colon:pw-1\n");
        Process server = java("-Dfenvenex.update.url=off", "com.fenvenex.server.main.RemoteServer", "auto", base.getAbsolutePath());
        try {
            String url = "https://127.0.0.1:" + port;
            HttpClient client = await(new File(base, "configuration/defaultkey.jks"), url);
            HttpResponse<String> login = send(client, basic(url, "sysadmin", "Colon:pw-1"));
            assertEquals(200, login.statusCode());
            String nonce = json(login.body()).getString("nonce");
            send(client, auth(post(url + "/api/Database", "{\"name\":\"sa\",\"databasetype\":\"hsql\",\"hostname\":\"" + dir.resolve("hsql2")
                    + "\",\"username\":\"SA\"}"), nonce));
            HttpRequest form = HttpRequest.newBuilder(URI.create(url + "/api/Database")).timeout(Duration.ofSeconds(30))
                    .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8").method("OPTIONS", HttpRequest.BodyPublishers.ofString("name=sa")).build();
            assertEquals("SUCCESS", json(send(client, auth(form, nonce)).body()).getString("status"));
        } finally {
            java("com.fenvenex.server.main.RemoteServer", "requeststop", base.getAbsolutePath()).waitFor(30, TimeUnit.SECONDS);
            if (!server.waitFor(20, TimeUnit.SECONDS)) {
                server.destroyForcibly().waitFor();
            }
        }
    }

    /**
     * DesktopLauncher in its own JVM under Xvfb, given the answers its setup wizard leaves for the first start (with
     * bind, which the wizard does not ask, so that it listens on 127.0.0.1 only): the adapter serves the console.
     */
    @Test
    void desktopLauncherServesTheConsole() throws Exception {
        Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-nolisten", "tcp").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Process launcher = null;
        try {
            String display = new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
            assertNotNull(display, "Xvfb did not start");
            Path data = dir.resolve("home/.fenvenex-remote-adapter");
            Files.createDirectories(data.resolve("configuration"));
            int port = freePort();
            Files.writeString(data.resolve("install-settings.properties"), "shortname=desk\nport=" + port + "\nbind=127.0.0.1\n");
            ProcessBuilder start = command("-Duser.home=" + dir.resolve("home"), "-Dfenvenex.update.url=off", "com.fenvenex.server.main.DesktopLauncher");
            start.environment().put("DISPLAY", ":" + display);
            launcher = start.start();
            String url = "https://127.0.0.1:" + port;
            HttpClient client = await(data.resolve("configuration/defaultkey.jks").toFile(), url);
            assertTrue(send(client, get(url + "/")).body().contains("FenveNex Remote Adapter"));
        } finally {
            if (launcher != null) {
                launcher.destroyForcibly().waitFor();
            }
            xvfb.destroyForcibly().waitFor();
        }
    }

    // ------------------------------------------------------------------ helpers

    static Process java(String... args) throws Exception {
        return command(args).start();
    }

    static ProcessBuilder command(String... args) {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        command.add("-cp");
        command.add(cp);
        command.addAll(List.of(args));
        return new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(dir.resolve("adapter-" + System.nanoTime() + ".out").toFile());
    }

    /** A client trusting the adapter's keystore once the adapter answers at the url (within a minute). */
    static HttpClient await(File keystore, String url) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(500);
            try {
                HttpClient client = client(keystore);
                client.send(get(url + "/api/version"), HttpResponse.BodyHandlers.ofString());
                return client;
            } catch (Exception notYet) {
            }
        }
        throw new AssertionError("the adapter did not start listening at " + url);
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    static HttpClient client(File keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, "password".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        return HttpClient.newBuilder().sslContext(ssl).connectTimeout(Duration.ofSeconds(5)).build();
    }

    static HttpRequest get(String url) {
        return HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).GET().build();
    }

    static HttpRequest method(String url, String method) {
        return HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).method(method, HttpRequest.BodyPublishers.noBody()).build();
    }

    static HttpRequest post(String url, String json) {
        return HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)).build();
    }

    static HttpRequest basic(String url, String user, String password) {
        return HttpRequest.newBuilder(URI.create(url + "/api/authenticate")).timeout(Duration.ofSeconds(30))
                .header("Authorization", "Basic " + Base64Util.encode64(user + ":" + password)).GET().build();
    }

    static HttpRequest auth(HttpRequest request, String nonce) {
        return HttpRequest.newBuilder(request, (name, value) -> true).header("Authorization", "Bearer " + nonce).build();
    }

    static HttpResponse<String> send(HttpClient client, HttpRequest request) throws Exception {
        return client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    static JsonObject json(String text) {
        return Json.createReader(new StringReader(text)).readObject();
    }

    static JsonArray jsonArray(String text) {
        return Json.createReader(new StringReader(text)).readArray();
    }
}
