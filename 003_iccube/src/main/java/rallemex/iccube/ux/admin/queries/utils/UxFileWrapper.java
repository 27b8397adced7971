/*
 * Abstracts content shown in the UI file viewer behind one interface, with four factories: a
 * server file, a docs file, an in-memory string and a byte array. Callers such as
 * UxFileUtils.createFileContent first check exists, then open createInputStream and wrap it with
 * createInputStreamReader. Name, mime type, code editor mode and path only describe the content.
 * The default maxLen takes the display cap from the server properties. Each factory fixes its own
 * answers for existence, length and deletion, so callers can treat all sources the same way.
 */
package rallemex.iccube.ux.admin.queries.utils;

import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDocFile;
import rallemex.iccube.server.configuration.IcCubeServerProperties;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"NullableProblems", "BooleanMethodIsAlwaysInverted"})
public interface UxFileWrapper {
    String getName();

    String getMimeType();

    // Defaults to the mime type; the server-file and string factories override it with an explicit
    // mode.
    default String getCodeMirrorMode() {
        return getMimeType();
    }

    boolean deleteOnExit();

    String getAbsolutePath();

    boolean exists();

    long length();

    // Maximum length copied for display, read from the server's GUI visualization size setting.
    default int maxLen(UxQueryContext context) {
        IcCubeServerProperties properties = context.getServerProperties();
        int maxLen = properties.getMaxFileSizeForGuiVisualization();
        return maxLen;
    }

    InputStream createInputStream() throws IOException;

    Reader createInputStreamReader(InputStream in);

    boolean delete();

    // Uses the mime type as the code editor mode as well.
    static UxFileWrapper forOlapFile(@Nullable OlapFile file, String path, String mimeType, boolean deleteOnExit) {
        return forOlapFile(file, path, mimeType, mimeType, deleteOnExit);
    }

    // The file may be null; then exists and delete return false, length returns 0 and
    // createInputStream returns null, so callers must check exists first.
    static UxFileWrapper forOlapFile(@Nullable OlapFile file, String path, String mimeType, String codeMirrorMode, boolean deleteOnExit) {
        return new UxFileWrapper() {
            @Override
            public String getName() {
                // The name is the last segment of the given path, not of the file; for example
                // "a/b/server.log" gives "server.log".
                return FilenameUtils.getName(path);
            }

            @Override
            public String getMimeType() {
                return mimeType;
            }

            @Override
            public String getCodeMirrorMode() {
                return codeMirrorMode;
            }

            @Override
            public boolean deleteOnExit() {
                return deleteOnExit;
            }

            @Override
            public String getAbsolutePath() {
                return path;
            }

            @Override
            public boolean exists() {
                return file != null && file.exists();
            }

            @Override
            public long length() {
                return file != null ? file.length() : 0;
            }

            @Override
            public InputStream createInputStream() throws IOException {
                if (file == null) {
                    return null;
                }

                // compressed log files are read uncompressed
                String nameLC = file.getName().toLowerCase();
                if (nameLC.endsWith(".log.gz")) {
                    return new GZIPInputStream(file.createInputStream());
                } else {
                    return file.createInputStream();
                }
            }

            @Override
            public Reader createInputStreamReader(InputStream in) {
                return new InputStreamReader(in, StandardCharsets.UTF_8);
            }

            @Override
            public boolean delete() {
                return file != null && file.delete();
            }
        };
    }

    // A docs file always reports that it exists, has length 0, uses its file name as its path and
    // is never deleted.
    static UxFileWrapper forDocsFile(OlapDocsDocFile file, String path) {
        return new UxFileWrapper() {
            @Override
            public String getName() {
                return file.getFileName();
            }

            @Override
            public String getMimeType() {
                return file.getMimeType();
            }

            @Override
            public boolean deleteOnExit() {
                return false;
            }

            @Override
            public String getAbsolutePath() {
                return file.getFileName();
            }

            @Override
            public boolean exists() {
                return true;
            }

            @Override
            public long length() {
                return 0;
            }

            @Override
            public InputStream createInputStream() throws IOException {
                try {
                    return file.getInputStream();
                } catch (OlapDocsErrorException ex) {
                    // Docs errors are wrapped in IOException, so createFileContent reports them as
                    // IO errors.
                    throw new IOException(ex);
                }
            }

            @Override
            public Reader createInputStreamReader(InputStream in) {
                return new InputStreamReader(in, StandardCharsets.UTF_8);
            }

            @Override
            public boolean delete() {
                return false;
            }
        };
    }

    // Uses the mime type as the code editor mode as well.
    static UxFileWrapper forString(String fileName, String content, String mimeType) {
        return forString(fileName, content, mimeType, mimeType);
    }

    // The code editor mode may be null, which overrides the mime-type default.
    static UxFileWrapper forString(String fileName, String content, String mimeType, @Nullable String codeMirrorMode) {
        return new UxFileWrapper() {
            @Override
            public String getName() {
                return FilenameUtils.getName(fileName);
            }

            @Override
            public String getMimeType() {
                return mimeType;
            }

            @Override
            public String getCodeMirrorMode() {
                return codeMirrorMode;
            }

            @Override
            public boolean deleteOnExit() {
                return false;
            }

            @Override
            public String getAbsolutePath() {
                return fileName;
            }

            @Override
            public boolean exists() {
                return true;
            }

            @Override
            public long length() {
                // This is the character count, not the UTF-8 byte count; "é" has length 1 but
                // encodes to 2 bytes.
                return content.length();
            }

            @Override
            public InputStream createInputStream() {
                // Encoded as UTF-8, the same charset the reader decodes with, so the text comes
                // back unchanged.
                return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public Reader createInputStreamReader(InputStream in) {
                return new InputStreamReader(in, StandardCharsets.UTF_8);
            }

            @Override
            public boolean delete() {
                return false;
            }
        };
    }

    // Byte content keeps the default code editor mode, the mime type, and must be read as a raw
    // stream.
    static UxFileWrapper forBinary(String fileName, byte[] content, String mimeType) {
        return new UxFileWrapper() {
            @Override
            public String getName() {
                return FilenameUtils.getName(fileName);
            }

            @Override
            public String getMimeType() {
                return mimeType;
            }

            @Override
            public boolean deleteOnExit() {
                return false;
            }

            @Override
            public String getAbsolutePath() {
                return fileName;
            }

            @Override
            public boolean exists() {
                return true;
            }

            @Override
            public long length() {
                return content.length;
            }

            @Override
            public InputStream createInputStream() {
                return new ByteArrayInputStream(content);
            }

            @Override
            public Reader createInputStreamReader(InputStream in) {
                // No reader is available for binary content; asking for one throws a
                // RuntimeException naming the file.
                throw new RuntimeException("internal error: input stream reader not supported [" + fileName + "]");
            }

            @Override
            public boolean delete() {
                return false;
            }
        };
    }
}
