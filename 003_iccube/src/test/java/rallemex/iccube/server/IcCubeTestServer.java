package rallemex.iccube.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.tools.ToolProvider;

/**
 * IcCubeServer started as the README does (its own JVM, the shipped install folder, a copy of its
 * icCube.xml) on a fresh data directory and a free port of 127.0.0.1; licensed, it starts behind the
 * licence check with the test-only verifier of src/test/licensed first on its class path. One per test class.
 * A test that needs another configuration writes it (with port 8282) to icCube.xml of its directory first.
 */
public final class IcCubeTestServer implements AutoCloseable {

    public static final Path INSTALL = Path.of("install").toAbsolutePath();

    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));

    public final Path dir;

    public final String base;

    public final Process process;

    public final HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
        .cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();

    private static final HttpClient REST = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    private String csrfToken;

    private IcCubeTestServer(Path dir, int port, Process process) {
        this.dir = dir;
        this.base = "http://127.0.0.1:" + port;
        this.process = process;
    }

    /**
     * Behind the licence check: the test verifier grants the licence file offered at the start. Returns once it listens.
     */
    public static IcCubeTestServer licensed(Path dir, String... properties) throws Exception {
        final IcCubeTestServer server = startLicensed(dir, properties);
        server.waitForServer();
        return server;
    }

    /**
     * Behind the licence check, as {@link #licensed}. Returns at once.
     */
    public static IcCubeTestServer startLicensed(Path dir, String... properties) throws Exception {
        final List<String> command = new ArrayList<>(List.of(
            "-DicCube.license.file=" + Files.writeString(dir.resolve("icCube.lic"), "test licence")));
        command.addAll(List.of(properties));
        return start(dir, verifier() + File.pathSeparator + CLASS_PATH, command);
    }

    private static Path verifier;

    /**
     * The folder of the compiled test verifier, compiled once for all the servers the tests start.
     */
    private static synchronized Path verifier() {
        if (verifier == null) {
            final Path classes = Path.of("target/test-licensed").toAbsolutePath();
            final Path source = Path.of("src/test/licensed/rallemex/iccube/info/OlapLixVerifier.java").toAbsolutePath();
            assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-nowarn", "-d", classes.toString(), "-cp", CLASS_PATH, source.toString()));
            verifier = classes;
        }
        return verifier;
    }

    /**
     * With the project's verifier, which refuses every licence. Returns at once.
     */
    public static IcCubeTestServer unlicensed(Path dir, String... properties) throws IOException {
        return start(dir, CLASS_PATH, List.of(properties));
    }

    private static IcCubeTestServer start(Path dir, String classPath, List<String> properties) throws IOException {
        final int port = freePort();
        final Path conf = dir.resolve("icCube.xml");
        Files.writeString(conf, Files.readString(Files.exists(conf) ? conf : INSTALL.resolve("bin/icCube.xml"))
            .replace("<portNumber>8282</portNumber>", "<portNumber>" + port + "</portNumber>"));
        final List<String> command = new ArrayList<>(List.of(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", classPath,
            "-Djava.awt.headless=true",
            "-DicCube.install=" + INSTALL,
            "-DicCube.configuration.file=" + conf,
            "-DicCube.data=" + dir.resolve("data")));
        command.addAll(properties);
        command.add(IcCubeServer.class.getName());
        final File out = dir.resolve("server.out").toFile();
        return new IcCubeTestServer(dir, port, new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start());
    }

    /**
     * The first answer of the server to a GET of {@code /}, once it listens.
     */
    public HttpResponse<String> waitForServer() throws Exception {
        final long end = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                return get("/", null);
            } catch (IOException notYet) {
                assertTrue(process.isAlive(), "server stopped");
                assertTrue(System.currentTimeMillis() < end, "server not listening");
                Thread.sleep(250);
            }
        }
    }

    public static String basic(String user, String password) {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public HttpResponse<String> get(String path, String authorization) throws Exception {
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).GET();
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Logs in to the console (Basic) and keeps the session cookie and its CSRF token for {@link #ux}.
     */
    public String login(String user, String password) throws Exception {
        final HttpResponse<String> console = get("/icCube/console/index.html", basic(user, password));
        assertEquals(200, console.statusCode(), console.body());
        final Matcher token = Pattern.compile("name=\"ic3-csrf-token\" content=\"([^\"]+)\"").matcher(console.body());
        assertTrue(token.find(), console.body());
        return csrfToken = token.group(1);
    }

    /**
     * POST of form parameters (name, value, ...) to the UX API of the logged-in session: {@code /icCube/ux-api/console/<query>}.
     */
    public HttpResponse<String> ux(String query, String... params) throws Exception {
        return post("/icCube/ux-api/console/" + query, "application/x-www-form-urlencoded", form(params));
    }

    /**
     * POST of form parameters to the REST API, {@code /icCube/api/console/<query>}, as the user, outside the console's session.
     */
    public HttpResponse<String> rest(String user, String password, String query, String... params) throws Exception {
        return REST.send(HttpRequest.newBuilder(URI.create(base + "/icCube/api/console/" + query))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .header("X-AUTHORIZATION", Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)))
            .POST(HttpRequest.BodyPublishers.ofString(form(params))).build(), HttpResponse.BodyHandlers.ofString());
    }

    public static String form(String... params) {
        final StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], StandardCharsets.UTF_8))
                .append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        return form.toString();
    }

    public String output() throws IOException {
        return Files.readString(dir.resolve("server.out"));
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "server did not stop");
    }

    /**
     * Another client of the same server with its own session; only the first one is closed.
     */
    public IcCubeTestServer newSession() {
        return new IcCubeTestServer(dir, URI.create(base).getPort(), process);
    }

    /**
     * POST of a file to the UX API's UploadFile as the console sends it (parameters name, value, ... in the URL).
     */
    public HttpResponse<String> upload(String fileName, byte[] content, String... params) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(base + "/icCube/ux-api/console/UploadFile?" + form(params) + "&" + form("qqfile", fileName)))
            .header("X-CSRF-TOKEN", csrfToken).header("X-File-Name", fileName)
            .POST(HttpRequest.BodyPublishers.ofByteArray(content)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The model of the reply of an editor's query (e.g. admin/CreateUser with appType=admin).
     */
    public JsonObject model(String query, String... params) throws Exception {
        final HttpResponse<String> reply = ux(query, params);
        return JsonParser.parseString(reply.body()).getAsJsonObject().getAsJsonObject("payload").getAsJsonObject("model");
    }

    /**
     * Sets the values (field name, value, ...) of the model; "trigger.expression" is a field of the model that is the value of "trigger".
     */
    public static JsonObject set(JsonObject model, Object... values) {
        for (int i = 0; i < values.length; i += 2) {
            final String[] path = ((String) values[i]).split("\\.", 2);
            for (JsonElement field : model.getAsJsonArray("fields")) {
                if (field.getAsJsonObject().get("name").getAsString().equals(path[0])) {
                    final JsonObject value = field.getAsJsonObject().getAsJsonObject("value");
                    if (path.length > 1) {
                        set(value.getAsJsonObject("value"), path[1], values[i + 1]);
                    } else {
                        value.add("value", new Gson().toJsonTree(values[i + 1]));
                    }
                }
            }
        }
        return model;
    }

    /**
     * POST of the model as JSON, with appType=admin, to the UX API as the console saves an editor.
     */
    public HttpResponse<String> save(String query, JsonObject model) throws Exception {
        final JsonObject body = new JsonObject();
        body.addProperty("appType", "admin");
        body.add("model", model);
        return post("/icCube/ux-api/console/" + query, "application/json", body.toString());
    }

    /**
     * POST of a body (form, JSON, XML...) to a path of the server in the logged-in session, with its CSRF token.
     */
    public HttpResponse<String> post(String path, String contentType, String body) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", contentType)
            .header("X-CSRF-TOKEN", csrfToken).POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }
}
