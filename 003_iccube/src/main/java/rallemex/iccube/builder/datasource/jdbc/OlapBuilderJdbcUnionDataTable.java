package rallemex.iccube.builder.datasource.jdbc;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The union of the partitions listed by a statement: partitionsSql gives one value per row and
 * partitionSql is run for each value (its single parameter); columnsSql names the columns read.
 */
@XmlRootElement(name = "jdbcUnionDataTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderJdbcUnionDataTable extends OlapBuilderJdbcDataTable {

    public static final CdProperty FETCH_SIZE = OlapBuilderJdbcDataTable.FETCH_SIZE;
    public static final CdProperty PARTITIONS_SQL = new CdReadWriteProperty(OlapBuilderJdbcUnionDataTable.class, "partitionsSql", CdProperty.Access.FIELD);
    public static final CdProperty COLUMNS_SQL = new CdReadWriteProperty(OlapBuilderJdbcUnionDataTable.class, "columnsSql", CdProperty.Access.FIELD);
    public static final CdProperty PARTITION_SQL = new CdReadWriteProperty(OlapBuilderJdbcUnionDataTable.class, "partitionSql", CdProperty.Access.FIELD);

    @XmlElement(name = "partitionsSql")
    private String partitionsSql;

    @XmlElement(name = "columnsSql")
    private String columnsSql;

    @XmlElement(name = "partitionSql")
    private String partitionSql;

    protected OlapBuilderJdbcUnionDataTable() {
    }

    @Override
    public boolean isDiscoveredInDataSource() {
        return false;
    }

    private List<String> partitions(Connection connection) throws SQLException {
        final List<String> values = new ArrayList<>();
        try (PreparedStatement st = connection.prepareStatement(partitionsSql); ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return values;
    }

    /**
     * The columns of the first partition.
     */
    @Override
    protected List<IOlapBuilderDataColumnDef> doDiscoverAllColumns(OlapRuntimeContext context, IOlapBuilderConnection connection) throws SQLException {
        final Connection jdbc = ((OlapBuilderJdbcConnection) connection).getConnection();
        final List<IOlapBuilderDataColumnDef> columns = new ArrayList<>();
        final List<String> values = partitions(jdbc);
        if (values.isEmpty()) {
            return columns;
        }
        try (PreparedStatement st = jdbc.prepareStatement(partitionSql)) {
            st.setString(1, values.get(0));
            st.setMaxRows(1);
            try (ResultSet rs = st.executeQuery()) {
                addColumns(columns, rs.getMetaData());
            }
        }
        return columns;
    }

    /**
     * The rows of each partition: partitionSql run with the partition value as its parameter.
     */
    @Override
    public void readRows(OlapRuntimeContext context, IOlapBuilderConnection connection, int limit, RowConsumer consumer) throws SQLException {
        final Connection jdbc = ((OlapBuilderJdbcConnection) connection).getConnection();
        int read = 0;
        for (String value : partitions(jdbc)) {
            try (PreparedStatement st = jdbc.prepareStatement(partitionSql)) {
                if (getFetchSize() > 0) {
                    st.setFetchSize(getFetchSize());
                }
                st.setString(1, value);
                try (ResultSet rs = st.executeQuery()) {
                    final int count = rs.getMetaData().getColumnCount();
                    while (rs.next()) {
                        read++;
                        if (!consumer.onRow(rowValues(rs, count)) || (limit > 0 && read >= limit)) {
                            return;
                        }
                    }
                }
            }
        }
    }
}
