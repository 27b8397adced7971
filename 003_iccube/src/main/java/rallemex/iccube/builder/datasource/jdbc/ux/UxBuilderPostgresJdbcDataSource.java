package rallemex.iccube.builder.datasource.jdbc.ux;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderDriverType;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A JDBC data source of PostgreSQL (the JDBC driver must be on the class path).
 */
@XmlRootElement(name = "postgresJdbcDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class UxBuilderPostgresJdbcDataSource extends OlapBuilderJdbcDataSource {

    public UxBuilderPostgresJdbcDataSource() {
        setDriverType(OlapBuilderDriverType.POSTGRES);
    }
}
