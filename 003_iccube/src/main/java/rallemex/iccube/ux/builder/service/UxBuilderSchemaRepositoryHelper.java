package rallemex.iccube.ux.builder.service;

import rallemex.common.fs.CdVFileSystem;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;

import java.io.File;

/**
 * Static helper only; the private constructor prevents instances.
 */
abstract class UxBuilderSchemaRepositoryHelper
{
    /**
     * Ctor
     */
    private UxBuilderSchemaRepositoryHelper() {
    }

    /**
     * Create builder file
     *
     * @param vfs     (NotNull) The (connected) virtual FS
     * @param builder (NotNull) The builder directory
     * @param path    (NotNull) The relative path
     * @return (NotNull) The underlying file
     */
    static File createBuilderFile(CdVFileSystem vfs, File builder, String path) {
        // A new OLAP file system over the builder directory is created on every call.
        OlapFileSystem oFS = OlapFileSystem.createFileSystem(
            vfs,
            builder
        );
        // The path is resolved relative to the builder directory through the virtual file system,
        // and its underlying file is returned.
        OlapFile oFile = oFS.create(path);
        File file = oFile.__getUnderlying();
        return file;
    }
}
