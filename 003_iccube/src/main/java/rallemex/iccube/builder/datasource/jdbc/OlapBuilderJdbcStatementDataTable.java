package rallemex.iccube.builder.datasource.jdbc;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.sql.Connection;

/**
 * Rows of a SQL statement written by the user (not discovered in the database).
 */
@XmlRootElement(name = "jdbcStatementDataTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderJdbcStatementDataTable extends OlapBuilderJdbcDataTable {

    public static final CdProperty FETCH_SIZE = OlapBuilderJdbcDataTable.FETCH_SIZE;
    public static final CdProperty SQL_STATEMENT = new CdReadWriteProperty(OlapBuilderJdbcStatementDataTable.class, "sqlStatement", CdProperty.Access.FIELD);
    public static final CdProperty SQL_INCREMENTAL_STATEMENT = new CdReadWriteProperty(OlapBuilderJdbcStatementDataTable.class, "sqlIncrementalStatement", CdProperty.Access.FIELD);

    @XmlElement(name = "sqlStatement")
    private String sqlStatement;

    @XmlElement(name = "sqlIncrementalStatement")
    private String sqlIncrementalStatement;

    protected OlapBuilderJdbcStatementDataTable() {
    }

    public OlapBuilderJdbcStatementDataTable(String name, String sqlStatement, int fetchSize) {
        super(name, fetchSize);
        this.sqlStatement = sqlStatement;
    }

    @Override
    public boolean isDiscoveredInDataSource() {
        return false;
    }

    @Override
    protected String getSqlStatement(Connection connection) {
        return sqlStatement;
    }
}
