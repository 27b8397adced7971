/*
 * Reads, cleans and writes a single announcement text file, which lives in the announcement
 * directory and is reached through the virtual file system taken from the runtime context's
 * resolved directories. getAnnouncement reads the raw file and passes it through
 * sanitizeAnnouncement. saveAnnouncement writes non-blank content as UTF-8 and removes the file
 * otherwise, so a blank save and a missing file both make getAnnouncement return null.
 */
package rallemex.iccube.server.announcement;

import rallemex.common.fs.CdVFileSystem;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.loggers.OlapLoggers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

public class IcCubeAnnouncementUtils {
    public static final String ANNOUNCEMENT_FILE = "announcement.txt";

    @Nullable
    public static String getAnnouncement(OlapRuntimeContext context) {
        try {
            // Any exception, whether from reading or from sanitizing, is logged and turned into
            // null, so callers never see a failure.
            return sanitizeAnnouncement(readAnnouncement(context));
        } catch (Exception ex) {
            OlapLoggers.GENERAL.error("Could not access the announcement file.", ex);

            return null;
        }
    }

    @Nullable
    static String sanitizeAnnouncement(@Nullable String content) {
        if (content == null)
            return null;

        // 1. remove comment lines (starting with "--")
        content = content.replaceAll("(?m)^--.*\\R?", "");

        // 2. remove all newline characters
        content = content.replaceAll("\\R", "");

        // 3. remove start/end spaces/newlines
        content = content.trim();

        // Lines are joined with no separator, so "--note\nHello\n world \n" becomes "Hello world "
        // and is then trimmed to "Hello world"; input with only comment lines ends up blank and
        // gives null.
        if (CdStringUtils.isNullOrBlank(content))
            return null;
        return content;
    }

    public static void saveAnnouncement(OlapRuntimeContext context, @Nullable String content) throws IOException {
        OlapDirectoriesResolved directories = context.getDirectoriesResolved();

        File announcement = new File(directories.getAnnouncementDirectory(), ANNOUNCEMENT_FILE);
        CdVFileSystem vfs = directories.getVfs();

        // Null or blank content removes the file instead of saving it; a missing file is left as
        // is, and a failed delete throws.
        if (CdStringUtils.isNotNullAndNotBlank(content))
            vfs.saveFile(announcement, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        else if (vfs.exists(announcement))
            if (!vfs.delete(announcement))
                throw new IOException("could not delete the announcement");
    }

    @Nullable
    public static String readAnnouncement(OlapRuntimeContext context) throws IOException {
        OlapDirectoriesResolved directories = context.getDirectoriesResolved();

        File announcement = new File(directories.getAnnouncementDirectory(), ANNOUNCEMENT_FILE);
        CdVFileSystem vfs = directories.getVfs();

        // An absent file gives null; the raw text, comment lines included, is returned
        // unsanitized.
        if (!vfs.exists(announcement))
            return null;
        try (InputStream inputStream = vfs.createInputStream(announcement)) {
            return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
