package rallemex.iccube.ux.admin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import rallemex.iccube.server.IcCubeServerTestBase;
import rallemex.iccube.server.IcCubeTestServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.jpountz.lz4.LZ4Factory;

/**
 * The Admin app's schemas (lists, life-cycle, offline snapshots, configuration), runtime (requests, loggers,
 * announcement) and schedulers, through the UX API of one licensed server.
 */
class SchemasAdminTest extends IcCubeServerTestBase {

    @BeforeAll
    static void start() throws Exception {
        server = IcCubeTestServer.licensed(tmp);
        server.login("admin", "admin");
    }

    static String admin(String query, String... params) throws Exception {
        final String[] all = new String[params.length + 2];
        all[0] = "appType";
        all[1] = "admin";
        System.arraycopy(params, 0, all, 2, params.length);
        return server.ux("admin/" + query, all).body();
    }

    static void deploy(String name) throws Exception {
        assertTrue(admin("SaveSchemaFile", "file", name + ".icc-schema",
            "content", "<schemaFactory><schemaDefinition name=\"" + name + "\"/></schemaFactory>").contains(OK));
    }

    @Test
    void schemasListedLoadedAndUnloaded() throws Exception {
        deploy("Sales");
        Files.writeString(tmp.resolve("data/cubes/Broken.icc-schema"), "not a schema");
        assertTrue(admin("UnloadedSchemas").contains("\"Sales\""));
        assertTrue(admin("InvalidSchemas").contains("Broken.icc-schema"));
        assertTrue(admin("LoadSchema", "schemaName", "Sales").contains("\"schemaName\":\"Sales\",\"status\":\"LOADED\""));
        assertTrue(admin("LoadedSchemas").contains("\"Sales\""));
        assertFalse(admin("UnloadedSchemas").contains("\"Sales\""));
        assertTrue(admin("UnloadSchema", "schemaName", "Sales").contains("\"schemaName\":\"Sales\",\"status\":\"UNLOADED\""));
        assertFalse(admin("LoadedSchemas").contains("\"Sales\""));
    }

    @Test
    void offlineSnapshotUploadedListedAndRestored() throws Exception {
        deploy("Snap");
        final ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("data.txt"));
            out.write("snapshot".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(server.upload("Snap-1700000000000.zip", zip.toByteArray(), "fileType", "SCHEMA_OFFLINE").body().contains("\"success\":true"));
        assertTrue(admin("Offlines").contains("\"Snap-1700000000000\""));
        assertTrue(admin("RestoreOffline", "name", "Snap-1700000000000").contains("\"schemaName\":\"Snap\",\"status\":\"LOADED\""));
        assertTrue(admin("LoadedSchemas").contains("\"Snap\""));
    }

    @Test
    void configurationView() throws Exception {
        assertTrue(admin("ServerConf", "name", "Directories").contains(tmp.resolve("data/cubes").toString()));
    }

    @Test
    void requestsListedAndCancelled() throws Exception {
        deploy("Listed");
        admin("LoadSchema", "schemaName", "Listed", "ic3_clt_req_uuid", "load-listed");
        assertTrue(admin("Requests").contains("\"id\":\"Request-load-listed\""));
        assertTrue(admin("CancelRequest", "uuid", "load-listed").contains(OK));
    }

    @Test
    void loggerLevelChanged() throws Exception {
        assertTrue(admin("SaveLogLevel", "name", "icCube.scheduler", "level", "DEBUG").contains(OK));
        assertTrue(admin("Loggers").contains("{\"value\":\"icCube.scheduler\",\"style\":{\"level\":\"INFO\",\"presentation\":\"PRE\"}},{\"value\":\"DEBUG\""));
    }

    @Test
    void announcementAttachedToReplies() throws Exception {
        assertTrue(admin("SaveSystemAnnouncement", "content", "Maintenance at noon").contains(OK));
        assertTrue(server.ux("ConsoleUserInfo").body().contains("\"systemAnnouncement\":\"Maintenance at noon\""));
        admin("SaveSystemAnnouncement", "content", "");
        assertFalse(server.ux("ConsoleUserInfo").body().contains("systemAnnouncement"));
    }

    @Test
    void compressedParameterRead() throws Exception {
        final byte[] text = "Compressed note".getBytes(StandardCharsets.UTF_8);
        assertTrue(admin("SaveSystemAnnouncement", "_ic3_gz_content", Base64.getEncoder().encodeToString(LZ4Factory.fastestJavaInstance().fastCompressor().compress(text)),
            "_ic3_gz_len_content", String.valueOf(text.length)).contains(OK));
        assertTrue(server.ux("ConsoleUserInfo").body().contains("\"systemAnnouncement\":\"Compressed note\""));
        admin("SaveSystemAnnouncement", "content", "");
    }

    @Test
    void alertWithABadCronRefused() throws Exception {
        final String reply = server.save("admin/SaveAlert", IcCubeTestServer.set(server.model("admin/CreateAlert", "appType", "admin"),
            "alertName", "Badly timed", "description", "d", "roleName", "administrator", "schemaName", "Sales", "alertStatement", "SELECT FROM [Sales]",
            "toAddresses", "a@example.com", "subject", "s", "body", "b", "trigger.expression", "every day")).body();
        assertTrue(reply.contains("SCHEDULER_CRON_EXPRESSION_INVALID"), reply);
        assertFalse(admin("Alerts").contains("Badly timed"));
    }

    @Test
    void scheduleCreatedFiresAndLoadsTheSchema() throws Exception {
        deploy("Timed");
        assertTrue(server.save("admin/SaveSchemaSchedule", IcCubeTestServer.set(server.model("admin/CreateSchemaSchedule", "appType", "admin"),
            "description", "every second", "schemaFactoryFileName", "Timed.icc-schema", "trigger.expression", "0/1 * * * * ?")).body().contains(OK));
        assertTrue(admin("SchemasSchedule").contains("[{\"value\":\"Timed\"},{\"value\":\"every second\"}"));
        final long end = System.currentTimeMillis() + 10_000;
        while (!admin("LoadedSchemas").contains("\"Timed\"")) {
            assertTrue(System.currentTimeMillis() < end, "the schedule did not load the schema");
            Thread.sleep(200);
        }
    }
}
