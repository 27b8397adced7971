package rallemex.iccube.builder;

import rallemex.iccube.builder.datasource.csv.OlapBuilderCSVDataSource;
import rallemex.iccube.builder.datasource.csv.OlapBuilderCSVDataTable;
import rallemex.iccube.builder.datasource.file.json.OlapBuilderFileJsonDataTable;
import rallemex.iccube.builder.datasource.file.json.OlapBuilderJsonDataSource;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;
import rallemex.iccube.builder.type.OlapBuilderInputType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Tables of a directory: CSV files (quotes, separators and new lines in values) and JSON files.
 */
class OlapBuilderFileDataSourceTest {

    @TempDir
    Path dir;

    @Test
    void csvTableDiscoverAndRead() throws Exception {
        Files.writeString(dir.resolve("sales.csv"), "country;amount;note\nFrance;12.5;\"a;b\"\nItaly;7;\"two\nlines\"\n", StandardCharsets.UTF_8);
        final OlapBuilderCSVDataSource ds = new OlapBuilderCSVDataSource("files", dir.toString());
        final IOlapBuilderConnection connection = ds.createConnection(null, false);
        connection.open(null);
        assertEquals(List.of("sales.csv"), ds.discoverAllTablesNames(connection, true, null));

        final OlapBuilderCSVDataTable table = ds.createEmptyDiscoverTable("sales.csv");
        table.setSeparator(";");
        final OlapBuilderErrorManager errors = new OlapBuilderErrorManager(false);
        table.resetColumns(table.discoverAllColumns(null, connection, errors));
        assertTrue(errors.getErrors().isEmpty());
        assertEquals(List.of("country", "amount", "note"), table.getAllColumns().stream().map(IOlapBuilderDataColumnDef::getName).toList());
        ((OlapBuilderDataColumn) table.getAllColumns().get(1)).setType(OlapBuilderInputType.DOUBLE);

        final List<List<Object>> rows = new ArrayList<>();
        table.readRows(null, connection, -1, rows::add);
        assertEquals(2, rows.size());
        assertEquals(List.of("France", "12.5", "a;b"), rows.get(0));
        assertEquals("two\nlines", rows.get(1).get(2));
        assertEquals(7.0, OlapBuilderInputType.DOUBLE.getTypeConverter().toJavaNativeValue("amount", rows.get(1).get(1)));

        final List<List<Object>> first = new ArrayList<>();
        table.readRows(null, connection, 1, first::add);
        assertEquals(1, first.size());
    }

    @Test
    void jsonTableReadsTheArrayAtTheRoot() throws Exception {
        Files.writeString(dir.resolve("cities.json"), "{\"data\":{\"items\":[{\"city\":\"Paris\",\"pop\":2.1,\"tags\":[\"a\"]},{\"city\":\"Rome\",\"capital\":true}]}}", StandardCharsets.UTF_8);
        final OlapBuilderJsonDataSource ds = new OlapBuilderJsonDataSource("json", dir.toString());
        final IOlapBuilderConnection connection = ds.createConnection(null, false);
        final OlapBuilderFileJsonDataTable table = ds.createEmptyDiscoverTable("cities.json");
        OlapBuilderFileJsonDataTable.JSON_ROOT.set(table, "data.items");
        table.resetColumns(table.discoverAllColumns(null, connection, new OlapBuilderErrorManager(false)));
        assertEquals(List.of("city", "pop", "tags", "capital"), table.getAllColumns().stream().map(IOlapBuilderDataColumnDef::getName).toList());
        assertEquals(OlapBuilderInputType.DOUBLE, table.getAllColumns().get(1).getType());

        final List<List<Object>> rows = new ArrayList<>();
        table.readRows(null, connection, -1, rows::add);
        assertEquals("[\"a\"]", rows.get(0).get(2));
        assertEquals(Boolean.TRUE, rows.get(1).get(3));
        assertEquals(null, rows.get(1).get(1));
    }
}
