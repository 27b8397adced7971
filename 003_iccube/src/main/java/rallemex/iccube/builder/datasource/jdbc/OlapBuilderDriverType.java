package rallemex.iccube.builder.datasource.jdbc;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.jetbrains.annotations.Nullable;

/**
 * How the JDBC URL of a data source is made: from a driver class and an URL prefix (server, port and
 * database), or given as is (the database name is the JDBC URL). Any JDBC driver on the class path
 * is used through DriverManager.
 */
public enum OlapBuilderDriverType {

    POSTGRES("jdbc:postgresql://", 5432),
    MYSQL("jdbc:mysql://", 3306),
    MARIADB("jdbc:mariadb://", 3306),
    ORACLE("jdbc:oracle:thin:@//", 1521),
    SQLSERVER("jdbc:sqlserver://", 1433),
    DB2("jdbc:db2://", 50000),
    HSQLDB("jdbc:hsqldb:hsql://", 9001),
    SERVER_AS_JDBCDRIVER_DBNAME_AS_JDBCURL(null, -1);

    @Nullable
    private final String urlPrefix;

    private final int defaultPort;

    OlapBuilderDriverType(@Nullable String urlPrefix, int defaultPort) {
        this.urlPrefix = urlPrefix;
        this.defaultPort = defaultPort;
    }

    /**
     * The JDBC URL: server, port and database after the prefix (SQL Server takes the database as a
     * property); the database name itself for SERVER_AS_JDBCDRIVER_DBNAME_AS_JDBCURL.
     */
    public String createUrl(@Nullable String server, @Nullable String port, @Nullable String dbName) {
        if (urlPrefix == null) {
            return dbName;
        }
        final String p = port == null || port.isBlank() ? String.valueOf(defaultPort) : port.trim();
        if (this == SQLSERVER) {
            return urlPrefix + server + ":" + p + (dbName != null && !dbName.isBlank() ? ";databaseName=" + dbName : "");
        }
        return urlPrefix + server + ":" + p + "/" + (dbName != null ? dbName : "");
    }

    /**
     * The properties the JDBC driver accepts for the URL (none when no driver accepts it).
     */
    public List<DriverPropertyInfo> getJdbcProperties(@Nullable String url) {
        final String jdbcUrl = url != null ? url : createUrl("localhost", null, "");
        try {
            final Driver driver = DriverManager.getDriver(jdbcUrl);
            return new ArrayList<>(Arrays.asList(driver.getPropertyInfo(jdbcUrl, new Properties())));
        } catch (SQLException ex) {
            return new ArrayList<>();
        }
    }
}
