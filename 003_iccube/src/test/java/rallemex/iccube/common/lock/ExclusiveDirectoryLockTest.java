package rallemex.iccube.common.lock;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

class ExclusiveDirectoryLockTest {

    @Test
    void secondLockOnSameDirectoryFailsUntilReleased(@TempDir File dir) throws DirectoryLockException {
        final ExclusiveDirectoryLock first = new ExclusiveDirectoryLock("docs", dir);
        final ExclusiveDirectoryLock second = new ExclusiveDirectoryLock("docs", dir);

        first.acquire();
        assertThrows(DirectoryLockException.class, second::acquire);
        assertThrows(DirectoryLockException.class, first::acquire);

        first.release();
        second.acquire();
        second.release();
    }
}
