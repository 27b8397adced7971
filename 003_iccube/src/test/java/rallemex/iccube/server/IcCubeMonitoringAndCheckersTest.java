package rallemex.iccube.server;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import com.google.gson.JsonParser;

import rallemex.iccube.authorization.definition.application.OlapRoleApplicationsDefinition;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.server.requesthandler.monitoring.plugins.GwtLoadAllPluginsQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.monitoring.schemas.GwtLoadSchemaMdxResultCachePostProcessingQueryHandler;
import rallemex.iccube.gwt.server.requesthandler.monitoring.schemas.GwtLoadSchemaMembersPostProcessingQueryHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Monitoring (counters reported each second, opened reports audited to a file) from the configuration that the
 * test writes, the permissions that the monitoring requests ask for, and the licence checkers: a licence that
 * expires in 5 days is warned of, an expired one stops the server.
 */
class IcCubeMonitoringAndCheckersTest extends IcCubeServerTestBase {

    @BeforeAll
    static void start() throws Exception {
        Files.writeString(tmp.resolve("icCube.xml"), Files.readString(IcCubeTestServer.INSTALL.resolve("bin/icCube.xml"))
            .replace("</icCubeConfiguration>", """
            <monitoringConfigurations><counters><activated>true</activated><counterFilter>*</counterFilter><auditFilter>report</auditFilter>
                <initialMonitorBeansDelaySec>1</initialMonitorBeansDelaySec><monitorBeansEachSec>1</monitorBeansEachSec>
                <reportingWindowSec>1</reportingWindowSec><reporters>
                    <reporter><className>rallemex.iccube.server.bigbrother.reporter.IcBigBrotherReporter4J</className></reporter>
                    <reporter><className>rallemex.iccube.server.bigbrother.legal.IcBigBrotherLegalAuditReporter</className></reporter>
                    <reporter><className>rallemex.iccube.server.bigbrother.reporter.IcBigBrotherOlapCubeReporter</className></reporter>
            </reporters></counters></monitoringConfigurations></icCubeConfiguration>"""));
        server = IcCubeTestServer.licensed(tmp, "-Dtest.lix.days=5");
        server.login("admin", "admin");
    }

    /**
     * The text of the files of a data folder whose names start with the prefix, once it contains the expected text
     * (at most 30 seconds).
     */
    private static String waitForText(String folder, String prefix, String expected) throws Exception {
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < 120 && text.indexOf(expected) == -1; i++) {
            Thread.sleep(250);
            text.setLength(0);
            try (Stream<Path> files = Files.list(tmp.resolve("data").resolve(folder))) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    if (file.getFileName().toString().startsWith(prefix)) {
                        text.append(Files.readString(file));
                    }
                }
            }
        }
        return text.toString();
    }

    @Test
    void countersAreReported() throws Exception {
        final String log = waitForText("log", "icCube.log", "Monitoring HTTP Session Count bean : [");
        assertTrue(log.contains("IcBigBrotherReporter4J - Monitoring HTTP Session Count bean : ["), "no counter reported");
        assertTrue(log.contains("[monitoring] audit max-backups   : 9"), "cube reporter without maxBackupIndex");
    }

    @Test
    void monitoringRequestsNeedTheirPermission() {
        final OlapRoleApplicationPermissions none = new OlapRoleApplicationPermissions(false, new OlapRoleApplicationsDefinition());
        new GwtLoadAllPluginsQueryHandler() {{
            assertThrows(OlapRoleAuthorizationException.class, () -> createAssertRequestAuthorizedProcessor().assertRequestAuthorized(null, null, none));
        }};
        new GwtLoadSchemaMdxResultCachePostProcessingQueryHandler() {{
            assertThrows(OlapRoleAuthorizationException.class, () -> createAssertRequestAuthorizedProcessor().assertRequestAuthorized(null, null, none));
        }};
        new GwtLoadSchemaMembersPostProcessingQueryHandler() {{
            assertThrows(OlapRoleAuthorizationException.class, () -> createAssertRequestAuthorizedProcessor().assertRequestAuthorized(null, null, none));
        }};
    }

    @Test
    void openedReportIsAuditedToItsFile() throws Exception {
        server.post("/icCube/gvi", "application/x-www-form-urlencoded", IcCubeTestServer.form(
            "action", "createGizmoFolder", "type", "DASHBOARD", "path", "/shared", "name", "Audit"));
        server.post("/icCube/gvi", "application/x-www-form-urlencoded", IcCubeTestServer.form("action", "saveGizmo",
            "type", "DASHBOARD", "mode", "saveAs", "overwrite", "false", "path", "/shared/Audit", "name", "Opened", "content", "{}"));
        final String opened = server.post("/icCube/gvi", "application/x-www-form-urlencoded", IcCubeTestServer.form(
            "action", "getGizmo", "type", "DASHBOARD", "path", "/shared/Audit/Opened")).body();
        assertTrue(opened.contains("\"reportName\":\"Opened\""), opened);
        final String audit = waitForText("audit", "legal_opened_report.csv", ",admin,\"shared/Audit/Opened\"\n");
        assertTrue(audit.contains(",admin,\"shared/Audit/Opened\"\n"), audit);
    }

    @Test
    void licenceThatExpiresSoonIsWarnedOf() throws Exception {
        final String home = server.ux("ConsoleHome").body();
        final String warning = JsonParser.parseString(home).getAsJsonObject().getAsJsonObject("payload")
            .getAsJsonObject("licenseExpiryWarning").get("info").getAsString();
        assertTrue(warning.contains(String.valueOf(LocalDate.now().plusDays(5).getYear())), warning);
    }

    @Test
    void expiredLicenceStopsTheServer() throws Exception {
        final Path expired = Files.createDirectory(tmp.resolve("expired"));
        final IcCubeTestServer stopped = IcCubeTestServer.startLicensed(expired, "-Dtest.lix.days=-1");
        try {
            assertTrue(stopped.process.waitFor(60, TimeUnit.SECONDS), "server still running");
            assertNotEquals(0, stopped.process.exitValue());
            assertTrue(stopped.output().contains("license expired on"), stopped.output());
        } finally {
            stopped.process.destroyForcibly();
        }
    }
}
