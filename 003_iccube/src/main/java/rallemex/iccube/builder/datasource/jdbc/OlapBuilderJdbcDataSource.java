package rallemex.iccube.builder.datasource.jdbc;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.security.CdPassword;
import rallemex.common.xml.CdLocaleXmlAdapter;
import rallemex.common.xml.CdPasswordXmlAdapter;
import rallemex.iccube.builder.OlapBuilderConnectionPool;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.model.impl.reportquery.OlapReportDataSourceMeta;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * A JDBC database: the URL is made from the driver type, the server, the port and the database
 * (or is the database name itself); the tables are listed through the JDBC metadata.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderJdbcDataSource extends OlapBuilderBaseDataSource<OlapBuilderJdbcDataTable> {

    public static final CdProperty DRIVER_TYPE = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "driverType", CdProperty.Access.FIELD);
    public static final CdProperty DB_TYPE = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "dbType", CdProperty.Access.FIELD);
    public static final CdProperty SERVER_NAME = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "serverName", CdProperty.Access.FIELD);
    public static final CdProperty PORT_NUMBER = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "portNumber", CdProperty.Access.FIELD);
    public static final CdProperty DB_NAME = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "dbName", CdProperty.Access.FIELD);
    public static final CdProperty SCHEMA_NAME = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "schemaName", CdProperty.Access.FIELD);
    public static final CdProperty CATALOG_NAME = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "catalogName", CdProperty.Access.FIELD);
    public static final CdProperty USER = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "user", CdProperty.Access.FIELD);
    public static final CdProperty PASSWORD = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "password", CdProperty.Access.FIELD);
    public static final CdProperty URL_PARAMS = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "urlParams", CdProperty.Access.FIELD);
    public static final CdProperty PLAYGROUND = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "playground", CdProperty.Access.FIELD);
    public static final CdProperty DATE_FORMAT = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "dateFormat", CdProperty.Access.FIELD);
    public static final CdProperty DATE_FORMAT_NG = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "dateFormatNG", CdProperty.Access.FIELD);
    public static final CdProperty STRING_CONVERTER_LOCALE = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "stringConverterLocale", CdProperty.Access.FIELD);
    public static final CdProperty DISABLE_READ_ONLY_MODE = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "disableReadOnlyMode", CdProperty.Access.FIELD);
    public static final CdProperty DISABLE_AUTO_COMMIT_FALSE = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "disableAutoCommitFalse", CdProperty.Access.FIELD);
    public static final CdProperty INCLUDE_SYNONYMS = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "includeSynonyms", CdProperty.Access.FIELD);
    public static final CdProperty SIMILAR_TO = new CdReadWriteProperty(OlapBuilderJdbcDataSource.class, "similarTo", CdProperty.Access.FIELD);

    private static final int DEFAULT_FETCH_SIZE = 1000;

    @XmlElement(name = "driverType")
    private OlapBuilderDriverType driverType;

    @XmlElement(name = "dbType")
    private OlapBuilderDriverType dbType;

    @XmlElement(name = "serverName")
    private String serverName;

    @XmlElement(name = "portNumber")
    private String portNumber;

    @XmlElement(name = "dbName")
    private String dbName;

    @XmlElement(name = "schemaName")
    private String schemaName;

    @XmlElement(name = "catalogName")
    private String catalogName;

    @XmlElement(name = "user")
    private String user;

    @XmlElement(name = "password")
    @XmlJavaTypeAdapter(CdPasswordXmlAdapter.class)
    private CdPassword password;

    @XmlElement(name = "urlParams")
    private String urlParams;

    @XmlElement(name = "playground")
    private String playground;

    @XmlElement(name = "dateFormat")
    private String dateFormat;

    @XmlElement(name = "dateFormatNG")
    private String dateFormatNG;

    @XmlElement(name = "stringConverterLocale")
    @XmlJavaTypeAdapter(CdLocaleXmlAdapter.class)
    private Locale stringConverterLocale;

    @XmlElement(name = "disableReadOnlyMode")
    private boolean disableReadOnlyMode;

    @XmlElement(name = "disableAutoCommitFalse")
    private boolean disableAutoCommitFalse;

    @XmlElement(name = "includeSynonyms")
    private boolean includeSynonyms;

    @XmlElement(name = "similarTo")
    private OlapBuilderJdbcSimilarTo similarTo;

    protected OlapBuilderJdbcDataSource() {
    }

    protected OlapBuilderJdbcDataSource(String name, OlapBuilderDriverType driverType, String serverName, String portNumber, String dbName, String user, String password) {
        super(name);
        this.driverType = driverType;
        this.serverName = serverName;
        this.portNumber = portNumber;
        this.dbName = dbName;
        this.user = user;
        this.password = password != null ? new CdPassword(password, null) : null;
    }

    public OlapBuilderDriverType getDriverType() {
        return driverType;
    }

    public OlapBuilderDriverType getDbType() {
        return dbType != null ? dbType : driverType;
    }

    public String getDbNameEx() {
        return dbName;
    }

    @Nullable
    public String getCatalogName() {
        return catalogName;
    }

    public @Nullable String getSchemaName() {
        return schemaName;
    }

    public String getUser() {
        return user;
    }

    /**
     * The password in clear (null when none).
     */
    @Nullable
    public String getPassword() {
        return password != null ? password.getClearPassword() : null;
    }

    protected void setDriverType(OlapBuilderDriverType driverType) {
        this.driverType = driverType;
    }

    @Nullable
    protected String getServerName() {
        return serverName;
    }

    @Nullable
    protected String getPortNumber() {
        return portNumber;
    }

    @Nullable
    protected String getUrlParams() {
        return urlParams;
    }

    /**
     * The edition of the data source the UI edits: the data source itself (each database has its
     * own class, see the ux sub-package).
     */
    public OlapBuilderJdbcDataSource toUxEdition() {
        return this;
    }

    /**
     * The data source to persist from the edition the UI edited (the edition itself).
     */
    public OlapBuilderJdbcDataSource fromUxEdition() {
        return this;
    }

    /**
     * A table of the SQL statement (as given by the report) with all its columns selected.
     */
    public IOlapBuilderDataTableDef<?> createTableForExecuteSql(OlapEngineRequestContext context, OlapBuilderConnectionPool connectionPool,
                                                             OlapBuilderErrorManager errorManager, String sql) {
        final OlapBuilderJdbcStatementDataTable table = new OlapBuilderJdbcStatementDataTable("SQL", sql, getDefaultFetchSize());
        table.setDataSource(this);
        final IOlapBuilderConnection connection = connectionPool.getOrCreateOpenedConnection(context.asRuntimeContext(), this);
        final List<IOlapBuilderDataColumnDef> columns = table.discoverAllColumns(context.asRuntimeContext(), connection, errorManager);
        if (errorManager.hasErrors()) {
            throw new IllegalStateException(String.valueOf(errorManager.getErrors().get(0)));
        }
        table.resetColumns(columns);
        return table;
    }

    public String getPlayground() {
        return playground;
    }

    public int getDefaultFetchSize() {
        return DEFAULT_FETCH_SIZE;
    }

    public boolean isDisableReadOnlyMode() {
        return disableReadOnlyMode;
    }

    public boolean isDisableAutoCommitFalse() {
        return disableAutoCommitFalse;
    }

    /**
     * The JDBC URL followed by the URL parameters (one "key=value" per line, joined with '&' after a '?';
     * for SQL Server and HSQLDB, whose drivers take properties so, joined with ';' after a ';').
     */
    public String getJdbcUrl() {
        final String url = createBaseJdbcUrl();
        if (urlParams == null || urlParams.isBlank()) {
            return url;
        }
        final boolean semicolons = driverType == OlapBuilderDriverType.SQLSERVER || driverType == OlapBuilderDriverType.HSQLDB;
        final String params = String.join(semicolons ? ";" : "&", urlParams.trim().split("\\s*\\R\\s*"));
        return url + (semicolons ? ";" : url.contains("?") ? "&" : "?") + params;
    }

    /**
     * The JDBC URL (without the URL parameters) from the driver type, server, port and database.
     */
    protected String createBaseJdbcUrl() {
        final OlapBuilderDriverType type = driverType != null ? driverType : OlapBuilderDriverType.SERVER_AS_JDBCDRIVER_DBNAME_AS_JDBCURL;
        return type.createUrl(serverName, portNumber, dbName);
    }

    /**
     * Fails when no JDBC driver on the class path accepts the URL.
     */
    public void assertJdbcDriver() throws OlapBuilderJdbcDataSourceException {
        try {
            DriverManager.getDriver(getJdbcUrl());
        } catch (SQLException ex) {
            throw new OlapBuilderJdbcDataSourceException("dataSourceJdbcDriverMissing", ex);
        }
    }

    @Override
    public OlapReportDataSourceMeta getReportDataSourceMeta() {
        return new OlapReportDataSourceMeta("jdbc");
    }

    @Override
    public IOlapBuilderConnection createConnection(OlapRuntimeContext context, boolean forCheckOrRefresh) {
        return new OlapBuilderJdbcConnection(this);
    }

    @Override
    public boolean isDiscoverTablesSupported() {
        return true;
    }

    /**
     * The tables and views of the schema (all the schemas when none is set) from the JDBC metadata;
     * system tables are left out when asked.
     */
    @Override
    public List<String> discoverAllTablesNames(IOlapBuilderConnection connection, boolean filterSystemTables, @Nullable String filterTables) {
        final List<String> names = new ArrayList<>();
        try {
            final DatabaseMetaData meta = ((OlapBuilderJdbcConnection) connection).getConnection().getMetaData();
            final String[] types = includeSynonyms ? new String[]{"TABLE", "VIEW", "SYNONYM"} : new String[]{"TABLE", "VIEW"};
            final String schema = schemaName == null || schemaName.isBlank() ? null : schemaName;
            try (ResultSet rs = meta.getTables(catalogName, schema, "%", filterSystemTables ? types : null)) {
                while (rs.next()) {
                    final String tableSchema = rs.getString("TABLE_SCHEM");
                    final String tableName = rs.getString("TABLE_NAME");
                    final String name = schema == null && tableSchema != null ? tableSchema + "." + tableName : tableName;
                    if (acceptTableName(name, filterTables)) {
                        names.add(name);
                    }
                }
            }
        } catch (SQLException ex) {
            throw new IllegalStateException("JDBC metadata error [" + getName() + "] : " + ex.getMessage(), ex);
        }
        return names;
    }

    @Override
    protected List<Class<? extends OlapBuilderBaseDataTable>> getCreateTableTypes() {
        final List<Class<? extends OlapBuilderBaseDataTable>> types = new ArrayList<>();
        types.add(OlapBuilderJdbcStatementDataTable.class);
        types.add(OlapBuilderJdbcUnionDataTable.class);
        return types;
    }

    @Override
    public OlapBuilderJdbcDataTable createEmptyDiscoverTable(String tableName) {
        final OlapBuilderJdbcDataTable table = new OlapBuilderJdbcDataTable(tableName, getDefaultFetchSize());
        table.setDataSource(this);
        return table;
    }
}
