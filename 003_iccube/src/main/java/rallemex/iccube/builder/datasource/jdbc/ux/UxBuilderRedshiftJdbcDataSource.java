package rallemex.iccube.builder.datasource.jdbc.ux;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderDriverType;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.Nullable;

/**
 * A JDBC data source of Amazon Redshift (the JDBC driver must be on the class path).
 */
@XmlRootElement(name = "redshiftJdbcDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class UxBuilderRedshiftJdbcDataSource extends OlapBuilderJdbcDataSource {

    public UxBuilderRedshiftJdbcDataSource() {
        setDriverType(OlapBuilderDriverType.SERVER_AS_JDBCDRIVER_DBNAME_AS_JDBCURL);
    }

    @Override
    protected String createBaseJdbcUrl() {
        return "jdbc:redshift://" + getServerName() + ":" + port("5439") + "/" + nz(getDbNameEx());
    }

    private String port(String defaultPort) {
        return getPortNumber() == null || getPortNumber().isBlank() ? defaultPort : getPortNumber().trim();
    }

    private static String nz(@Nullable String value) {
        return value != null ? value : "";
    }
}
