package rallemex.iccube.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * MCP, the AI proxy with its built-in fake agent and the print to PDF with Chromium, behind the licence check,
 * from the configuration that the test writes (Chromium run as root needs --no-sandbox).
 */
class IcCubeAiMcpPrintTest extends IcCubeServerTestBase {

    private static final String JSON = "application/json";

    @BeforeAll
    static void start() throws Exception {
        Files.writeString(tmp.resolve("icCube.xml"), Files.readString(IcCubeTestServer.INSTALL.resolve("bin/icCube.xml"))
            .replace("</icCubeConfiguration>", """
            <aiComponentConfiguration><url>/icCube/ai/*</url><filter>icCube Authentication</filter>
                <server>http://127.0.0.1:9</server><fakeAgent>true</fakeAgent></aiComponentConfiguration>
            <mcpComponentConfiguration><url>/icCube/mcp</url><filter>icCube Authentication</filter></mcpComponentConfiguration>
            <printComponentConfiguration><url>/icCube/print/*</url><execOptions>--no-sandbox</execOptions><paperSizes>
                <paperSize name="A4" unit="mm" width="210" height="297" marginTop="10" marginBottom="10" marginLeft="10" marginRight="10"/>
            </paperSizes></printComponentConfiguration></icCubeConfiguration>"""));
        server = IcCubeTestServer.licensed(tmp);
        server.login("admin", "admin");
    }

    private static String mcp(String request) throws Exception {
        final HttpResponse<String> reply = server.http.send(HttpRequest.newBuilder(URI.create(server.base + "/icCube/mcp"))
            .header("Content-Type", JSON).header("Accept", JSON + ", text/event-stream")
            .POST(HttpRequest.BodyPublishers.ofString("{\"jsonrpc\":\"2.0\",\"id\":1," + request + "}")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, reply.statusCode(), reply.body());
        return reply.body();
    }

    @Test
    void mcpListsItsToolsAndGivesTheSchemaNames() throws Exception {
        assertTrue(mcp("\"method\":\"tools/list\"").contains("\"name\":\"get_schema_names\""));
        final String names = mcp("\"method\":\"tools/call\",\"params\":{\"name\":\"get_schema_names\",\"arguments\":{}}");
        assertTrue(names.contains("\"result\":{\"content\":[{\"type\":\"text\",\"text\":\"[]\"}],\"isError\":false}"), names);
    }

    @Test
    void aiProxyTalksWithTheFakeAgent() throws Exception {
        final HttpResponse<String> created = server.post("/icCube/ai/conversations", JSON, "{\"scope\":\"s\",\"agentId\":\"a\"}");
        assertEquals(201, created.statusCode(), created.body());
        final String id = JsonParser.parseString(created.body()).getAsJsonObject().get("id").getAsString();
        final HttpResponse<String> reply = server.post("/icCube/ai/conversations/" + id + "/messages", JSON,
            "{\"scope\":\"s\",\"version\":1,\"message\":\"chunk:1 hello agent\"}");
        assertEquals(200, reply.statusCode());
        assertTrue(reply.body().contains("data: {\"delta\":\"hello \"}") && reply.body().contains("event: version\ndata: 2"), reply.body());
    }

    /**
     * Printing waits until the page of the Web Dashboards app says that the report is rendered, which the shipped
     * placeholder kit never does: the test installs a kit whose page says so at once.
     */
    @Test
    void printsADashboardToPdfWithChromium() throws Exception {
        final ByteArrayOutputStream kit = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(kit)) {
            zip.putNextEntry(new ZipEntry("app/index.html"));
            zip.write(("<!DOCTYPE html><html><head><title>icCube Dashboards</title><script>var ic3printStatus = 'ic3reportRendered:true';</script>"
                + "</head><body>Printed</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        final HttpResponse<String> installed = server.upload("kit.zip", kit.toByteArray(), "fileType", "DASHBOARDS");
        assertEquals("{\"success\":true}", installed.body());
        final HttpResponse<String> saved = server.post("/icCube/gvi", "application/x-www-form-urlencoded", IcCubeTestServer.form("action", "saveGizmo",
            "type", "DASHBOARD", "mode", "saveAs", "overwrite", "false", "path", "/shared", "name", "Printed", "content", "{}"));
        assertTrue(saved.body().contains("\"status\":\"ok\""), saved.body());
        final HttpResponse<String> printed = server.ux("ReportingPrintReport", "appType", "admin", "reportPath", "/shared/Printed", "withPDF", "true", "timeoutS", "30");
        assertTrue(printed.body().contains("\"pdfContent\":[37,80,68,70,"), printed.body());
    }
}
