package rallemex.iccube.builder.datasource.jdbc.ux;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderDriverType;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.Nullable;

/**
 * A JDBC data source of SQL Anywhere (host, server and database names) (the JDBC driver must be on the class path).
 */
@XmlRootElement(name = "sqlAnywhereJdbcDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class UxBuilderSqlAnywhereJdbcDataSource extends OlapBuilderJdbcDataSource {

    public static final CdProperty HOST = new CdReadWriteProperty(UxBuilderSqlAnywhereJdbcDataSource.class, "host", CdProperty.Access.FIELD);

    @XmlElement(name = "host")
    private String host;

    public UxBuilderSqlAnywhereJdbcDataSource() {
        setDriverType(OlapBuilderDriverType.SERVER_AS_JDBCDRIVER_DBNAME_AS_JDBCURL);
    }

    @Override
    protected String createBaseJdbcUrl() {
        return "jdbc:sqlanywhere:Host=" + nz(host) + ";ServerName=" + nz(getServerName()) + ";DatabaseName=" + nz(getDbNameEx());
    }

    private String port(String defaultPort) {
        return getPortNumber() == null || getPortNumber().isBlank() ? defaultPort : getPortNumber().trim();
    }

    private static String nz(@Nullable String value) {
        return value != null ? value : "";
    }
}
