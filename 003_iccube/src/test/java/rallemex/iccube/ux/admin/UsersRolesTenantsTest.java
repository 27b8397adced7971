package rallemex.iccube.ux.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import rallemex.iccube.server.IcCubeServerTestBase;
import rallemex.iccube.server.IcCubeTestServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Users, roles and tenants of the Admin app, on a licensed server with multi-tenant on.
 */
class UsersRolesTenantsTest extends IcCubeServerTestBase {

    @BeforeAll
    static void start() throws Exception {
        Files.writeString(tmp.resolve("icCube.xml"), Files.readString(IcCubeTestServer.INSTALL.resolve("bin/icCube.xml"))
            .replace("<olapEngineComponentConfiguration/>", "<olapEngineComponentConfiguration/><multiTenantConfiguration active=\"true\"/>"));
        server = IcCubeTestServer.licensed(tmp);
        server.login("admin", "admin");
    }

    static String saveUser(String name, String role) throws Exception {
        return saveUser(server, name, role, null);
    }

    static String saveUser(IcCubeTestServer session, String name, String role, String tenant) throws Exception {
        return session.save("admin/SaveUser", IcCubeTestServer.set(session.model("admin/CreateUser", "appType", "admin"),
            "name", name, "password", "secret1", "passwordConfirm", "secret1", "roles", new String[]{role}, "tenant", tenant)).body();
    }

    static IcCubeTestServer loggedIn(String user) throws Exception {
        final IcCubeTestServer session = server.newSession();
        session.login(user, "secret1");
        return session;
    }

    @Test
    void usersCreatedDuplicateRefusedNewUserLogsIn() throws Exception {
        assertTrue(saveUser("bob", "administrator").contains(OK));
        assertTrue(saveUser("carol", "administrator").contains(OK));
        assertTrue(saveUser("bob", "administrator").contains("UX_USER_DUPLICATED : bob"));
        assertTrue(server.ux("admin/Users", "appType", "admin").body().contains("\"carol\""));
        assertTrue(server.ux("admin/SaveUsersFile", "appType", "admin", "content", "<icCubeUsers version=\"2\"><user>").body()
            .contains("Users definition error: The users file is not valid."));
        assertTrue(loggedIn("bob").ux("ConsoleUserInfo").body().contains("\"name\":\"bob\""));
    }

    @Test
    void limitedRoleRefusedAnAdminQuery() throws Exception {
        final String role = IcCubeTestServer.set(server.model("admin/CreateRole", "appType", "admin"), "name", "viewer").toString()
            .replace("{\"id\":\"app.ux\",\"caption\":\"app.ux\",\"checked\":false", "{\"id\":\"app.ux\",\"caption\":\"app.ux\",\"checked\":true");
        assertTrue(server.save("admin/SaveRole", JsonParser.parseString(role).getAsJsonObject()).body().contains(OK));
        // the roles file as downloaded is uploaded back
        assertEquals("{\"success\":true}", server.upload("r.icc-roles",
            server.ux("admin/DownloadRolesFile", "appType", "admin").body().getBytes(StandardCharsets.UTF_8), "fileType", "ROLES").body());
        assertTrue(saveUser("vera", "viewer").contains(OK));
        final IcCubeTestServer vera = loggedIn("vera");
        assertTrue(vera.ux("ConsoleUserInfo").body().contains("\"name\":\"vera\",\"role\":\"viewer\""));
        assertTrue(vera.ux("admin/Users", "appType", "admin").body().contains("ROLES_QUERY_NOT_AUTHORIZED : Users"));
    }

    @Test
    void tenantCreatedListedRepairedSwitchedDeleted() throws Exception {
        final JsonObject tenant = IcCubeTestServer.set(server.model("admin/CreateTenant", "appType", "admin"), "name", "Acme", "directory", "acme");
        assertTrue(server.save("admin/SaveTenant", tenant).body().contains(OK));
        final Path home = tmp.resolve("data/multi-tenant/tenants/acme");
        assertTrue(Files.isDirectory(home.resolve("docs/ic3-reporting")) && Files.isDirectory(home.resolve("web-pub")));
        final String tenants = server.ux("admin/Tenants", "appType", "admin").body();
        assertTrue(tenants.contains("\"Acme\""));
        final Matcher uuid = Pattern.compile("uuid\\\\u003d([-0-9a-f]{36})").matcher(tenants);
        assertTrue(uuid.find(), tenants);
        assertTrue(server.ux("admin/RepairTenantHomeDirectory", "appType", "admin", "uuid", uuid.group(1), "installDashboardApp", "true").body()
            .contains("\"status\":\"ok\",\"payload\":{\"result\":{\"done\":true}"));
        assertTrue(Files.isDirectory(home.resolve("docs/ic3-reporting/app/app")));
        // renamed once its repositories are open again (listed): its docs stay usable under the new name
        assertTrue(server.ux("admin/Tenants", "appType", "admin").body().contains(OK));
        assertTrue(server.save("admin/SaveTenant", IcCubeTestServer.set(server.model("admin/Tenant", "appType", "admin", "uuid", uuid.group(1)),
            "name", "AcmeCorp")).body().contains(OK));

        final IcCubeTestServer admin = server.newSession();
        admin.login("admin", "admin");
        assertTrue(admin.ux("SetTenant", "tenant", "AcmeCorp").body().contains(OK));
        assertTrue(admin.ux("ConsoleUserInfo").body().contains("\"tenant\":\"AcmeCorp\""));
        assertTrue(admin.ux("admin/Docs", "appType", "admin", "repo", "WEB_PUBLIC").body().contains(OK));
        // its users and roles are the server's (each user names his tenant), its schema definitions its own
        assertTrue(saveUser(admin, "tuser", "administrator", "AcmeCorp").contains(OK));
        assertTrue(admin.ux("admin/Users", "appType", "admin").body().contains("\"tuser\""));
        assertTrue(saveUser(admin, "ouser", "administrator", "Other").contains("UX_USER_INVALID_TENANT : AcmeCorp, Other"));
        assertTrue(admin.save("admin/SaveRole", IcCubeTestServer.set(admin.model("admin/CreateRole", "appType", "admin"), "name", "tviewer")).body().contains(OK));
        final JsonObject schema = new JsonObject();
        schema.add("model", IcCubeTestServer.set(admin.model("builder/CreateSchemaDef"), "name", "Orders", "group", "Test"));
        assertTrue(admin.post("/icCube/ux-api/console/builder/SaveSchemaDef", "application/json", schema.toString()).body().contains(OK));
        final IcCubeTestServer tuser = loggedIn("tuser");
        assertTrue(tuser.ux("ConsoleUserInfo").body().contains("\"tenant\":\"AcmeCorp\""));
        assertTrue(tuser.ux("builder/SchemaDefs").body().contains("\"Orders\""));
        assertTrue(server.ux("admin/DeleteTenant", "appType", "admin", "uuid", uuid.group(1)).body().contains(OK) && !Files.exists(home));
    }
}
