package rallemex.iccube.common.lock;

/**
 * No lock at all (e.g. a directory that is not shared with another process).
 */
public class NoneDirectoryLock implements DirectoryLock {

    private final String name;

    public NoneDirectoryLock(String name) {
        this.name = name;
    }

    @Override
    public void acquire() {
    }

    @Override
    public void release() {
    }

    @Override
    public String toString() {
        return "none-lock[" + name + "]";
    }
}
