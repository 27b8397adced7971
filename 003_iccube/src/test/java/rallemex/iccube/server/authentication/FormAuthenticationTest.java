package rallemex.iccube.server.authentication;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import rallemex.iccube.server.IcCubeServerTestBase;
import rallemex.iccube.server.IcCubeTestServer;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The console behind the form authentication filter, from a configuration the test writes: the login page, then its form posted.
 */
class FormAuthenticationTest extends IcCubeServerTestBase {

    @BeforeAll
    static void start() throws Exception {
        Files.writeString(tmp.resolve("icCube.xml"), Files.readString(IcCubeTestServer.INSTALL.resolve("bin/icCube.xml"))
            .replace(IcCubeBasicAuthenticationServletFilter.class.getName(), IcCubeFormAuthenticationServletFilter.class.getName()));
        server = IcCubeTestServer.licensed(tmp);
    }

    static String login(String user, String password) throws Exception {
        return server.http.send(HttpRequest.newBuilder(URI.create(server.base + "/icCube/console/index.html"))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(IcCubeTestServer.form("j_security_check", "a", "j_username", user, "j_password", password)))
            .build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void loginPageWrongAndRightPassword() throws Exception {
        final String page = server.get("/icCube/console/index.html", null).body();
        assertTrue(page.contains("<h1>Login</h1>"), page);
        assertFalse(page.contains("login_") || page.contains("$"), page);

        final String refused = login("admin", "wrong");
        assertTrue(refused.contains("Invalid user name or password.") && refused.contains("name=\"j_password\""), refused);
        assertFalse(refused.contains("ic3-csrf-token"), refused);

        assertTrue(login("admin", "admin").contains("ic3-csrf-token"));
    }
}
