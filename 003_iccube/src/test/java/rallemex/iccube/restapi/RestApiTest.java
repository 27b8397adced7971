package rallemex.iccube.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import rallemex.iccube.restapi.client.RestApiClient;
import rallemex.iccube.restapi.client.reply.schema.RestApiClientSchemaLoadStatus;
import rallemex.iccube.restapi.client.request.schema.file.RestApiClientSaveSchemaFile;
import rallemex.iccube.restapi.client.request.schema.lifecycle.RestApiClientLoadSchema;
import rallemex.iccube.restapi.client.request.server.RestApiClientServerStatus;
import rallemex.iccube.restapi.client.request.RestApiClientRequestKind;
import rallemex.iccube.server.IcCubeServerTestBase;
import rallemex.iccube.server.IcCubeTestServer;

import com.google.gson.JsonObject;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The REST API (/icCube/api, X-AUTHORIZATION) and its client library, and the users-file authentication
 * service, on one licensed server.
 */
class RestApiTest extends IcCubeServerTestBase {

    @BeforeAll
    static void start() throws Exception {
        server = IcCubeTestServer.licensed(tmp);
    }

    /**
     * The smallest schema definition that loads: a schema with nothing in it.
     */
    static String schema(String name) {
        return "<schemaFactory><schemaDefinition name=\"" + name + "\"/></schemaFactory>";
    }

    static String rest(String query, String... params) throws Exception {
        final HttpResponse<String> reply = server.rest("admin", "admin", "admin/" + query, params);
        assertEquals(200, reply.statusCode(), reply.body());
        return reply.body();
    }

    @Test
    void serverStatus() throws Exception {
        final String status = rest("ServerStatus");
        assertTrue(status.contains("\"status\":\"ok\"") && status.contains("[\"licValidUntil\",\"perpetual\"]")
            && status.contains("[\"loadedSchemaCount\","), status);
    }

    @Test
    void schemaFileSavedListedAndDeleted() throws Exception {
        assertEquals("{\"version\":\"1\",\"status\":\"ok\",\"payload\":{\"done\":true}}",
            rest("SaveSchemaFile", "file", "Files.icc-schema", "content", schema("Files")));
        assertTrue(rest("ListSchemas").contains("[\"Files.icc-schema\",\"Files\",\"UNLOADED\""));
        rest("DeleteSchemaFile", "schemaFile", "Files.icc-schema");
        assertFalse(rest("ListSchemas").contains("Files.icc-schema"));
        assertFalse(Files.exists(tmp.resolve("data/cubes/Files.icc-schema")));
    }

    @Test
    void schemaLoadedThenUnloaded() throws Exception {
        rest("SaveSchemaFile", "file", "Sales.icc-schema", "content", schema("Sales"));
        assertTrue(rest("LoadSchema", "schemaName", "Sales").contains("{\"schemaName\":\"Sales\",\"status\":\"LOADED\"}"));
        assertTrue(rest("LoadedSchemas").contains(",\"Sales\","));
        assertTrue(rest("UnloadSchema", "schemaName", "Sales").contains("{\"schemaName\":\"Sales\",\"status\":\"UNLOADED\"}"));
        assertFalse(rest("LoadedSchemas").contains(",\"Sales\","));
    }

    @Test
    void backupRestored() throws Exception {
        final Path backup = Files.createDirectories(tmp.resolve("data/backup/Saved/20260101-000000"));
        Files.writeString(backup.resolve("definition.icc-schema"), schema("Saved"));
        assertTrue(rest("Backups").contains("\"Saved\",\"20260101-000000\",\"OK\""));
        assertTrue(rest("RestoreBackup", "schemaName", "Saved", "timestamp", "20260101-000000", "mode", "INITIAL_LOAD")
            .contains("{\"schemaName\":\"Saved\",\"status\":\"LOADED\"}"));
        assertTrue(rest("LoadedSchemas").contains(",\"Saved\","));
    }

    @Test
    void alertRunNow() throws Exception {
        final IcCubeTestServer console = server.newSession();
        console.login("admin", "admin");
        final JsonObject alert = alert(console, "Daily", "0 0 12 * * ?");
        assertTrue(console.save("admin/SaveAlert", alert).body().contains("\"status\":\"ok\""));
        final String uuid = alert.getAsJsonArray("fields").get(0).getAsJsonObject().getAsJsonObject("value").get("value").getAsString();
        assertEquals("{\"version\":\"1\",\"status\":\"ok\",\"payload\":{\"done\":true,\"message\":\"" + uuid + "\"}}",
            rest("RunNowAlert", "name", "Daily", "sync", "true"));
        assertTrue(Files.readString(tmp.resolve("data/log/icCube.log")).contains("out-of-band completed for ( schema:Sales alert:Daily)"));
    }

