/*
 * Wraps an OlapFile resolved as a schema factory file through a request or query context. The
 * three factories differ only in the kind of context and in whether a File or a path string is
 * given. Each passes forBuilder straight to createSchemaFactoryFile.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxServerRequestContext;

import java.io.File;

public class UxSchemaFactoryFile {
    private final OlapFile file;

    /**
     * Private, so instances come only from the static factories.
     */
    private UxSchemaFactoryFile(OlapFile file) {
        this.file = file;
    }

    public OlapFile asOlapFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public String relativePath() {
        // Returns the wrapped file's getPath value.
        return file.getPath();
    }

    public static UxSchemaFactoryFile fromFile(UxServerRequestContext context, boolean forBuilder, File file) {
        // Overload for a server request context rather than a query context.
        OlapFile oFile = context.createSchemaFactoryFile(forBuilder, file);
        return new UxSchemaFactoryFile(oFile);
    }

    public static UxSchemaFactoryFile fromFile(UxQueryContext context, boolean forBuilder, File file) {
        OlapFile oFile = context.createSchemaFactoryFile(forBuilder, file);
        return new UxSchemaFactoryFile(oFile);
    }

    public static UxSchemaFactoryFile fromRelativePath(UxQueryContext context, boolean forBuilder, String path) {
        OlapFile oFile = context.createSchemaFactoryFile(forBuilder, path);
        return new UxSchemaFactoryFile(oFile);
    }
}
