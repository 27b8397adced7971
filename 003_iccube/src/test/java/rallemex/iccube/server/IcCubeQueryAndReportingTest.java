package rallemex.iccube.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import rallemex.iccube.gwt.server.reporting.repository.OlapDocsDashboardsVersion;
import rallemex.iccube.runtime.OlapRuntimeDashboardsVersion;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The MDX IDE and XMLA requests, the dashboards and folders of GVI, and the pages that the server serves,
 * behind the licence check, as the console's user (admin) reaches them.
 */
class IcCubeQueryAndReportingTest extends IcCubeServerTestBase {

    private static final String FORM = "application/x-www-form-urlencoded";

    @BeforeAll
    static void start() throws Exception {
        // two deployed schemas of the same file name in their own folders, copied to the new builder directory
        for (String region : new String[]{"Europe", "Asia"}) {
            Files.writeString(Files.createDirectories(tmp.resolve("data/cubes/" + region)).resolve("Sales.icc-schema"), region);
        }
        server = IcCubeTestServer.licensed(tmp);
        server.login("admin", "admin");
    }

    private static String gvi(String... params) throws Exception {
        final HttpResponse<String> reply = server.post("/icCube/gvi", FORM, IcCubeTestServer.form(params));
        assertEquals(200, reply.statusCode(), reply.body());
        return reply.body();
    }

    @Test
    void mdxStatementOfTheIdeAnswersTheEngineError() throws Exception {
        final String reply = gvi("action", "executeMdx", "schema", "Sales", "mdx", "SELECT FROM [Sales]");
        assertTrue(reply.contains("\"status\":\"error\"") && reply.contains("the MDX engine is not part of this build"), reply);
    }

    @Test
    void xmlaExecuteAnswersTheEngineFault() throws Exception {
        final HttpResponse<String> reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.base + "/icCube/xmla"))
            .header("Authorization", IcCubeTestServer.basic("admin", "admin")).header("Content-Type", "text/xml")
            .POST(HttpRequest.BodyPublishers.ofString("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<Execute xmlns=\"urn:schemas-microsoft-com:xml-analysis\"><Command><Statement>SELECT FROM [Sales]</Statement></Command>"
                + "<Properties><PropertyList><Catalog>Sales</Catalog></PropertyList></Properties></Execute></soap:Body></soap:Envelope>")).build(),
            HttpResponse.BodyHandlers.ofString());
        assertEquals(200, reply.statusCode(), reply.body());
        assertTrue(reply.body().contains("<faultstring>XMLA Execute : the XMLA engine is not part of this build</faultstring>"), reply.body());
    }

    @Test
    void gviSavesListsRenamesAndDeletesDashboardsAndFolders() throws Exception {
        gvi("action", "createGizmoFolder", "type", "DASHBOARD", "path", "/shared", "name", "Sales");
        gvi("action", "saveGizmo", "type", "DASHBOARD", "mode", "saveAs", "overwrite", "false", "path", "/shared/Sales", "name", "Q1", "content", "{\"v\":1}");
        gvi("action", "saveGizmo", "type", "DASHBOARD", "mode", "save", "overwrite", "true", "path", "/shared/Sales/Q1", "content", "{\"v\":2}");
        assertTrue(gvi("action", "getGizmo", "type", "DASHBOARD", "path", "/shared/Sales/Q1").contains("\"reportJson\":\"{\\\"v\\\":2}\""));

        gvi("action", "saveGizmo", "type", "DASHBOARD", "mode", "rename", "overwrite", "false", "path", "/shared/Sales/Q1", "name", "Q2", "content", "{}");
        // a move onto an existing dashboard asks for confirmation, then overwrites it
        gvi("action", "saveGizmo", "type", "DASHBOARD", "mode", "saveAs", "overwrite", "false", "path", "/shared/Sales", "name", "Q3", "content", "{}");
        final String existing = gvi("action", "moveGizmo", "type", "DASHBOARD", "overwrite", "false", "path", "/shared/Sales/Q3", "nameTo", "Q2");
        assertTrue(existing.contains("\"existing\":true"), existing);
        assertFalse(gvi("action", "moveGizmo", "type", "DASHBOARD", "overwrite", "true", "path", "/shared/Sales/Q3", "nameTo", "Q2").contains("\"error\""));
        gvi("action", "moveGizmoFolder", "type", "DASHBOARD", "path", "/shared/Sales", "nameTo", "Europe");
        final String listed = gvi("action", "listGizmoNames", "type", "DASHBOARD", "path", "/shared/Europe");
        assertTrue(listed.contains("{\"v\":\"Q2\"},{\"v\":\"shared:/Europe/Q2\"}"), listed);
        // a folder named shared below /shared keeps its name in the logical path
        gvi("action", "createGizmoFolder", "type", "DASHBOARD", "path", "/shared/Europe", "name", "shared");
        assertTrue(gvi("action", "listGizmoNames", "type", "DASHBOARD", "path", "/shared/Europe").contains("\"shared:/Europe/shared\""));

        gvi("action", "deleteGizmo", "type", "DASHBOARD", "path", "/shared/Europe/Q2");
        assertFalse(gvi("action", "listGizmoNames", "type", "DASHBOARD", "path", "/shared/Europe").contains("Q2"));
        gvi("action", "deleteGizmoFolder", "type", "DASHBOARD", "path", "/shared/Europe");
        assertFalse(gvi("action", "listGizmoNames", "type", "DASHBOARD", "path", "/shared").contains("Europe"));
    }

    @Test
    void builderDirectoryKeepsTheFoldersOfTheDeployedSchemas() throws Exception {
        assertEquals("Europe", Files.readString(tmp.resolve("data/builder/Europe/Sales.icc-schema")));
        assertEquals("Asia", Files.readString(tmp.resolve("data/builder/Asia/Sales.icc-schema")));
    }

    @Test
    void dashboardsVersionTimestampAtNoonIsReadInTheTwentyFourHourForm() {
        final OlapDocsDashboardsVersion noon = new OlapDocsDashboardsVersion(new OlapRuntimeDashboardsVersion("8.4.1", "Mon, 01 Jan 2024 12:30:00 GMT"), true, "/app", null);
        assertEquals(1704112200000L, noon.getTimestampMS());
    }

    @Test
    void servesTheDocsReportHelpAndWebPubPages() throws Exception {
        final String auth = IcCubeTestServer.basic("admin", "admin");
        final HttpResponse<String> doc = server.get("/icCube/doc/ic3-reporting/app-local/ic3report-config.js", auth);
        assertEquals(200, doc.statusCode());
        assertTrue(doc.body().contains("ic3config"), doc.body());
        for (String page : new String[]{"/icCube/report/console", "/icCube/report/viewer", "/icCube/help"}) {
            final HttpResponse<String> reply = server.get(page, auth);
            assertEquals(200, reply.statusCode(), page);
            assertTrue(reply.body().contains("<html"), page + " : " + reply.body());
        }
        Files.writeString(tmp.resolve("data/web-pub/hello.txt"), "public hello");
        final HttpResponse<String> pub = server.get("/icCube/hello.txt", null);
        assertEquals(200, pub.statusCode());
        assertEquals("public hello", pub.body());
    }
}
