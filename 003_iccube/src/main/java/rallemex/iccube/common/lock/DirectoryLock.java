package rallemex.iccube.common.lock;

/**
 * Lock on a directory (e.g. a repository) held for as long as the process uses it.
 */
public interface DirectoryLock {

    void acquire() throws DirectoryLockException;

    void release() throws DirectoryLockException;
}
