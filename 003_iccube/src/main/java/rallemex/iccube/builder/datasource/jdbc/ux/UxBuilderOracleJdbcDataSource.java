package rallemex.iccube.builder.datasource.jdbc.ux;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderDriverType;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A JDBC data source of Oracle (the JDBC driver must be on the class path).
 */
@XmlRootElement(name = "oracleJdbcDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class UxBuilderOracleJdbcDataSource extends OlapBuilderJdbcDataSource {

    public UxBuilderOracleJdbcDataSource() {
        setDriverType(OlapBuilderDriverType.ORACLE);
    }
}
