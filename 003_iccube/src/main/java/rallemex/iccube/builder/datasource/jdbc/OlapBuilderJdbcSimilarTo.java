package rallemex.iccube.builder.datasource.jdbc;

/**
 * The database a generic JDBC URL data source behaves like (SQL dialect).
 */
public enum OlapBuilderJdbcSimilarTo {
    NONE,
    POSTGRES,
    MYSQL,
    ORACLE,
    SQLSERVER,
    DB2,
}
