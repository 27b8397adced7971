package rallemex.iccube.builder;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataTable;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcUnionDataTable;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderSqlServerJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderUrlJdbcDataSource;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.type.OlapBuilderInputType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A JDBC data source on an in-process HSQLDB database: tables discovered, columns discovered with
 * their types, rows read.
 */
class OlapBuilderJdbcDataSourceTest {

    @Test
    void discoverAndReadTables() throws Exception {
        final String url = "jdbc:hsqldb:mem:builder" + System.nanoTime();
        try (Connection db = DriverManager.getConnection(url, "SA", ""); Statement st = db.createStatement()) {
            st.execute("CREATE TABLE SALES (COUNTRY VARCHAR(20), AMOUNT DOUBLE, DAY DATE)");
            st.execute("INSERT INTO SALES VALUES ('France', 12.5, DATE '2024-01-31')");
            st.execute("INSERT INTO SALES VALUES ('Italy', 7, DATE '2024-02-01')");

            final UxBuilderUrlJdbcDataSource ds = new UxBuilderUrlJdbcDataSource();
            OlapBuilderBaseDataSource.NAME.set(ds, "db");
            OlapBuilderJdbcDataSource.DB_NAME.set(ds, url);
            OlapBuilderJdbcDataSource.USER.set(ds, "SA");
            OlapBuilderJdbcDataSource.SCHEMA_NAME.set(ds, "PUBLIC");
            assertEquals(url, ds.getJdbcUrl());

            try (OlapBuilderConnectionPool pool = new OlapBuilderConnectionPool()) {
                final IOlapBuilderConnection connection = pool.getOrCreateOpenedConnection(null, ds);
                assertEquals(List.of("SALES"), ds.discoverAllTablesNames(connection, true, null));
                assertTrue(ds.discoverAllTablesNames(connection, true, "nothing").isEmpty());

                final OlapBuilderJdbcDataTable table = ds.createEmptyDiscoverTable("SALES");
                final OlapBuilderErrorManager errors = new OlapBuilderErrorManager(false);
                table.resetColumns(table.discoverAllColumns(null, connection, errors));
                assertTrue(errors.getErrors().isEmpty());
                final List<IOlapBuilderDataColumnDef> columns = table.getAllColumns();
                assertEquals(List.of("COUNTRY", "AMOUNT", "DAY"), columns.stream().map(IOlapBuilderDataColumnDef::getName).toList());
                assertEquals(OlapBuilderInputType.DOUBLE, columns.get(1).getType());
                assertEquals(OlapBuilderInputType.DATE, columns.get(2).getType());

                final List<List<Object>> rows = new ArrayList<>();
                table.readRows(null, connection, -1, rows::add);
                assertEquals(2, rows.size());
                assertEquals("France", rows.get(0).get(0));
                assertEquals(new org.joda.time.LocalDate(2024, 2, 1), OlapBuilderInputType.DATE.getTypeConverter().toJavaNativeValue("DAY", rows.get(1).get(2)));

                final OlapBuilderJdbcDataTable missing = ds.createEmptyDiscoverTable("NO_SUCH_TABLE");
                final OlapBuilderErrorManager missingErrors = new OlapBuilderErrorManager(false);
                assertTrue(missing.discoverAllColumns(null, connection, missingErrors).isEmpty());
                assertEquals(1, missingErrors.getErrors().size());
            }
        }
    }

    @Test
    void sqlServerUrlParamsAreSemicolonProperties() throws Exception {
        final UxBuilderSqlServerJdbcDataSource ds = new UxBuilderSqlServerJdbcDataSource();
        OlapBuilderJdbcDataSource.SERVER_NAME.set(ds, "db1");
        OlapBuilderJdbcDataSource.DB_NAME.set(ds, "sales");
        OlapBuilderJdbcDataSource.URL_PARAMS.set(ds, "encrypt=false\nloginTimeout=5");
        assertEquals("jdbc:sqlserver://db1:1433;databaseName=sales;encrypt=false;loginTimeout=5", ds.getJdbcUrl());
    }

    @Test
    void unionTableReadsPartitionsWithItsFetchSize() throws Exception {
        final UxBuilderUrlJdbcDataSource ds = new UxBuilderUrlJdbcDataSource();
        OlapBuilderBaseDataSource.NAME.set(ds, "pg");
        OlapBuilderJdbcDataSource.DB_NAME.set(ds, "jdbc:postgresql://127.0.0.1:5432/fenvenex?user=fenvenex&password=fenvenex");
        final var constructor = OlapBuilderJdbcUnionDataTable.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        final OlapBuilderJdbcUnionDataTable table = constructor.newInstance();
        OlapBuilderJdbcUnionDataTable.FETCH_SIZE.set(table, 10);
        OlapBuilderJdbcUnionDataTable.PARTITIONS_SQL.set(table, "select 'p'");
        // row 500 fails: the first row is read before it only when rows are fetched 10 at a time
        OlapBuilderJdbcUnionDataTable.PARTITION_SQL.set(table, "select 1 / (500 - x) from generate_series(1, 1000) x where ? = 'p'");
        final List<List<Object>> rows = new ArrayList<>();
        try (OlapBuilderConnectionPool pool = new OlapBuilderConnectionPool()) {
            table.readRows(null, pool.getOrCreateOpenedConnection(null, ds), -1, row -> !rows.add(row));
        }
        assertEquals(List.of(List.of(0)), rows);
    }
}
