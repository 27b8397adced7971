package rallemex.iccube.ux.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import rallemex.iccube.server.IcCubeServerTestBase;
import rallemex.iccube.server.IcCubeTestServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The console app (home, apps' init data, profile, photo, search, logout), the docs repository and the
 * dashboards app's versions, through the UX API of one licensed server.
 */
class ConsoleAppTest extends IcCubeServerTestBase {

    @BeforeAll
    static void start() throws Exception {
        server = IcCubeTestServer.licensed(tmp);
        server.login("admin", "admin");
    }

    static String docs(String query, String... params) throws Exception {
        final String[] all = new String[params.length + 4];
        System.arraycopy(new String[]{"appType", "admin", "repositoryId", "WEB_DOCS"}, 0, all, 0, 4);
        System.arraycopy(params, 0, all, 4, params.length);
        final String reply = server.ux("admin/" + query, all).body();
        assertTrue(reply.contains(OK), reply);
        return reply;
    }

    @Test
    void consoleHome() throws Exception {
        final String home = server.ux("ConsoleHome").body();
        assertTrue(home.contains("\"appType\":\"console\"") && home.contains("\"id\":\"AdminHome\""), home);
    }

    @Test
    void adminAppInitData() throws Exception {
        final HttpResponse<String> init = server.ux("ConsoleInitData/console/admin");
        assertEquals(200, init.statusCode(), init.body());
        assertTrue(init.body().contains("\"appType\":\"admin\""), init.body());
        // the pages reached only from the admin menu are among its use cases
        assertTrue(init.body().contains("\"id\":\"SystemAnnouncement\"") && init.body().contains("\"id\":\"DashboardsTable\""), init.body());
    }

    @Test
    void mdxAppInitData() throws Exception {
        final String init = server.ux("ConsoleInitData/console/mdx").body();
        assertTrue(init.contains("\"appType\":\"mdx\""), init);
    }

    @Test
    void profileAndPasswordChanged() throws Exception {
        assertTrue(server.save("admin/SaveUser", IcCubeTestServer.set(server.model("admin/CreateUser", "appType", "admin"),
            "name", "paul", "password", "secret1", "passwordConfirm", "secret1", "roles", new String[]{"administrator"})).body().contains(OK));
        final IcCubeTestServer paul = server.newSession();
        paul.login("paul", "secret1");
        assertTrue(paul.save("SaveUserProfile", IcCubeTestServer.set(paul.model("UserProfile"),
            "description", "analyst", "password", "secret2", "passwordConfirm", "secret2")).body().contains(OK));
        assertTrue(paul.ux("UserProfile").body().contains("\"value\":{\"value\":\"analyst\"}"));
        assertEquals(401, server.rest("paul", "secret1", "ConsoleUserInfo").statusCode());
        assertEquals(200, server.rest("paul", "secret2", "ConsoleUserInfo").statusCode());
    }

    @Test
    void photoUploadedAndServed() throws Exception {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        assertEquals("{\"success\":true}", server.upload("me.png", png.toByteArray(), "fileType", "USER_PROFILE_PHOTO").body());
        assertTrue(Files.readString(tmp.resolve("data/users/icCubeUsers.icc-users"))
            .contains("<photo>" + Base64.getEncoder().encodeToString(png.toByteArray()) + "</photo>"));
        assertEquals("image/png", server.ux("admin/UserPhoto", "appType", "admin", "name", "admin").headers().firstValue("Content-Type").orElse(""));
    }

    @Test
    void searchSuggestions() throws Exception {
        final String found = server.ux("SearchSuggestions", "searchScope", "admin", "searchText", "users").body();
        assertTrue(found.contains(OK) && found.contains("\"suggestions\":[{\"id\":\"Users\""), found);
    }

    @Test
    void logout() throws Exception {
        final IcCubeTestServer session = server.newSession();
        session.login("admin", "admin");
        assertTrue(session.ux("Logout").body().contains(OK));
        assertEquals(401, session.ux("ConsoleUserInfo").statusCode());
    }

    @Test
    void docsRepository() throws Exception {
        final Path root = tmp.resolve("data/docs");
        docs("DocsAdd", "path", "/", "name", "reports");
        docs("DocsAdd", "path", "/", "name", "archive");
        assertEquals("{\"success\":true}", server.upload("q1.txt", "sales".getBytes(StandardCharsets.UTF_8),
            "fileType", "DOCS", "repository", "WEB_DOCS", "path", "/reports").body());
        assertEquals("sales", Files.readString(root.resolve("reports/q1.txt")));
        docs("DocsRename", "path", "/reports", "nameFrom", "q1.txt", "nameTo", "q2.txt");
        docs("DocsMove", "path", "/reports", "names", "q2.txt", "pathTo", "/archive");
        assertEquals("sales", Files.readString(root.resolve("archive/q2.txt")));
        assertFalse(Files.exists(root.resolve("reports/q2.txt")));
        docs("DocsDelete", "path", "/archive", "names", "q2.txt");
        assertFalse(Files.exists(root.resolve("archive/q2.txt")));
        // the permissions of every level, as the dashboards' shared folders have theirs
        assertTrue(docs("DocsAllSharings", "repo", "WEB_DOCS").contains("/ic3-reporting/data/gizmos/"));
    }

    static byte[] dashboards(String version) throws Exception {
        final ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("app/index.html"));
            out.write(("<html><head><meta name=\"ic3-version\" content=\"" + version + "\"></head></html>").getBytes(StandardCharsets.UTF_8));
        }
        return zip.toByteArray();
    }

    @Test
    void dashboardsVersionUploadedBackupsListed() throws Exception {
        assertEquals("{\"success\":true}", server.upload("v1.zip", dashboards("8.1.0"), "fileType", "DASHBOARDS", "backup", "true").body());
        assertEquals("{\"success\":true}", server.upload("v2.zip", dashboards("8.2.0"), "fileType", "DASHBOARDS", "backup", "true").body());
        final String table = server.ux("admin/DashboardsTable", "appType", "admin").body();
        assertTrue(table.contains("[{\"value\":\"8.2.0\"},{\"value\":\"yesL\"}"), table);
        assertTrue(table.contains("[{\"value\":\"8.1.0\"},{\"value\":\"noL\"}"), table);
    }
}
