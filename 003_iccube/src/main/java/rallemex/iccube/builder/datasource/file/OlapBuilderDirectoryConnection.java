package rallemex.iccube.builder.datasource.file;

import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * The "connection" of a data source of files: its directory (checked when opened; none for the
 * sources reading URLs only).
 */
public class OlapBuilderDirectoryConnection implements IOlapBuilderConnection {

    private final IOlapBuilderDataSource dataSource;

    @Nullable
    private final File directory;

    public OlapBuilderDirectoryConnection(IOlapBuilderDataSource dataSource, @Nullable String directory) {
        this.dataSource = dataSource;
        this.directory = directory == null || directory.isBlank() ? null : new File(directory.trim());
    }

    @Override
    public IOlapBuilderDataSource getDataSource() {
        return dataSource;
    }

    @Nullable
    public File getDirectory() {
        return directory;
    }

    /**
     * The file of that name in the directory (the name itself when absolute or without directory).
     */
    public File getFile(String fileName) {
        final File file = new File(fileName);
        return directory == null || file.isAbsolute() ? file : new File(directory, fileName);
    }

    @Override
    public void open(OlapRuntimeContext context) {
        if (directory != null && !directory.isDirectory()) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.DATASOURCE_CONNECTION_ERROR, dataSource.getName(), "the directory [" + directory + "] does not exist");
        }
    }

    @Override
    public void openForCheckConnection(OlapRuntimeContext context) {
        open(context);
    }

    @Override
    public void close() {
        // nothing kept open
    }
}
