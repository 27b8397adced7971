package rallemex.iccube.builder.datasource.jdbc;

/**
 * The JDBC data source cannot be used (e.g. no JDBC driver accepts its URL); the message is a key
 * translated by the UI followed by the details.
 */
public class OlapBuilderJdbcDataSourceException extends Exception {

    private static final long serialVersionUID = 5160425447624981640L;

    public OlapBuilderJdbcDataSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
