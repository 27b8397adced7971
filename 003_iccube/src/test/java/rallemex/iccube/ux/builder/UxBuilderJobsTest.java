package rallemex.iccube.ux.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rallemex.iccube.server.IcCubeTestServer.set;

import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import rallemex.iccube.server.IcCubeServerTestBase;
import rallemex.iccube.server.IcCubeTestServer;

/**
 * The schema builder's jobs, in the order a user builds a schema behind the licence check: the schema definition,
 * a CSV folder and a PostgreSQL data source (a schema of its own, made and dropped by the test), tables, views,
 * the semantic layer, script/localisation/revisions, deployment. The wizards are driven as the console does:
 * each step is filled and validated, and the steps that the validation gives replace the next ones.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UxBuilderJobsTest extends IcCubeServerTestBase {

    private static final Gson GSON = new Gson();

    private static final String PG_URL = "jdbc:postgresql://127.0.0.1:5432/fenvenex";

    private static final String PG_SCHEMA = "iccube_" + UUID.randomUUID().toString().substring(0, 8);

    @BeforeAll
    static void start() throws Exception {
        Files.writeString(Files.createDirectories(tmp.resolve("data/csv")).resolve("sales.csv"), "id,country,city\n1,CH,Bern\n2,CH,Zurich\n3,FR,Paris\n");
        try (Connection db = DriverManager.getConnection(PG_URL, "fenvenex", "fenvenex"); Statement ddl = db.createStatement()) {
            ddl.execute("CREATE SCHEMA " + PG_SCHEMA);
            ddl.execute("CREATE TABLE " + PG_SCHEMA + ".product (id INT, name VARCHAR(20), category VARCHAR(20))");
            try (PreparedStatement insert = db.prepareStatement("INSERT INTO " + PG_SCHEMA + ".product VALUES (?, ?, ?)")) {
                for (Object[] row : new Object[][]{{1, "Cheese", "Food"}, {2, "Wine", "Drink"}, {3, "Bread", "Food"}}) {
                    for (int k = 0; k < row.length; k++) {
                        insert.setObject(k + 1, row[k]);
                    }
                    insert.executeUpdate();
                }
            }
        }
        server = IcCubeTestServer.licensed(tmp);
        server.login("admin", "admin");
    }

    @AfterAll
    static void dropSchema() throws Exception {
        try (Connection db = DriverManager.getConnection(PG_URL, "fenvenex", "fenvenex"); Statement ddl = db.createStatement()) {
            ddl.execute("DROP SCHEMA " + PG_SCHEMA + " CASCADE");
        }
    }

    /**
     * The reply of a UX query (path under /icCube/ux-api/console/) of the schema Sales to JSON parameters (name, value, ...).
     */
    private static JsonObject reply(String path, Object... params) throws Exception {
        final JsonObject body = new JsonObject();
        body.addProperty("schemaName", "Sales");
        body.addProperty("schemaFile", "Sales.icc-schema");
        for (int i = 0; i < params.length; i += 2) {
            body.add((String) params[i], GSON.toJsonTree(params[i + 1]));
        }
        final HttpResponse<String> reply = server.post("/icCube/ux-api/console/" + path, "application/json", body.toString());
        assertEquals(200, reply.statusCode(), reply.body());
        return JsonParser.parseString(reply.body()).getAsJsonObject();
    }

    /**
     * The payload of a reply that must be ok.
     */
    private static JsonObject ok(String path, Object... params) throws Exception {
        final JsonObject reply = reply(path, params);
        assertEquals("ok", reply.get("status").getAsString(), reply.toString());
        return reply.getAsJsonObject("payload");
    }

    /**
     * Runs an action of a reply as the console does: its URL (query in {@code uc}), its parameters, then these.
     */
    private static JsonObject act(JsonObject action, Object... params) throws Exception {
        final URI url = URI.create(action.get("url").getAsString());
        String path = url.getPath().substring("/icCube/ux-api/console/".length());
        final List<Object> all = new ArrayList<>();
        for (JsonElement param : action.has("params") ? action.getAsJsonArray("params") : new JsonArray()) {
            final JsonObject value = param.getAsJsonObject().getAsJsonObject("value");
            if (value.has("value")) {
                all.addAll(List.of(param.getAsJsonObject().get("name").getAsString(), value.get("value")));
            }
        }
        for (String pair : url.getRawQuery().split("&")) {
            final String[] nameValue = pair.split("=", 2);
            final String value = URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8);
            if (nameValue[0].equals("uc")) {
                path += "/" + value;
            } else {
                all.addAll(List.of(nameValue[0], value));
            }
        }
        all.addAll(Arrays.asList(params));
        return ok(path, all.toArray());
    }

    /**
     * The first action with this id found in a reply.
     */
    private static JsonObject action(JsonElement reply, String id) {
        if (reply.isJsonArray()) {
            for (JsonElement element : reply.getAsJsonArray()) {
                final JsonObject found = action(element, id);
                if (found != null) {
                    return found;
                }
            }
        } else if (reply.isJsonObject()) {
            final JsonObject object = reply.getAsJsonObject();
            if (object.has("url") && object.has("id") && object.get("id").getAsString().equals(id)) {
                return object;
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                final JsonObject found = action(entry.getValue(), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JsonObject field(JsonObject model, String name) {
        for (JsonElement field : model.getAsJsonArray("fields")) {
            if (field.getAsJsonObject().get("name").getAsString().equals(name)) {
                return field.getAsJsonObject();
            }
        }
        throw new AssertionError("no field " + name + " in " + model);
    }

    /** Runs the CreateDataSource wizard: the data source's type and name, then its settings filled by {@code settings}. */
    private static JsonObject dataSource(String type, String name, Consumer<JsonObject> settings) throws Exception {
        return wizard("CreateDataSource", Map.of(
            "wizard.createDataSource.type", m -> set(m, "type", type),
            "wizard.createDataSource.name", m -> set(m, "name", name),
            "wizard.createDataSource.settings", settings));
    }

    /**
     * Runs the wizard of a Create... query: each step filled by its entry (by step id) and validated (the steps
     * that the validation gives replace those of the same id after it), then saved with the first action of its
     * last step.
     */
    private static JsonObject wizard(String create, Map<String, Consumer<JsonObject>> fill, Object... params) throws Exception {
        final JsonObject wizard = ok("builder/" + create, params).getAsJsonObject("wizardDef");
        JsonArray steps = wizard.getAsJsonArray("steps");
        final JsonObject models = new JsonObject();
        for (int i = 0; i < steps.size(); i++) {
            final JsonObject step = steps.get(i).getAsJsonObject();
            fill.getOrDefault(step.get("id").getAsString(), m -> { }).accept(step.getAsJsonObject("model"));
            models.add(String.valueOf(i), step.get("model"));
            final JsonArray validated = act(wizard.getAsJsonObject("validate"), "props", wizard.get("props"), "stepDefs", steps,
                "stepModels", models, "activeStep", i).getAsJsonObject("result").getAsJsonArray("steps");
            final JsonArray next = new JsonArray();
            final List<String> done = new ArrayList<>();
            for (int k = 0; k <= i; k++) {
                next.add(steps.get(k));
                done.add(steps.get(k).getAsJsonObject().get("id").getAsString());
            }
            validated.addAll(steps);
            validated.forEach(s -> {
                if (!done.contains(s.getAsJsonObject().get("id").getAsString())) {
                    next.add(s);
                    done.add(s.getAsJsonObject().get("id").getAsString());
                }
            });
            steps = next;
        }
        final JsonObject save = wizard.getAsJsonObject("lastStep").getAsJsonArray("actions").get(0).getAsJsonObject();
        return act(save, "props", wizard.get("props"), "stepDefs", steps, "stepModels", models);
    }

    /**
     * The id of a table or view, as the console completes it.
     */
    private static String tableId(String name) throws Exception {
        for (JsonElement option : ok("Complete", "type", "tableNames", "info", List.of("Sales"), "input", "")
            .getAsJsonObject("result").getAsJsonArray("options")) {
            if (option.getAsJsonObject().get("label").getAsString().equals(name)) {
                return option.getAsJsonObject().get("value").getAsString();
            }
        }
        throw new AssertionError("no table " + name);
    }

    private static String browse(Object... params) throws Exception {
        return ok("builder/TableBrowse", params).getAsJsonObject("result").getAsJsonObject("firstPage").getAsJsonObject("data")
            .getAsJsonArray("rows").toString();
    }

    @Test
    @Order(1)
    void schemaDefinitionIsCreatedValidatedAndNotDuplicated() throws Exception {
        final JsonObject model = set(ok("builder/CreateSchemaDef").getAsJsonObject("model"), "name", "Sales", "group", "Test");
        ok("builder/SaveSchemaDef", "model", model);
        assertEquals("UX_SCHEMA_EXISTING", reply("builder/SaveSchemaDef", "model", model).getAsJsonObject("payload").get("code").getAsString());
        assertTrue(ok("builder/ValidateSchemaDef").getAsJsonObject("extra").has("schemaValidationSuccessful"));
        assertNotNull(action(ok("builder/BuilderHomeS"), "CreateDataSource"));
    }

    @Test
    @Order(2)
    void csvFolderDataSourceIsCreated() throws Exception {
        assertTrue(ok("builder/FileChooser", "treeId", "ic3-file-system", "nodeType", "Folder").toString().contains("\"nodeId\":\"csv\""));
        final JsonObject saved = dataSource("OlapBuilderCSVDataSource", "csv", m -> {
            assertEquals("{\"value\":\"csv\"}", field(m, "name").get("value").toString());
            set(m, "directory", "csv");
        });
        assertEquals("DataSource-csv", saved.getAsJsonObject("continuation").getAsJsonObject("useCase").get("id").getAsString());
        assertEquals("[\"sales.csv\"]", ok("builder/DiscoverDataTables", "dataSourceName", "csv").getAsJsonObject("result").get("names").toString());
    }

    @Test
    @Order(3)
    void jdbcDataSourceConnectsToPostgreSql() throws Exception {
        final JsonObject saved = dataSource("UxBuilderPostgresJdbcDataSource", "pg", m -> set(m, "serverName", "127.0.0.1", "portNumber", "5432",
            "dbName", "fenvenex", "schemaName", PG_SCHEMA, "user", "fenvenex", "password", Map.of("clear", "fenvenex")));
        assertEquals("DataSource-pg", saved.getAsJsonObject("continuation").getAsJsonObject("useCase").get("id").getAsString());
        assertEquals("[\"product\"]", ok("builder/DiscoverDataTables", "dataSourceName", "pg").getAsJsonObject("result").get("names").toString());
    }

    @Test
    @Order(4)
    void tablesAreCreatedAndBrowsed() throws Exception {
        wizard("CreateDataTable", Map.of(
            "wizard.createDataTable.tableType", m -> set(m, "tableType", "OlapBuilderCSVDataTable"),
            "wizard.createDataTable.table", m -> set(m, "name", "sales.csv")), "dataSource", "csv");
        wizard("CreateDataTable", Map.of(
            "wizard.createDataTable.tableType", m -> set(m, "tableType", "dataTableDiscover"),
            "wizard.createDataTable.discoverTables", m -> set(m, "tableNames", List.of("product"))), "dataSource", "pg");
        assertTrue(browse("dataSourceName", "csv", "tableName", "sales.csv").contains("{\"value\":\"2\"},{\"value\":\"CH\"},{\"value\":\"Zurich\"}"));
        assertTrue(browse("dataSourceName", "pg", "tableName", "product").contains("{\"value\":\"2\"},{\"value\":\"Wine\"},{\"value\":\"Drink\"}"));
        final JsonObject product = ok("builder/DataTable", "tableName", "[pg].[product]");
        assertFalse(act(action(product, "SaveDataTable"), "model", product.get("model")).has("result"));
    }

    @Test
    @Order(5)
    void tableRefreshKeepsItsColumns() throws Exception {
        Files.writeString(tmp.resolve("data/csv/sales.csv"), "id,country,city,qty\n1,CH,Bern,1\n2,CH,Zurich,2\n3,FR,Paris,3\n");
        final String refreshed = ok("builder/RefreshDataTable", "tableName", "[csv].[sales.csv]").toString();
        assertTrue(refreshed.contains("{\"columnName\":\"qty\",\"message\":\"refresh_COLUMN_ADDED\",\"kind\":\"COLUMN_ADDED\"}"), refreshed);
        assertFalse(refreshed.contains("COLUMN_DELETED"), refreshed);
        final JsonArray columns = field(ok("builder/DataTable", "tableName", "[csv].[sales.csv]").getAsJsonObject("model"), "columns")
            .getAsJsonObject("value").getAsJsonObject("value").getAsJsonArray("models");
        final List<String> names = new ArrayList<>();
        columns.forEach(c -> names.add(field(c.getAsJsonObject(), "name").getAsJsonObject("value").get("value").getAsString()));
        assertEquals(List.of("id", "country", "city", "qty"), names);
    }

    @Test
    @Order(6)
    void tableIsExportedToCsv() throws Exception {
        final HttpResponse<String> csv = server.post("/icCube/ux-api/console/builder/ExportTableCSV", "application/x-www-form-urlencoded",
            IcCubeTestServer.form("schemaName", "Sales", "schemaFile", "Sales.icc-schema", "tableName", "[pg].[product]"));
        assertEquals("text/csv", csv.headers().firstValue("Content-Type").orElse(""));
        assertEquals("\uFEFF\"id\",\"name\",\"category\"\n\"1\",\"Cheese\",\"Food\"\n\"2\",\"Wine\",\"Drink\"\n\"3\",\"Bread\",\"Food\"\n", csv.body());
    }

    @Test
    @Order(7)
    void groupByViewAggregatesItsTable() throws Exception {
        final String product = tableId("product");
        wizard("CreateDataView", Map.of(
            "wizard.createDataView.type", m -> set(m, "type", "OlapBuilderGroupByDataView"),
            "wizard.createDataView.view", m -> set(m, "name", "byCategory", "tabularDataId", product, "groupBy", List.of("category"),
                "aggregated", List.of("id"), "aggregateFunctions", List.of("COUNT"))));
        assertEquals("[{\"cells\":[{\"value\":\"Food\"},{\"value\":\"2\"}]},{\"cells\":[{\"value\":\"Drink\"},{\"value\":\"1\"}]}]",
            browse("viewName", "byCategory"));
    }

    @Test
    @Order(8)
    void javaViewRunsTheUsersCode() throws Exception {
        final String product = tableId("product");
        wizard("CreateDataView", Map.of(
            "wizard.createDataView.type", m -> set(m, "type", "OlapBuilderJavaDataView"),
            "wizard.createDataView.view", m -> set(m, "name", "labelled", "mainTabularDataId", product, "schedulingPolicy", "SEQUENTIAL",
                "forwardColumnType", "ALL", "columnDefs", "label:STRING", "javaCode", """
                    IOlapDataTableRow row = context.copyRow(mainTableRow);
                    row.set("label", mainTableRow.getAsString("name").toUpperCase());
                    context.fireRow(row);""")));
        assertTrue(browse("viewName", "labelled").contains("{\"value\":\"3\"},{\"value\":\"Bread\"},{\"value\":\"Food\"},{\"value\":\"BREAD\"}"));
    }

    @Test
    @Order(9)
    void dimensionOfTwoLevelsIsLinkedToTheMeasureGroupOfACube() throws Exception {
        final String sales = tableId("sales.csv");
        final JsonObject cube = ok("builder/CreateCube");
        act(cube.getAsJsonObject("save"), "model", set(cube.getAsJsonObject("model"), "name", "Sales"));
        wizard("CreateDimension", Map.of(
            "wizard.createDimension.type", m -> set(m, "type", "rallemex.iccube.builder.model.impl.dimension.OlapBuilderMultiLevelDimension"),
            "wizard.createDimension.settings", m -> set(m, "name", "Geography", "dataTableId", sales, "keyColumns", List.of("country"),
                "nameColumn", "country")));
        final JsonObject level = act(action(ok("builder/SemanticLayer"), "CreateLevel"));
        act(level.getAsJsonObject("save"), "model", set(level.getAsJsonObject("model"), "name", "City", "keyColumns", List.of("city"), "nameColumn", "city"));
        wizard("CreateMeasureGroup", Map.of(
            "wizard.createMeasureGroup.setupType", m -> set(m, "setupType", "MANUAL"),
            "wizard.createMeasureGroup.facts", m -> {
                final JsonObject count = field(m, "measures").getAsJsonObject("meta").getAsJsonObject("type").getAsJsonObject("proto").deepCopy();
                set(m, "measureGroupName", "Facts", "dataTableId", sales, "cubeName", "Sales",
                    "measures", Map.of("models", List.of(set(count, "name", "Count", "column", "id", "aggregationType", "COUNT"))));
                for (JsonElement mapping : field(m, "mappings").getAsJsonObject("value").getAsJsonObject("value").getAsJsonArray("mappings")) {
                    final JsonObject geography = mapping.getAsJsonObject();
                    assertEquals("Geography", geography.get("dimensionName").getAsString());
                    geography.getAsJsonObject("type").getAsJsonObject("value").addProperty("value", "LAST_LEVEL");
                    geography.getAsJsonObject("models").getAsJsonObject("LAST_LEVEL").add("selectedFactsColumns", GSON.toJsonTree(List.of("city")));
                }
            }));
        final String schema = Files.readString(tmp.resolve("data/builder/Sales.icc-schema")).replaceAll(">\\s+<", "><")
            .replaceAll(" (uuid|dimensionId)=\"[^\"]+\"", "");
        assertTrue(schema.contains("<level name=\"Geography\"><keyColumn name=\"country\"/>")
            && schema.contains("<level name=\"City\"><keyColumn name=\"city\"/>"), schema);
        assertTrue(schema.contains("<cube name=\"Sales\"><facts measureGroupName=\"Facts\">") && schema.contains(
            "<link dimensionName=\"Geography\"><link type=\"LAST_LEVEL\"><toColumn name=\"city\"/></link></link></facts></cube>"), schema);
    }

    @Test
    @Order(10)
    void scriptAndLocalizationAreSavedAndARevisionRestored() throws Exception {
        final String revision = ok("builder/SchemaDefRevisions").getAsJsonObject("table").getAsJsonArray("rows").get(0).getAsJsonObject()
            .getAsJsonArray("cells").get(0).getAsJsonObject().get("value").getAsString();
        act(ok("builder/SchemaScript").getAsJsonObject("save"), "content", "CREATE MEMBER [Measures].[Twice] AS [Measures].[Count] * 2");
        final JsonObject localization = ok("builder/SchemaLocalization");
        act(localization.getAsJsonObject("save"), "model", set(localization.getAsJsonObject("model"), "enabled", true, "dataTableId", tableId("product")));
        assertEquals("CREATE MEMBER [Measures].[Twice] AS [Measures].[Count] * 2", ok("builder/SchemaScript").get("content").getAsString());
        assertEquals(true, field(ok("builder/SchemaLocalization").getAsJsonObject("model"), "enabled").getAsJsonObject("value").get("value").getAsBoolean());

        ok("builder/RestoreSchemaDefRevision", "revFileName", String.format("%08d", Integer.parseInt(revision)));
        assertEquals("", ok("builder/SchemaScript").get("content").getAsString());
        assertEquals(false, field(ok("builder/SchemaLocalization").getAsJsonObject("model"), "enabled").getAsJsonObject("value").get("value").getAsBoolean());
    }

    @Test
    @Order(11)
    void schemaIsDeployedThenDeployedAndLoaded() throws Exception {
        assertEquals("Schema Sales deployed.", ok("builder/DeploySchemaDef").getAsJsonObject("continuation").get("synopsis").getAsString());
        assertTrue(Files.isRegularFile(tmp.resolve("data/cubes/Sales.icc-schema")));
        final JsonObject load = ok("builder/DeployAndLoadSchemaDef").getAsJsonObject("continuation").getAsJsonObject("action");
        assertEquals("{\"schemaName\":\"Sales\",\"status\":\"LOADED\"}", act(load).getAsJsonObject("result").toString());
    }

    @Test
    @Order(12)
    void parentChildDimensionOpensTheEditorOfANewHierarchy() throws Exception {
        final String product = tableId("product");
        final JsonObject saved = wizard("CreateDimension", Map.of(
            "wizard.createDimension.type", m -> set(m, "type", "rallemex.iccube.builder.model.impl.dimension.OlapBuilderParentChildDimension"),
            "wizard.createDimension.settings", m -> set(m, "name", "Staff", "dataTableId", product)));
        final JsonObject hierarchy = act(action(act(saved.getAsJsonObject("continuation").getAsJsonObject("useCase")), "CreateHierarchy"));
        assertEquals("{\"value\":\"hierarchyParentChild\"}", field(hierarchy.getAsJsonObject("model"), "ic3_TypePersistentId").get("value").toString());
    }

    @Test
    @Order(13)
    void fileDataSourceOfAMissingDirectoryFailsItsConnectionTest() throws Exception {
        dataSource("OlapBuilderCSVDataSource", "gone", m -> set(m, "directory", "gone"));
        assertTrue(ok("builder/TestDataSourceConnection", "dataSourceName", "gone").getAsJsonObject("result").get("error").getAsBoolean());
    }

    @Test
    @Order(14)
    void perspectiveIsCreated() throws Exception {
        final JsonObject perspective = ok("builder/CreatePerspective");
        act(perspective.getAsJsonObject("save"), "model", set(perspective.getAsJsonObject("model"), "name", "Sales only"));
        assertTrue(ok("builder/Perspectives").toString().contains("Sales only"));
    }

    @Test
    @Order(15)
    void measureGroupFormHasOneCubeNameField() throws Exception {
        final JsonObject wizard = ok("builder/CreateMeasureGroup").getAsJsonObject("wizardDef");
        final JsonObject models = new JsonObject();
        models.add("0", set(wizard.getAsJsonArray("steps").get(0).getAsJsonObject().getAsJsonObject("model"), "setupType", "MANUAL"));
        final JsonObject facts = act(wizard.getAsJsonObject("validate"), "props", wizard.get("props"), "stepDefs", wizard.getAsJsonArray("steps"),
            "stepModels", models, "activeStep", 0).getAsJsonObject("result").getAsJsonArray("steps").get(1).getAsJsonObject().getAsJsonObject("model");
        assertEquals(1, facts.getAsJsonArray("fields").asList().stream().filter(f -> f.getAsJsonObject().get("name").getAsString().equals("cubeName")).count());
    }

    @Test
    @Order(16)
    void cubeIsNotRenamedToTheNameOfAnotherCube() throws Exception {
        final JsonObject create = ok("builder/CreateCube");
        final JsonObject cube = act(act(create.getAsJsonObject("save"), "model", set(create.getAsJsonObject("model"), "name", "Other"))
            .getAsJsonObject("continuation").getAsJsonObject("useCase"));
        final String name = action(cube, "SaveCube").getAsJsonArray("params").get(0).getAsJsonObject().getAsJsonObject("value").get("value").getAsString();
        assertTrue(reply("builder/SaveCube", "cubeName", name, "model", set(cube.getAsJsonObject("model"), "name", "Sales")).toString()
            .contains("BUILDER_CUBE_NAME_DUPLICATED"));
    }

    @Test
    @Order(17)
    void multiFileJsonTableHasItsOwnTypeId() throws Exception {
        dataSource("OlapBuilderJsonDataSource", "json", m -> set(m, "directory", "csv"));
        wizard("CreateDataTable", Map.of(
            "wizard.createDataTable.tableType", m -> set(m, "tableType", "OlapBuilderMultiFileJsonDataTable"),
            "wizard.createDataTable.table", m -> set(m, "name", "all", "fileFilter", "*.json")), "dataSource", "json");
        assertEquals("{\"value\":\"dataTableMultiFileJson\"}",
            field(ok("builder/DataTable", "tableName", "[json].[all]").getAsJsonObject("model"), "ic3_TypePersistentId").get("value").toString());
    }
}
