package rallemex.iccube.builder.datasource.jdbc.ux;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderDriverType;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A JDBC data source of SQL Server (the JDBC driver must be on the class path).
 */
@XmlRootElement(name = "sqlServerJdbcDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class UxBuilderSqlServerJdbcDataSource extends OlapBuilderJdbcDataSource {

    public UxBuilderSqlServerJdbcDataSource() {
        setDriverType(OlapBuilderDriverType.SQLSERVER);
    }
}
