package rallemex.iccube.common.lock;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;

/**
 * Exclusive lock on a directory through a file system lock on the file ".lock" in it: a second
 * process (or a second lock in this one) on the same directory fails to acquire it.
 */
public class ExclusiveDirectoryLock implements DirectoryLock {

    public static final String LOCK_FILE_NAME = ".lock";

    private final String name;
    private final File lockFile;

    private FileChannel channel;
    private FileLock lock;

    public ExclusiveDirectoryLock(String name, File directory) {
        this.name = name;
        this.lockFile = new File(directory, LOCK_FILE_NAME);
    }

    @Override
    public synchronized void acquire() throws DirectoryLockException {
        if (lock != null) {
            throw new DirectoryLockException("[" + name + "] lock already acquired : " + lockFile.getAbsolutePath());
        }
        try {
            channel = FileChannel.open(lockFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            lock = channel.tryLock();
        } catch (IOException | OverlappingFileLockException ex) {
            closeChannel();
            throw new DirectoryLockException("[" + name + "] could not lock : " + lockFile.getAbsolutePath(), ex);
        }
        if (lock == null) {
            closeChannel();
            throw new DirectoryLockException("[" + name + "] locked by another process : " + lockFile.getAbsolutePath());
        }
    }

    @Override
    public synchronized void release() throws DirectoryLockException {
        if (lock == null) {
            return;
        }
        try {
            lock.release();
        } catch (IOException ex) {
            throw new DirectoryLockException("[" + name + "] could not release the lock : " + lockFile.getAbsolutePath(), ex);
        } finally {
            lock = null;
            closeChannel();
        }
    }

    private void closeChannel() {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {
                // nothing more to release
            }
            channel = null;
        }
    }
}
