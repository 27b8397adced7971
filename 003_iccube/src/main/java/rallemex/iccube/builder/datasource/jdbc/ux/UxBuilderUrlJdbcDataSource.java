package rallemex.iccube.builder.datasource.jdbc.ux;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderDriverType;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A JDBC data source of any database (the database name is the JDBC URL) (the JDBC driver must be on the class path).
 */
@XmlRootElement(name = "urlJdbcDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class UxBuilderUrlJdbcDataSource extends OlapBuilderJdbcDataSource {

    public UxBuilderUrlJdbcDataSource() {
        setDriverType(OlapBuilderDriverType.SERVER_AS_JDBCDRIVER_DBNAME_AS_JDBCURL);
    }
}
