package rallemex.iccube.builder.datasource.file;

import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A data source of the files of a directory: its tables are discovered from the file names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderBaseDirectoryDataSource<DT extends OlapBuilderBaseDataTable> extends OlapBuilderBaseDataSource<DT> {

    @XmlElement(name = "directory")
    private String directory;

    @XmlElement(name = "checkColumnSize")
    private boolean checkColumnSize;

    protected OlapBuilderBaseDirectoryDataSource() {
    }

    protected OlapBuilderBaseDirectoryDataSource(String name, String directory) {
        super(name);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * Whether every row must have as many values as the table has columns.
     */
    public boolean isCheckColumnSize() {
        return checkColumnSize;
    }

    @Override
    public IOlapBuilderConnection createConnection(OlapRuntimeContext context, boolean forCheckOrRefresh) {
        // A relative directory (as the file chooser gives it) is below the root of the file system.
        final boolean relative = directory != null && !directory.isBlank() && !new File(directory.trim()).isAbsolute();
        return new OlapBuilderDirectoryConnection(this, relative ? new File(context.getRootFileSystem().getRoot(), directory.trim()).getPath() : directory);
    }

    @Override
    public boolean isDiscoverTablesSupported() {
        return directory != null && !directory.isBlank();
    }

    /**
     * The files of the directory.
     */
    @Override
    public List<String> discoverAllTablesNames(IOlapBuilderConnection connection, boolean filterSystemTables, @Nullable String filterTables) {
        final List<String> names = new ArrayList<>();
        for (File file : OlapBuilderFileDataSources.listFiles(((OlapBuilderDirectoryConnection) connection).getDirectory(), null, true)) {
            if (acceptTableName(file.getName(), filterTables)) {
                names.add(file.getName());
            }
        }
        return names;
    }
}