    @Test
    void xAuthorizationRefusesAWrongPassword() throws Exception {
        assertEquals(401, server.rest("admin", "wrong", "admin/ServerStatus").statusCode());
        assertEquals(401, server.rest("nobody", "admin", "admin/ServerStatus").statusCode());
        assertEquals(401, server.newSession().get("/icCube/api/console/admin/ServerStatus", null).statusCode());
    }

    @Test
    void consoleCallsKeepTheirSession() throws Exception {
        final IcCubeTestServer session = server.newSession();
        for (int call = 0; call < 2; call++) {
            assertEquals(200, session.http.send(HttpRequest.newBuilder(URI.create(server.base + "/icCube/api/console/admin/ServerStatus"))
                .header("X-AUTHORIZATION", Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)))
                .header("X-CONSOLE", "ic3").POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        }
    }

    @Test
    void alertWithABlankCronExpressionIsRefused() throws Exception {
        final IcCubeTestServer console = server.newSession();
        console.login("admin", "admin");
        final JsonObject alert = alert(console, "Blank", " ");
        final String saved = console.save("admin/SaveAlert", alert).body();
        assertTrue(saved.contains("CRON_EXPRESSION_INVALID"), saved);
    }

    static JsonObject alert(IcCubeTestServer console, String name, String cronExpression) throws Exception {
        return IcCubeTestServer.set(console.model("admin/CreateAlert", "appType", "admin"), "alertName", name,
            "description", "d", "roleName", "administrator", "schemaName", "Sales", "alertStatement", "SELECT FROM [Sales]",
            "toAddresses", "a@example.com", "subject", "s", "body", "b", "trigger.expression", cronExpression);
    }

    static String sessionId(IcCubeTestServer session) {
        return ((CookieManager) session.http.cookieHandler().orElseThrow()).getCookieStore().getCookies().stream()
            .filter(cookie -> cookie.getName().equals("JSESSIONID")).map(HttpCookie::getValue).findFirst().orElse("");
    }

    @Test
    void loginAfterARefusedCallGetsANewSessionId() throws Exception {
        final IcCubeTestServer console = server.newSession();
        assertEquals(401, console.get("/icCube/console/index.html", null).statusCode());
        final String refused = sessionId(console);
        console.login("admin", "admin");
        assertNotEquals(refused, sessionId(console));

        final IcCubeTestServer api = server.newSession();
        assertEquals(401, api.get("/icCube/api/console/admin/ServerStatus", null).statusCode());
        final String refusedApi = sessionId(api);
        assertEquals(200, api.http.send(HttpRequest.newBuilder(URI.create(server.base + "/icCube/api/console/admin/ServerStatus"))
            .header("X-AUTHORIZATION", Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)))
            .header("X-CONSOLE", "ic3").POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        assertNotEquals(refusedApi, sessionId(api));
    }

    @Test
    void usersFileServiceChecksThePassword() throws Exception {
        final HttpResponse<String> refused = server.newSession().get("/icCube/console/index.html", IcCubeTestServer.basic("admin", "wrong"));
        assertEquals(401, refused.statusCode());
        assertEquals("Basic realm=\"icCube\"", refused.headers().firstValue("WWW-Authenticate").orElse(""));
        server.newSession().login("admin", "admin");
    }

    @Test
    void clientLibrarySendsTypedRequests() throws Exception {
        final RestApiClient client = new RestApiClient("http", "127.0.0.1", URI.create(server.base).getPort(), "/icCube/api", "admin", "admin");
        try {
            assertTrue(client.sendRequest(RestApiClientRequestKind.POST, new RestApiClientServerStatus()).rows.get(0).cells.contains("pid"));
            assertTrue(client.sendRequest(RestApiClientRequestKind.POST,
                new RestApiClientSaveSchemaFile().setFile("Client.icc-schema").setContent(schema("Client"))).done);
            assertEquals(RestApiClientSchemaLoadStatus.LOADED,
                client.sendRequest(RestApiClientRequestKind.GET, new RestApiClientLoadSchema().setSchemaName("Client")).status);
        } finally {
            client.close();
        }
    }
}
