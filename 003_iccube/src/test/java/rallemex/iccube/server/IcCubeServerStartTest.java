package rallemex.iccube.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts IcCubeServer as the README does (its own JVM, the shipped install folder) on a fresh data
 * directory and a free port of 127.0.0.1, without any licence.
 */
class IcCubeServerStartTest {

    @TempDir
    Path tmp;

    @Test
    void startsWithoutLicenceServesThePagesAndStops() throws Exception {
        try (IcCubeTestServer server = IcCubeTestServer.unlicensed(tmp)) {
            final HttpResponse<String> root = server.waitForServer();
            assertEquals(302, root.statusCode());
            assertTrue(root.headers().firstValue("Location").orElse("").endsWith("/icCube/console"));

            final HttpResponse<String> unknown = server.get("/icCube/nothing-here", null);
            assertEquals(404, unknown.statusCode());
            assertTrue(unknown.body().contains("unlicensed version"), unknown.body());

            assertEquals(401, server.get("/icCube/console/", null).statusCode());
            final String token = server.login("admin", "admin");
            assertFalse(token.contains("DO NOT REMOVE"));

            final HttpResponse<String> home = server.ux("");
            assertEquals(200, home.statusCode());
            assertTrue(home.body().contains("\"missing\"") && home.body().contains("registerLixAction"), home.body());

            final String lix = "data:application/octet-stream;base64," + Base64.getEncoder().encodeToString("not a licence".getBytes(StandardCharsets.UTF_8));
            final HttpResponse<String> register = server.ux("RegisterLix", "lix", lix);
            assertTrue(register.body().contains("Invalid license."), register.body());

            assertTrue(Files.isRegularFile(tmp.resolve("data/users/icCubeUsers.icc-users")));
        }
        assertTrue(Files.readString(tmp.resolve("data/log/icCube.log")).contains("icCube bye"));
    }

    @Test
    void refusesAnOfferedLicenceFile() throws Exception {
        final Path lix = Files.writeString(tmp.resolve("icCube.lic"), "not a licence");
        final IcCubeTestServer server = IcCubeTestServer.unlicensed(tmp, "-DicCube.license.file=" + lix);
        assertTrue(server.process.waitFor(120, TimeUnit.SECONDS));
        assertNotEquals(0, server.process.exitValue());
        assertTrue(server.output().contains("refused"));
    }
}
