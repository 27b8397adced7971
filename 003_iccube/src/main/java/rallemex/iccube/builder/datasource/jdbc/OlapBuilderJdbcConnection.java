package rallemex.iccube.builder.datasource.jdbc;

import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A JDBC connection of a JDBC data source (any driver registered with DriverManager), in the data
 * source's schema when one is set.
 */
public class OlapBuilderJdbcConnection implements IOlapBuilderConnection {

    private final OlapBuilderJdbcDataSource dataSource;

    private Connection connection;

    public OlapBuilderJdbcConnection(OlapBuilderJdbcDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public OlapBuilderJdbcDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public void open(OlapRuntimeContext context) {
        if (connection != null) {
            return;
        }
        try {
            final Properties props = new Properties();
            if (dataSource.getUser() != null) {
                props.setProperty("user", dataSource.getUser());
            }
            if (dataSource.getPassword() != null) {
                props.setProperty("password", dataSource.getPassword());
            }
            connection = DriverManager.getConnection(dataSource.getJdbcUrl(), props);
            if (dataSource.getSchemaName() != null && !dataSource.getSchemaName().isBlank()) {
                connection.setSchema(dataSource.getSchemaName());
            }
            if (!dataSource.isDisableReadOnlyMode()) {
                connection.setReadOnly(true);
            }
            if (!dataSource.isDisableAutoCommitFalse()) {
                connection.setAutoCommit(false);
            }
        } catch (SQLException ex) {
            throw new OlapBuilderErrorException(ex, OlapBuilderErrorCode.DATASOURCE_CONNECTION_ERROR, dataSource.getName(), ex.getMessage());
        }
    }

    @Override
    public void openForCheckConnection(OlapRuntimeContext context) {
        open(context);
    }

    public Connection getConnection() {
        if (connection == null) {
            throw new IllegalStateException("JDBC connection not opened [" + dataSource.getName() + "]");
        }
        return connection;
    }

    @Override
    public void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException ignored) {
                // closing: nothing left to do with the connection
            }
            connection = null;
        }
    }
}
