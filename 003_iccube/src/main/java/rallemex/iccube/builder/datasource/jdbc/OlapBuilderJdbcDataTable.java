package rallemex.iccube.builder.datasource.jdbc;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A table (or view) of a JDBC database, read with "select * from" the table.
 */
@XmlRootElement(name = "jdbcDataTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderJdbcDataTable extends OlapBuilderBaseDataTable<OlapBuilderJdbcDataSource> {

    public static final CdProperty FETCH_SIZE = new CdReadWriteProperty(OlapBuilderJdbcDataTable.class, "fetchSize", CdProperty.Access.FIELD);
    public static final CdProperty PARTITIONING_COLUMN_NAME = new CdReadWriteProperty(OlapBuilderJdbcDataTable.class, "partitioningColumnName", CdProperty.Access.FIELD);

    @XmlElement(name = "tableName")
    private String tableName;

    @XmlElement(name = "fetchSize")
    private int fetchSize;

    @XmlElement(name = "partitioningColumnName")
    private String partitioningColumnName;

    protected OlapBuilderJdbcDataTable() {
    }

    public OlapBuilderJdbcDataTable(String tableName, int fetchSize) {
        super(tableName);
        this.tableName = tableName;
        this.fetchSize = fetchSize;
    }

    @Override
    public String getFileName() {
        return tableName;
    }

    /**
     * The editor has no table name (only the name, read-only for a discovered table): an edited
     * discovered table keeps its own and its columns are not read again.
     */
    @Override
    public boolean isRefreshColumnOnUpdate(IOlapBuilderDataTableDef edited) {
        return !isDiscoveredInDataSource() && super.isRefreshColumnOnUpdate(edited);
    }

    public int getFetchSize() {
        return fetchSize;
    }

    /**
     * The statement reading the rows (the table name is quoted per part when it is not a plain name).
     */
    protected String getSqlStatement(Connection connection) throws SQLException {
        final String quote = connection.getMetaData().getIdentifierQuoteString().trim();
        final StringBuilder sb = new StringBuilder("select * from ");
        final String[] parts = tableName.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            final boolean plain = parts[i].matches("[A-Za-z_][A-Za-z0-9_]*");
            sb.append(plain || quote.isEmpty() ? parts[i] : quote + parts[i].replace(quote, quote + quote) + quote);
        }
        return sb.toString();
    }

    @Override
    protected List<IOlapBuilderDataColumnDef> doDiscoverAllColumns(OlapRuntimeContext context, IOlapBuilderConnection connection) throws SQLException {
        final Connection jdbc = ((OlapBuilderJdbcConnection) connection).getConnection();
        try (PreparedStatement st = jdbc.prepareStatement(getSqlStatement(jdbc))) {
            st.setMaxRows(1);
            try (ResultSet rs = st.executeQuery()) {
                final List<IOlapBuilderDataColumnDef> columns = new ArrayList<>();
                addColumns(columns, rs.getMetaData());
                return columns;
            }
        }
    }

    @Override
    public void readRows(OlapRuntimeContext context, IOlapBuilderConnection connection, int limit, RowConsumer consumer) throws SQLException {
        final Connection jdbc = ((OlapBuilderJdbcConnection) connection).getConnection();
        try (PreparedStatement st = jdbc.prepareStatement(getSqlStatement(jdbc))) {
            if (fetchSize > 0) {
                st.setFetchSize(fetchSize);
            }
            if (limit > 0) {
                st.setMaxRows(limit);
            }
            try (ResultSet rs = st.executeQuery()) {
                final int count = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    if (!consumer.onRow(rowValues(rs, count))) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The values of the current row of the result (count columns).
     */
    protected static List<Object> rowValues(ResultSet rs, int count) throws SQLException {
        final List<Object> values = new ArrayList<>(count);
        for (int c = 1; c <= count; c++) {
            values.add(rs.getObject(c));
        }
        return values;
    }

    /**
     * Adds a column per column of the result (its label, SQL type and the input type for it).
     */
    protected static void addColumns(List<IOlapBuilderDataColumnDef> columns, ResultSetMetaData meta) throws SQLException {
        for (int c = 1; c <= meta.getColumnCount(); c++) {
            columns.add(new OlapBuilderDataColumn(toInputType(meta.getColumnType(c)), meta.getColumnTypeName(c), meta.getColumnLabel(c)));
        }
    }

    /**
     * The input type of a java.sql.Types type.
     */
    public static OlapBuilderInputType toInputType(int sqlType) {
        return switch (sqlType) {
            case Types.BOOLEAN, Types.BIT -> OlapBuilderInputType.BOOLEAN;
            case Types.TINYINT, Types.SMALLINT -> OlapBuilderInputType.SHORT;
            case Types.INTEGER -> OlapBuilderInputType.INTEGER;
            case Types.BIGINT -> OlapBuilderInputType.LONG;
            case Types.REAL -> OlapBuilderInputType.FLOAT;
            case Types.FLOAT, Types.DOUBLE, Types.DECIMAL, Types.NUMERIC -> OlapBuilderInputType.DOUBLE;
            case Types.DATE -> OlapBuilderInputType.DATE;
            case Types.TIMESTAMP, Types.TIMESTAMP_WITH_TIMEZONE -> OlapBuilderInputType.DATETIME;
            case Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR, Types.LONGNVARCHAR, Types.CLOB, Types.NCLOB -> OlapBuilderInputType.STRING;
            case Types.JAVA_OBJECT, Types.OTHER -> OlapBuilderInputType.JAVA_OBJECT;
            default -> OlapBuilderInputType.DB_TYPE_UNSUPPORTED;
        };
    }
}
