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
 * A JDBC data source of Snowflake (with its warehouse) (the JDBC driver must be on the class path).
 */
@XmlRootElement(name = "snowflakeJdbcDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class UxBuilderSnowflakeJdbcDataSource extends OlapBuilderJdbcDataSource {

    public static final CdProperty WAREHOUSE = new CdReadWriteProperty(UxBuilderSnowflakeJdbcDataSource.class, "warehouse", CdProperty.Access.FIELD);

    @XmlElement(name = "warehouse")
    private String warehouse;

    public UxBuilderSnowflakeJdbcDataSource() {
        setDriverType(OlapBuilderDriverType.SERVER_AS_JDBCDRIVER_DBNAME_AS_JDBCURL);
    }

    @Override
    protected String createBaseJdbcUrl() {
        return "jdbc:snowflake://" + getServerName() + "/?db=" + nz(getDbNameEx()) + (getSchemaName() != null ? "&schema=" + getSchemaName() : "") + (warehouse != null && !warehouse.isBlank() ? "&warehouse=" + warehouse : "");
    }

    private String port(String defaultPort) {
        return getPortNumber() == null || getPortNumber().isBlank() ? defaultPort : getPortNumber().trim();
    }

    private static String nz(@Nullable String value) {
        return value != null ? value : "";
    }
}
