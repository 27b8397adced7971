package rallemex.iccube.builder.datasource.csv;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.datasource.file.OlapBuilderDirectoryConnection;
import rallemex.iccube.builder.datasource.file.OlapBuilderFileDataSources;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A data source of CSV files of a directory.
 */
@XmlRootElement(name = "csvDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderCSVDataSource extends OlapBuilderBaseDataSource<OlapBuilderCSVDataTable> {

    public static final CdProperty DIRECTORY = new CdReadWriteProperty(OlapBuilderCSVDataSource.class, "directory", CdProperty.Access.FIELD);
    public static final CdProperty CHECK_COLUMN_SIZE = new CdReadWriteProperty(OlapBuilderCSVDataSource.class, "checkColumnSize", CdProperty.Access.FIELD);

    @XmlElement(name = "directory")
    private String directory;

    @XmlElement(name = "checkColumnSize")
    private boolean checkColumnSize;

    public OlapBuilderCSVDataSource() {
    }

    public OlapBuilderCSVDataSource(String name, String directory) {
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
        return new OlapBuilderDirectoryConnection(this, directory);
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
        for (String name : OlapBuilderFileDataSources.listFileNames(((OlapBuilderDirectoryConnection) connection).getDirectory())) {
            if (acceptTableName(name, filterTables)) {
                names.add(name);
            }
        }
        return names;
    }

    @Override
    public OlapBuilderCSVDataTable createEmptyDiscoverTable(String tableName) {
        final OlapBuilderCSVDataTable table = new OlapBuilderCSVDataTable(tableName);
        table.setDataSource(this);
        return table;
    }

    @Override
    protected List<Class<? extends OlapBuilderBaseDataTable>> getCreateTableTypes() {
        final List<Class<? extends OlapBuilderBaseDataTable>> types = new ArrayList<>();
        types.add(OlapBuilderCSVDataTable.class);
        types.add(OlapBuilderMultiFilesCSVDataTable.class);
        types.add(OlapBuilderHttpCSVDataTable.class);
        return types;
    }
}
