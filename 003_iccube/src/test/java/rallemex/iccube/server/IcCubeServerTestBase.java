package rallemex.iccube.server;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * One server per test class: the class's {@code @BeforeAll} starts it in {@link #tmp} (where it may first write its
 * own icCube.xml), and it is closed once the class's tests have run.
 */
public abstract class IcCubeServerTestBase {

    protected static final String OK = "\"status\":\"ok\"";

    @TempDir
    protected static Path tmp;

    protected static IcCubeTestServer server;

    @AfterAll
    protected static void closeServer() throws Exception {
        server.close();
    }
}
