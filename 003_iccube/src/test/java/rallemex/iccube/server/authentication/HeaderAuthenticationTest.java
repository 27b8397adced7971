package rallemex.iccube.server.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import rallemex.iccube.server.IcCubeServerTestBase;
import rallemex.iccube.server.IcCubeTestServer;

import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The console behind the generic proxy filter with the header authentication service, from a
 * configuration the test writes: the proxy in front tells the user and role in HTTP headers.
 */
class HeaderAuthenticationTest extends IcCubeServerTestBase {

    @BeforeAll
    static void start() throws Exception {
        Files.writeString(tmp.resolve("icCube.xml"), Files.readString(IcCubeTestServer.INSTALL.resolve("bin/icCube.xml"))
            .replace(IcCubeAuthenticationService.class.getName(), IcCubeHeaderAuthenticationService.class.getName())
            .replace(IcCubeBasicAuthenticationServletFilter.class.getName(), IcCubeGenericProxyAuthenticationServletFilter.class.getName()));
        server = IcCubeTestServer.licensed(tmp);
    }

    static HttpResponse<String> console(IcCubeTestServer session, String... headers) throws Exception {
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(session.base + "/icCube/console/index.html"));
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return session.http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void userAndRoleFromTheProxyHeaders() throws Exception {
        final HttpResponse<String> page = console(server, "ic3-User", "hugo", "ic3-Role", "administrator");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("ic3-csrf-token"), page.body());
        // the session is hugo's now: the credentials of login() only fetch the page again for its token
        server.login("hugo", "");
        assertTrue(server.ux("ConsoleUserInfo").body().contains("\"name\":\"hugo\",\"role\":\"administrator\""));

        // a role saved after the start is a template for the proxy's users
        final String role = IcCubeTestServer.set(server.model("admin/CreateRole", "appType", "admin"), "name", "viewer").toString()
            .replace("{\"id\":\"app.ux\",\"caption\":\"app.ux\",\"checked\":false", "{\"id\":\"app.ux\",\"caption\":\"app.ux\",\"checked\":true");
        assertTrue(server.save("admin/SaveRole", JsonParser.parseString(role).getAsJsonObject()).body().contains("\"status\":\"ok\""));
        assertTrue(console(server.newSession(), "ic3-User", "tom", "ic3-Role", "viewer").body().contains("ic3-csrf-token"));

        final HttpResponse<String> refused = console(server.newSession());
        assertEquals(403, refused.statusCode());
        assertTrue(refused.body().contains("GVI_NOT_AUTH_USER"), refused.body());
        assertFalse(refused.body().contains("ic3-csrf-token"));
    }
}
