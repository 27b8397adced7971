package rallemex.common.fs;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.Nullable;

public class CdVFileSystemUtils {

    private CdVFileSystemUtils() {
    }

    /**
     * Deletes the file or the folder with its content; never throws. Returns whether it is gone.
     */
    public static boolean deleteQuietly(@Nullable File file) {
        if (file == null) {
            return true;
        }
        FileUtils.deleteQuietly(file);
        return !file.exists();
    }

    /**
     * Copies the content of the source folder into the destination folder (created if missing).
     */
    public static void copyDirectory(File source, File destination) throws IOException {
        FileUtils.copyDirectory(source, destination);
    }
}
