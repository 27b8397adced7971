/*
 * Turns a UxFileWrapper into a reply for the UI file viewer. The shorter overloads pass nulls for
 * help text, completion data and the save action. The file's content is read through its own
 * reader and copied by the virtual file system up to a maximum length. The reply is marked
 * truncated or OK accordingly. Every path returns a success reply whose status says what happened:
 * file not found, contents shown, or IO error with the exception message.
 */
package rallemex.iccube.ux.admin.queries.utils;

import rallemex.common.fs.CdVFileSystem;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.file.UxFileReplyPayload;
import rallemex.iccube.ux.common.file.UxFileStatus;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

import org.jetbrains.annotations.Nullable;

/**
 * Abstract with a private constructor, so it can be neither instantiated nor subclassed from
 * outside.
 */
public abstract class UxFileUtils {
    private UxFileUtils() { }

    public static UxReply createFileContent(UxQueryContext queryContext, UxConsoleConstants.QueryName queryName, UxFileWrapper file) {
        // Delegates with no save action.
        return createFileContent(queryContext, queryName, file, (UxAction)null);
    }

    public static UxReply createFileContent(
        UxQueryContext queryContext,
        UxConsoleConstants.QueryName queryName,
        UxFileWrapper file,
        @Nullable UxAction save
    ) {
        return createFileContent(queryContext, queryName, file, null, null, null, save);
    }

    public static UxReply createFileContent(
        UxQueryContext queryContext,
        UxConsoleConstants.QueryName queryName,

        UxFileWrapper file,
        @Nullable String additionalHelp,
        @Nullable UxAction completion,
        @Nullable Object completionUtils,
        @Nullable UxAction save
    ) {
        UxBabylonService babylon = queryContext.getUxBabylonService();

        // Checked first, so a missing file gets a not-found reply carrying its name without being
        // opened.
        if (!file.exists()) {
            return UxReply.success(new UxFileReplyPayload(
                UxFileStatus.FILE_NOT_FOUND, babylon.translate(UxFileStatus.FILE_NOT_FOUND.tag(), file.getName())
            ));
        }

        // Try-with-resources closes the reader on every path, including the early return from
        // inside the block.
        try (Reader reader = file.createInputStreamReader(file.createInputStream())) {
            // The cap comes from the wrapper, by default the server's GUI visualization size
            // limit.
            int maxLen = file.maxLen(queryContext);
            StringWriter buffer = new StringWriter();
            CdVFileSystem vfs = queryContext.getVfs();

            // copyForUI reports true when the content was cut at maxLen, which selects the
            // truncated status.
            boolean truncated = vfs.copyForUI(reader, buffer, maxLen);
            UxFileStatus status = truncated ? UxFileStatus.FILE_TRUNCATED : UxFileStatus.FILE_OK;
            String mode = file.getCodeMirrorMode();

            return UxReply.success(new UxFileReplyPayload(
                status, babylon.translate(status.tag()), file.getAbsolutePath(),
                buffer.toString(), mode, additionalHelp, completion, completionUtils, save
            ));
        } catch (FileNotFoundException ex) {
            OlapLoggers.UX_REQUEST.error("[UX] " + queryName.name() + " error", ex);
            return UxReply.success(new UxFileReplyPayload(
                UxFileStatus.FILE_NOT_FOUND, babylon.translate(UxFileStatus.FILE_NOT_FOUND.tag(), file.getName())
            ));
        } catch (IOException ex) {
            OlapLoggers.UX_REQUEST.error("[UX] " + queryName.name() + " error", ex);
            return UxReply.success(new UxFileReplyPayload(
                UxFileStatus.FILE_IO_ERROR, babylon.translate(UxFileStatus.FILE_IO_ERROR.tag(), ex.getMessage())
            ));
        }
    }
}
