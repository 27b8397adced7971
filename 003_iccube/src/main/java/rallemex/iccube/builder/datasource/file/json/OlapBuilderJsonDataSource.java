package rallemex.iccube.builder.datasource.file.json;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.security.CdPassword;
import rallemex.common.xml.CdPasswordXmlAdapter;
import rallemex.iccube.builder.datasource.file.IOlapBuilderHttpAuthentication;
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
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A data source of JSON documents: files of a directory or URLs.
 */
@XmlRootElement(name = "jsonDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderJsonDataSource extends OlapBuilderBaseDataSource<OlapBuilderBaseJsonDataTable> implements IOlapBuilderHttpAuthentication {

    public static final CdProperty DIRECTORY = new CdReadWriteProperty(OlapBuilderJsonDataSource.class, "directory", CdProperty.Access.FIELD);
    public static final CdProperty CHECK_COLUMN_SIZE = new CdReadWriteProperty(OlapBuilderJsonDataSource.class, "checkColumnSize", CdProperty.Access.FIELD);
    public static final CdProperty BASIC_USER = new CdReadWriteProperty(OlapBuilderJsonDataSource.class, "basicUser", CdProperty.Access.FIELD);
    public static final CdProperty BASIC_PWD = new CdReadWriteProperty(OlapBuilderJsonDataSource.class, "basicPassword", CdProperty.Access.FIELD);
    public static final CdProperty HEADER = new CdReadWriteProperty(OlapBuilderJsonDataSource.class, "header", CdProperty.Access.FIELD);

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

    public OlapBuilderJsonDataSource() {
    }

    public OlapBuilderJsonDataSource(String name, String directory) {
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
    public OlapBuilderFileJsonDataTable createEmptyDiscoverTable(String tableName) {
        final OlapBuilderFileJsonDataTable table = new OlapBuilderFileJsonDataTable(tableName);
        table.setDataSource(this);
        return table;
    }

    @Override
    protected List<Class<? extends OlapBuilderBaseDataTable>> getCreateTableTypes() {
        final List<Class<? extends OlapBuilderBaseDataTable>> types = new ArrayList<>();
        types.add(OlapBuilderFileJsonDataTable.class);
        types.add(OlapBuilderMultiFileJsonDataTable.class);
        types.add(OlapBuilderHttpJsonDataTable.class);
        return types;
    }
}
