package rallemex.iccube.builder.datasource.file;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.security.CdPassword;
import rallemex.common.xml.CdPasswordXmlAdapter;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A data source of text files of a directory (or URLs).
 */
@XmlRootElement(name = "fileDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderFileDataSource extends OlapBuilderBaseDataSource<OlapBuilderBaseFileDataTable> implements IOlapBuilderHttpAuthentication {

    public static final CdProperty DIRECTORY = new CdReadWriteProperty(OlapBuilderFileDataSource.class, "directory", CdProperty.Access.FIELD);
    public static final CdProperty CHECK_COLUMN_SIZE = new CdReadWriteProperty(OlapBuilderFileDataSource.class, "checkColumnSize", CdProperty.Access.FIELD);
    public static final CdProperty BASIC_USER = new CdReadWriteProperty(OlapBuilderFileDataSource.class, "basicUser", CdProperty.Access.FIELD);
    public static final CdProperty BASIC_PWD = new CdReadWriteProperty(OlapBuilderFileDataSource.class, "basicPassword", CdProperty.Access.FIELD);
    public static final CdProperty HEADER = new CdReadWriteProperty(OlapBuilderFileDataSource.class, "header", CdProperty.Access.FIELD);

    @XmlElement(name = "directory")
    private String directory;

    @XmlElement(name = "checkColumnSize")
    private boolean checkColumnSize;

    @XmlElement(name = "basicUser")
    private String basicUser;

    @XmlElement(name = "basicPassword")
    @XmlJavaTypeAdapter(CdPasswordXmlAdapter.class)
    private CdPassword basicPassword;

    @XmlElement(name = "header")
    private String header;

    public OlapBuilderFileDataSource() {
    }

    public OlapBuilderFileDataSource(String name, String directory) {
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
    @Nullable
    public String getBasicUser() {
        return basicUser;
    }

    @Override
    @Nullable
    public CdPassword getBasicPassword() {
        return basicPassword;
    }

    @Override
    @Nullable
    public String getHeaders() {
        return header;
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
    public OlapBuilderFileLineDataTable createEmptyDiscoverTable(String tableName) {
        final OlapBuilderFileLineDataTable table = new OlapBuilderFileLineDataTable(tableName);
        table.setDataSource(this);
        return table;
    }

    @Override
    protected List<Class<? extends OlapBuilderBaseDataTable>> getCreateTableTypes() {
        final List<Class<? extends OlapBuilderBaseDataTable>> types = new ArrayList<>();
        types.add(OlapBuilderFileLineDataTable.class);
        types.add(OlapBuilderMultiFileLineDataTable.class);
        types.add(OlapBuilderHttpFileLineDataTable.class);
        return types;
    }
}
