package rallemex.iccube.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts IcCubeServer as the README does (its own JVM, the shipped install folder) on a fresh data
 * directory and a free port of 127.0.0.1, without any licence.
 */
class IcCubeServerStartTest {

    private static final Path INSTALL = Path.of("install").toAbsolutePath();

    @TempDir
    Path tmp;

    @Test
    void startsWithoutLicenceServesThePagesAndStops() throws Exception {
        final int port = freePort();
        final Process server = start(port);
        try {
            final HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
                .cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();
            final String base = "http://127.0.0.1:" + port;
            final HttpResponse<String> root = waitForServer(http, base + "/", server);
            assertEquals(302, root.statusCode());
            assertTrue(root.headers().firstValue("Location").orElse("").endsWith("/icCube/console"));

            final HttpResponse<String> unknown = get(http, base + "/icCube/nothing-here", null);
            assertEquals(404, unknown.statusCode());
            assertTrue(unknown.body().contains("unlicensed version"), unknown.body());

            assertEquals(401, get(http, base + "/icCube/console/", null).statusCode());
            final String basic = "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8));
            final HttpResponse<String> console = get(http, base + "/icCube/console/index.html", basic);
            assertEquals(200, console.statusCode());
            final Matcher token = Pattern.compile("name=\"ic3-csrf-token\" content=\"([^\"]+)\"").matcher(console.body());
            assertTrue(token.find());
            assertFalse(token.group(1).contains("DO NOT REMOVE"));

            final HttpResponse<String> home = post(http, base + "/icCube/ux-api/console", token.group(1), "");
            assertEquals(200, home.statusCode());
            assertTrue(home.body().contains("\"missing\"") && home.body().contains("registerLixAction"), home.body());

            final String lix = "data:application/octet-stream;base64," + Base64.getEncoder().encodeToString("not a licence".getBytes(StandardCharsets.UTF_8));
            final HttpResponse<String> register = post(http, base + "/icCube/ux-api/console/RegisterLix", token.group(1),
                "lix=" + URLEncoder.encode(lix, StandardCharsets.UTF_8));
            assertTrue(register.body().contains("Invalid license."), register.body());

            assertTrue(Files.isRegularFile(tmp.resolve("data/users/icCubeUsers.icc-users")));
        } finally {
            server.destroy();
            assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        }
        assertTrue(Files.readString(tmp.resolve("data/log/icCube.log")).contains("icCube bye"));
    }

    @Test
    void refusesAnOfferedLicenceFile() throws Exception {
        final Path lix = Files.writeString(tmp.resolve("icCube.lic"), "not a licence");
        final Process server = start(freePort(), "-DicCube.license.file=" + lix);
        assertTrue(server.waitFor(120, TimeUnit.SECONDS));
        assertNotEquals(0, server.exitValue());
        assertTrue(Files.readString(tmp.resolve("server.out")).contains("refused"));
    }

    private Process start(int port, String... properties) throws IOException {
        final String xml = Files.readString(INSTALL.resolve("bin/icCube.xml"))
            .replace("<portNumber>8282</portNumber>", "<portNumber>" + port + "</portNumber>");
        final Path conf = Files.writeString(tmp.resolve("icCube.xml"), xml);
        final List<String> command = new ArrayList<>(List.of(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
            "-Djava.awt.headless=true",
            "-DicCube.install=" + INSTALL,
            "-DicCube.configuration.file=" + conf,
            "-DicCube.data=" + tmp.resolve("data")));
        command.addAll(List.of(properties));
        command.add(IcCubeServer.class.getName());
        final File out = tmp.resolve("server.out").toFile();
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
    }

    private static HttpResponse<String> waitForServer(HttpClient http, String url, Process server) throws Exception {
        final long end = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                return get(http, url, null);
            } catch (IOException notYet) {
                assertTrue(server.isAlive(), "server stopped");
                assertTrue(System.currentTimeMillis() < end, "server not listening");
                Thread.sleep(250);
            }
        }
    }

    private static HttpResponse<String> get(HttpClient http, String url, String authorization) throws Exception {
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).GET();
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> post(HttpClient http, String url, String csrfToken, String form) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(url))
            .header("Content-Type", "application/x-www-form-urlencoded").header("X-CSRF-TOKEN", csrfToken)
            .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
