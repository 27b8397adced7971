package rallemex.iccube.builder.datasource.jdbc.ux;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderDriverType;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.Nullable;

/**
 * A JDBC data source of Sybase ASE (the JDBC driver must be on the class path).
 */
@XmlRootElement(name = "sybaseJdbcDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class UxBuilderSybaseJdbcDataSource extends OlapBuilderJdbcDataSource {

    public UxBuilderSybaseJdbcDataSource() {
        setDriverType(OlapBuilderDriverType.SERVER_AS_JDBCDRIVER_DBNAME_AS_JDBCURL);
    }

    @Override
    protected String createBaseJdbcUrl() {
        return "jdbc:sybase:Tds:" + getServerName() + ":" + port("5000") + "/" + nz(getDbNameEx());
    }

    private String port(String defaultPort) {
        return getPortNumber() == null || getPortNumber().isBlank() ? defaultPort : getPortNumber().trim();
    }

    private static String nz(@Nullable String value) {
        return value != null ? value : "";
    }
}
