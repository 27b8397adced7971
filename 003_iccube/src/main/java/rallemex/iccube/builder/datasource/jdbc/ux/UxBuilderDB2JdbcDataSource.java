package rallemex.iccube.builder.datasource.jdbc.ux;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderDriverType;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A JDBC data source of DB2 (the JDBC driver must be on the class path).
 */
@XmlRootElement(name = "db2JdbcDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class UxBuilderDB2JdbcDataSource extends OlapBuilderJdbcDataSource {

    public UxBuilderDB2JdbcDataSource() {
        setDriverType(OlapBuilderDriverType.DB2);
    }
}
