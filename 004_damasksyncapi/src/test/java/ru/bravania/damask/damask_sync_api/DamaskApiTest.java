package ru.bravania.damask.damask_sync_api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.statement.update.Update;

import org.apache.ignite.Ignite;
import org.apache.ignite.cache.query.SqlFieldsQuery;
import org.apache.ignite.configuration.CacheConfiguration;
import org.apache.ignite.configuration.IgniteConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

import ru.bravania.damask.damask_sync_api.config.CacheConfig;
import ru.bravania.damask.damask_sync_api.service.MetricsCollectorService;
import ru.bravania.damask.damask_sync_api.service.ProfilerService;
import ru.bravania.damask.damask_sync_api.utils.Faker;

/**
 * The API's jobs over HTTP against one embedded Ignite node (started once for all tests) with
 * persistence and encrypted caches in a fresh folder under target/.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.config.name=damask",
        "damask.workDirectory=${user.dir}/target/test-work/${random.uuid}",
        "damask.security.masterPassword=test-master-Passw0rd",
        "damask.security.admin-password=Admin-Passw0rd",
        "damask.security.lockout.max-failed-attempts=3",
        "damask.storage.walSegmentSize=1048576",
        "damask.maxDataRegionSize=268435456",
        "damask.checkpointBufferSize=67108864"})
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DamaskApiTest {

    static final String ADMIN_ID = "6a2223ab-02c9-471e-b2ca-228ddb91f63f";

    @LocalServerPort
    int port;
    @Autowired
    Ignite ignite;
    @Autowired
    MetricsCollectorService metricsCollectorService;
    @Autowired
    ProfilerService profilerService;

    final HttpClient http = HttpClient.newHttpClient();
    final ObjectMapper mapper = new ObjectMapper();
    String admin;

    /** Calls the API and returns status and body; a byte[] body is sent as multipart form data. */
    Res call(String method, String path, String token, Object body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/v1" + path.replace(" ", "%20")));
        if (token != null) b.header("Authorization", "Bearer " + token);
        if (body instanceof byte[]) {
            b.header("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            b.method(method, HttpRequest.BodyPublishers.ofByteArray((byte[]) body));
        } else if (body != null) {
            b.header("Content-Type", "application/json");
            b.method(method, HttpRequest.BodyPublishers.ofString(mapper.writeValueAsString(body)));
        } else {
            b.method(method, HttpRequest.BodyPublishers.noBody());
        }
        HttpResponse<String> r = http.send(b.build(), HttpResponse.BodyHandlers.ofString());
        JsonNode json;
        try {
            json = mapper.readTree(r.body());
        } catch (Exception e) {
            json = mapper.getNodeFactory().textNode(r.body());
        }
        return new Res(r.statusCode(), json);
    }

    void sql(String query, Object... args) {
        ignite.getOrCreateCache("myCache").query(new SqlFieldsQuery(query).setArgs(args)).getAll();
    }

    static final String BOUNDARY = "damaskTestBoundary";

    static byte[] form(String name, String description, String fileName, String content) {
        String s = "";
        for (String[] f : new String[][]{{"name", name}, {"description", description}}) {
            s += "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n";
        }
        s += "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n--" + BOUNDARY + "--\r\n";
        return s.getBytes(StandardCharsets.UTF_8);
    }

    record Res(int status, JsonNode body) {
        Res ok() {
            assertEquals(200, status, String.valueOf(body));
            return this;
        }
    }

    String login(String user, String password) throws Exception {
        return call("POST", "/auth", null, Map.of("username", user, "password", password)).ok().body().get("access_token").asText();
    }

    String createUser(String name) throws Exception {
        return call("POST", "/user", admin, Map.of("username", name, "display_name", name, "email", name + "@example.com",
                "password", "User-Passw0rd", "roles", List.of("user"))).ok().body().get("id").asText();
    }

    String createGroup(String template, String userId) throws Exception {
        String name = "g" + UUID.randomUUID().toString().substring(0, 8);
        call("POST", "/token_group", admin, Map.of("name", name, "default_template_id", template,
                "tokenize_permitted_users", List.of(userId), "detokenize_permitted_users", List.of(userId),
                "search_permitted_users", List.of(userId))).ok();
        return name;
    }

    @BeforeAll
    void activateAndInitDb() throws Exception {
        // Before initdb the jobs refuse to run; activate and initdb need no login.
        assertEquals(400, call("POST", "/cluster/initdb", null, null).status());
        call("POST", "/cluster/activate", null, null).ok();
        assertEquals("DME0038", call("POST", "/auth", null, Map.of("username", "admin", "password", "x"))
                .body().get("message").asText().substring(0, 7));
        call("POST", "/cluster/initdb", null, null).ok();
        assertTrue(call("POST", "/cluster/initdb", null, null).body().get("message").asText().startsWith("DME0039"));
        assertTrue(call("POST", "/cluster/activate", null, null).body().get("message").asText().startsWith("DME0035"));
        admin = login("admin", "Admin-Passw0rd");
    }

    @Test
    void authRefreshAndLockout() throws Exception {
        assertEquals(401, call("GET", "/user", null, null).status());
        String uid = createUser("locky");
        // 3 failed attempts lock the user; even the right password is then refused
        for (int i = 0; i < 3; i++) {
            assertTrue(call("POST", "/auth", null, Map.of("username", "locky", "password", "wrong")).body().get("message").asText().startsWith("DME0001"));
        }
        assertTrue(call("POST", "/auth", null, Map.of("username", "locky", "password", "User-Passw0rd")).body().get("message").asText().startsWith("DME0037"));
        call("POST", "/user/unlock/" + uid, admin, null).ok();
        JsonNode tokens = call("POST", "/auth", null, Map.of("username", "locky", "password", "User-Passw0rd")).ok().body();
        // refresh gives new tokens and uses up the refresh token
        Map<String, String> refresh = Map.of("access_token", tokens.get("access_token").asText(), "refresh_token", tokens.get("refresh_token").asText());
        assertTrue(call("POST", "/refresh", null, Map.of("access_token", "not-a-jwt", "refresh_token", refresh.get("refresh_token"))).body().get("message").asText().startsWith("DME0022"));
        JsonNode tokens2 = call("POST", "/refresh", null, refresh).ok().body();
        call("GET", "/user/" + uid, tokens2.get("access_token").asText(), null).ok();
        assertEquals(401, call("POST", "/refresh", null, refresh).status());
        // a disabled user's refresh is refused with the user named
        call("PATCH", "/user/" + uid, admin, Map.of("enabled", false)).ok();
        assertEquals("DME0023: User 'locky' is disabled", call("POST", "/refresh", null, Map.of("access_token", tokens2.get("access_token").asText(),
                "refresh_token", tokens2.get("refresh_token").asText())).body().get("message").asText());
    }

    @Test
    void tokenizeValuesAndDataset() throws Exception {
        String g = createGroup("uuid", ADMIN_ID);
        JsonNode t = call("POST", "/tokenize", admin, Map.of("group", g, "values", List.of("alice", "bob", "alice", ""))).ok().body();
        assertEquals(t.get(0), t.get(2));
        assertNotEquals(t.get(0), t.get(1));
        assertEquals("", t.get(3).asText());
        JsonNode cols = call("POST", "/tokenize_dataset", admin, Map.of("group", g, "columns",
                List.of(Map.of("name", "a", "values", List.of("alice")), Map.of("name", "b", "values", List.of("carol"))))).ok().body().get("columns");
        assertEquals(2, cols.size());
        for (JsonNode c : cols) {
            if (c.get("name").asText().equals("a")) assertEquals(t.get(0), c.get("values").get(0));
        }
        // names in a dictionary group are tokenized part by part with fake names
        String d = createGroup("dictionary", ADMIN_ID);
        String fake = call("POST", "/tokenize", admin, Map.of("group", d, "values", List.of("Petrov Ivan Sergeevich"),
                "template_params", Map.of("data_class", "name"))).ok().body().get(0).asText();
        assertEquals(3, fake.split(" ").length);
        assertEquals(403, call("POST", "/tokenize", tokenOf(createUser("nobody")), Map.of("group", g, "values", List.of("x"))).status());
    }

    String tokenOf(String userId) throws Exception {
        String name = call("GET", "/user/" + userId, admin, null).ok().body().get("username").asText();
        return login(name, "User-Passw0rd");
    }

    @Test
    void detokenizeWithMaskingRule() throws Exception {
        String uid = createUser("masked");
        String g = createGroup("uuid", ADMIN_ID);
        String tok = call("POST", "/tokenize", admin, Map.of("group", g, "values", List.of("secret"))).ok().body().get(0).asText();
        String rule = call("POST", "/masking_rule", admin, Map.of("name", "stars", "default_masking_rule_type_id", "default",
                "default_masking_rule_params", Map.of("keep_original_length", true))).ok().body().get("id").asText();
        // a change of the schemas alone updates them
        assertEquals(1, call("PATCH", "/masking_rule/" + rule, admin, Map.of("masking_schemas", List.of(Map.of("entity_name", "email",
                "masking_rule_type_id", "default", "masking_rule_params", Map.of("keep_original_length", true))))).ok().body().get("masking_schemas").size());
        call("GET", "/masking_rule/" + rule, admin, null).ok();
        String gid = call("GET", "/token_group?query=" + "name equals " + g, admin, null).ok().body().get("items").get(0).get("id").asText();
        call("POST", "/token_group/" + gid + "/permissions", admin, List.of(Map.of("permission", "tokengroup_detokenize",
                "object_id", uid, "object_type", "user", "masking_rule_id", rule))).ok();
        String user = login("masked", "User-Passw0rd");
        // admin sees the value, the user with the masking rule sees asterisks
        assertEquals("secret", call("POST", "/detokenize", admin, Map.of("group", g, "tokens", List.of(tok, "unknown"))).ok().body().get(0).asText());
        JsonNode masked = call("POST", "/detokenize", user, Map.of("group", g, "tokens", List.of(tok))).ok().body();
        assertEquals("******", masked.get(0).asText());
        JsonNode rows = call("POST", "/detokenize_dataset", user, Map.of("group", g, "header", List.of("x"),
                "rows", List.of(List.of(tok)))).ok().body().get("rows");
        assertEquals("******", rows.get(0).get(0).asText());
        assertEquals("secret", call("GET", "/detokenize/" + g + "/" + tok, admin, null).ok().body().asText());
        assertEquals("******", call("GET", "/detokenize/" + g + "/" + tok, user, null).ok().body().asText());
        // a stored rule whose default type is unknown leaves the values unmasked, as for a dataset
        sql("UPDATE damask.masking_rule SET default_masking_rule_type_id = 'gone' WHERE id = ?", rule);
        assertEquals("secret", call("POST", "/detokenize", user, Map.of("group", g, "tokens", List.of(tok))).ok().body().get(0).asText());
        // a rule in use cannot be deleted
        assertTrue(call("DELETE", "/masking_rule/" + rule, admin, null).body().get("message").asText().startsWith("DME2111"));
    }

    @Test
    void detokenizeWithDictionaryMasking() throws Exception {
        String uid = createUser("fruity");
        String g = createGroup("uuid", ADMIN_ID);
        JsonNode toks = call("POST", "/tokenize", admin, Map.of("group", g, "values", List.of("a", "b", "c"))).ok().body();
        String fruits = call("POST", "/dictionary", admin, Map.of("name", "fruits", "description", "f")).ok().body().get("id").asText();
        call("POST", "/dictionary/" + fruits + "/items", admin, List.of("apple", "pear")).ok();
        String many = call("POST", "/dictionary", admin, Map.of("name", "many", "description", "m")).ok().body().get("id").asText();
        call("POST", "/dictionary/" + many + "/items", admin, IntStream.range(0, 50).mapToObj(i -> "v" + i).toList()).ok();
        // random fruits by default, a value kept per token for the field "fruit"
        String rule = call("POST", "/masking_rule", admin, Map.of("name", "fruits", "default_masking_rule_type_id", "dictionary",
                "default_masking_rule_params", Map.of("dictionary_id", fruits, "keep_mapping", false), "masking_schemas", List.of(Map.of(
                "entity_name", "fruit", "masking_rule_type_id", "dictionary", "masking_rule_params", Map.of("dictionary_id", many, "keep_mapping", true)))))
                .ok().body().get("id").asText();
        String gid = call("GET", "/token_group?query=" + "name equals " + g, admin, null).ok().body().get("items").get(0).get("id").asText();
        call("POST", "/token_group/" + gid + "/permissions", admin, List.of(Map.of("permission", "tokengroup_detokenize",
                "object_id", uid, "object_type", "user", "masking_rule_id", rule))).ok();
        String user = login("fruity", "User-Passw0rd");
        // one fruit per token though the dictionary is smaller, an unknown token stays null
        JsonNode random = call("POST", "/detokenize", user, Map.of("group", g, "tokens", List.of(toks.get(0), toks.get(1), toks.get(2), "nope"))).ok().body();
        assertEquals(4, random.size());
        assertTrue(List.of("apple", "pear").contains(random.get(2).asText()) && random.get(3).isNull(), random.toString());
        // the kept values are the same for the field in any case and for a dataset's column
        JsonNode kept = call("POST", "/detokenize?field=fruit", user, Map.of("group", g, "tokens", List.of(toks.get(0), toks.get(1), toks.get(2), "nope"))).ok().body();
        assertTrue(kept.get(3).isNull(), kept.toString());
        JsonNode rows = call("POST", "/detokenize_dataset", user, Map.of("group", g, "header", List.of("Fruit"),
                "rows", List.of(List.of(toks.get(0).asText()), List.of(toks.get(1).asText()), List.of(toks.get(2).asText())))).ok().body().get("rows");
        assertEquals(List.of(kept.get(0), kept.get(1), kept.get(2)), List.of(rows.get(0).get(0), rows.get(1).get(0), rows.get(2).get(0)));
    }

    @Test
    void searchAndRewriteSql() throws Exception {
        String g = createGroup("uuid", ADMIN_ID);
        String meta = createGroup("dbmeta", ADMIN_ID);
        String tok = call("POST", "/tokenize", admin, Map.of("group", g, "values", List.of("alice", "bob"))).ok().body().get(0).asText();
        assertEquals(List.of(tok), List.of(call("POST", "/search", admin, Map.of("group", g, "type", "LIKE", "query", "ali%")).ok().body().get("tokens").get(0).asText()));
        assertEquals(call("POST", "/tokenize", admin, Map.of("group", g, "values", List.of("bob"))).ok().body(),
                call("POST", "/search", admin, Map.of("group", g, "type", "NOT LIKE", "query", "ali%")).ok().body().get("tokens"));
        assertEquals(400, call("POST", "/search", admin, Map.of("group", g, "type", "LIKE", "query", "%")).status());
        String q = call("POST", "/rewrite_sql", admin, Map.of("group", g, "metadata_group", meta, "tokenize_metadata", true,
                "query", "SELECT name FROM people WHERE name = 'alice'")).ok().body().get("query").asText();
        assertTrue(q.contains("'" + tok + "'"), q);
        assertFalse(q.contains("people"), q);
        JsonNode many = call("POST", "/rewrite_sql_many", admin, Map.of("group", g, "metadata_group", meta,
                "queries", Map.of("a", "SELECT 1 FROM t WHERE c = 'alice'"))).ok().body().get("queries");
        assertTrue(many.get("a").asText().contains(tok));
    }

    @Test
    void rewriteUpdateAndMergeWithAliases() throws Exception {
        String g = createGroup("uuid", ADMIN_ID);
        String meta = createGroup("dbmeta", ADMIN_ID);
        // aliases are renamed once, like the names that qualify columns with them
        Update u = (Update) CCJSqlParserUtil.parse(call("POST", "/rewrite_sql", admin, Map.of("group", g, "metadata_group", meta, "tokenize_metadata", true,
                "query", "UPDATE people p SET p.name = 'alice' WHERE p.id = 1")).ok().body().get("query").asText());
        assertEquals(u.getTable().getAlias().getName(), ((Column) u.getUpdateSets().get(0).getColumn(0)).getTable().getName());
        String q = call("POST", "/rewrite_sql", admin, Map.of("group", g, "metadata_group", meta, "tokenize_metadata", true, "query",
                "MERGE INTO people p USING (SELECT id FROM src WHERE kind = 'alice') s ON p.id = s.id WHEN MATCHED THEN UPDATE SET p.name = 'alice' "
                        + "WHEN NOT MATCHED THEN INSERT (id, name) VALUES (s.id, 'alice')")).ok().body().get("query").asText();
        assertFalse(q.contains("alice") || q.contains("name"), q);
        Merge m = (Merge) CCJSqlParserUtil.parse(q);
        EqualsTo on = (EqualsTo) m.getOnCondition();
        assertEquals(List.of(m.getTable().getAlias().getName(), m.getFromItem().getAlias().getName()),
                List.of(((Column) on.getLeftExpression()).getTable().getName(), ((Column) on.getRightExpression()).getTable().getName()));
    }

    @Test
    void tokenGroupSearchParamsAndRepeatedGrantDelete() throws Exception {
        String g = createGroup("damask", ADMIN_ID);
        assertEquals(400, call("GET", "/token_group?query=name equals", admin, null).status());
        String id = call("GET", "/token_group?query=name equals " + g, admin, null).ok().body().get("items").get(0).get("id").asText();
        // template params keep their JSON types
        JsonNode params = call("PATCH", "/token_group/" + id, admin, Map.of("default_template_params", Map.of("n", 5, "o", Map.of("a", true))))
                .ok().body().path("default_template_params");
        assertTrue(params.path("n").isInt() && params.path("o").path("a").isBoolean(), params.toString());
        Map<String, String> grant = Map.of("permission", "tokengroup_search", "object_id", ADMIN_ID, "object_type", "user");
        call("DELETE", "/token_group/" + id + "/permissions", admin, List.of(grant, grant)).ok();
        assertEquals(2, call("GET", "/token_group/" + id + "?include_permissions=true", admin, null).ok().body().get("permissions").size());
    }

    @Test
    void tokenGroupsTemplatesAndPermissions() throws Exception {
        String g = createGroup("damask", ADMIN_ID);
        String id = call("GET", "/token_group?query=name equals " + g, admin, null).ok().body().get("items").get(0).get("id").asText();
        assertEquals(3, call("GET", "/token_group/" + id + "?include_permissions=true", admin, null).ok().body().get("permissions").size());
        call("DELETE", "/token_group/" + id + "/permissions", admin, List.of(Map.of("permission", "tokengroup_search", "object_id", ADMIN_ID, "object_type", "user"))).ok();
        assertEquals(2, call("GET", "/token_group/" + id + "?include_permissions=true", admin, null).ok().body().get("permissions").size());
        call("PATCH", "/token_group/" + id, admin, Map.of("description", "changed")).ok();
        assertTrue(call("POST", "/token_group", admin, Map.of("name", g, "default_template_id", "uuid")).body().get("message").asText().startsWith("DME1007"));
        String tok = call("POST", "/tokenize", admin, Map.of("group", g, "values", List.of("v"))).ok().body().get(0).asText();
        assertTrue(tok.matches("[0-9a-f]{6}-[0-9a-f]{10}-[0-9a-f]{16}-[0-9a-f]{10}"), tok);
        // store_fields or template params alone are written
        assertTrue(call("PATCH", "/token_group/" + id, admin, Map.of("store_fields", true)).ok().body().path("store_fields").asBoolean());
        assertEquals("v", call("PATCH", "/token_group/" + id, admin, Map.of("default_template_params", Map.of("k", "v"))).ok().body()
                .path("default_template_params").path("k").asText());
        assertEquals(4, call("GET", "/token_template", admin, null).ok().body().size());
        assertEquals("dbmeta", call("GET", "/token_template/dbmeta", admin, null).ok().body().get("id").asText());
        assertEquals(3, call("GET", "/permission", admin, null).ok().body().size());
        assertTrue(call("GET", "/masking_rule/types", admin, null).ok().body().size() >= 2);
        assertEquals("default", call("GET", "/masking_rule/types/default", admin, null).ok().body().get("id").asText());
        call("DELETE", "/token_group/" + id, admin, null).ok();
        assertEquals(404, call("GET", "/token_group/" + id, admin, null).status());
    }

    @Test
    void usersRolesAndGroups() throws Exception {
        String uid = createUser("roley");
        assertEquals("roley2", call("PATCH", "/user/" + uid, admin, Map.of("username", "roley2")).ok().body().get("username").asText());
        // a paging link's query is taken back by the API
        String next = call("GET", "/user?limit=1&query=id contains -", admin, null).ok().body().get("next").get("href").asText();
        assertEquals(1, call("GET", next.substring("/v1".length()), admin, null).ok().body().get("items").size());
        // block_delete alone is written: the user cannot be deleted until it is cleared
        call("PATCH", "/user/" + uid, admin, Map.of("block_delete", true)).ok();
        assertTrue(call("DELETE", "/user/" + uid, admin, null).body().path("message").asText().startsWith("DME0018"));
        call("PATCH", "/user/" + uid, admin, Map.of("block_delete", false)).ok();
        assertTrue(call("POST", "/user/" + uid + "/role/admin", admin, null).ok().body().get("roles").toString().contains("admin"));
        assertFalse(call("DELETE", "/user/" + uid + "/role/admin", admin, null).ok().body().get("roles").toString().contains("admin"));
        assertEquals(403, call("POST", "/user/" + uid + "/role/admin", tokenOf(uid), null).status());
        assertEquals(403, assertTimeoutPreemptively(Duration.ofSeconds(30), () -> call("GET", "/test/test", tokenOf(uid), null)).status());
        assertTrue(call("POST", "/user", admin, Map.of("username", "weak", "display_name", "w", "email", "w@e.x", "password", "weak"))
                .body().get("message").asText().startsWith("DME0011"));
        String ug = call("POST", "/user_group", admin, Map.of("name", "team", "description", "t")).ok().body().get("id").asText();
        call("POST", "/user_group/" + ug + "/members", admin, Map.of("user_identifiers", List.of(uid))).ok();
        // members sort by the user fields
        assertEquals(1, call("GET", "/user_group/" + ug + "/members?sort_by=username", admin, null).ok().body().get("count").asInt());
        assertEquals(400, call("GET", "/user_group/" + ug + "/members?sort_by=name", admin, null).status());
        call("DELETE", "/user_group/" + ug + "/members", admin, Map.of("user_identifiers", List.of(uid))).ok();
        assertEquals(0, call("GET", "/user_group/" + ug + "/members", admin, null).ok().body().get("count").asInt());
        call("DELETE", "/user_group/" + ug, admin, null).ok();
        call("DELETE", "/user/" + uid, admin, null).ok();
        assertEquals(404, call("GET", "/user/" + uid, admin, null).status());
    }

    @Test
    void dictionariesAndItems() throws Exception {
        String id = call("POST", "/dictionary", admin, Map.of("name", "colors", "description", "c")).ok().body().get("id").asText();
        call("POST", "/dictionary/" + id + "/items", admin, List.of("red", "green")).ok();
        String towns = call("POST", "/dictionary/file", admin, form("towns", "t", "towns.txt", "Moscow\nOmsk\nTula\n")).ok().body().get("id").asText();
        JsonNode items = null;
        for (int i = 0; i < 50 && (items == null || items.get("count").asInt() < 3); i++) {
            Thread.sleep(100);
            items = call("GET", "/dictionary/" + towns + "/items", admin, null).ok().body();
        }
        assertEquals(3, items.get("count").asInt());
        assertEquals(2, call("GET", "/dictionary/" + id + "/items", admin, null).ok().body().get("count").asInt());
        // an empty PATCH changes nothing; a second load adds to the first
        assertEquals("colors", call("PATCH", "/dictionary/" + id, admin, Map.of()).ok().body().get("name").asText());
        call("POST", "/dictionary/" + id + "/items", admin, List.of("blue", "yellow", "white")).ok();
        // a dictionary group hands out dictionary values for a data class mapped to the dictionary
        String g = "dg" + UUID.randomUUID().toString().substring(0, 6);
        call("POST", "/token_group", admin, Map.of("name", g, "default_template_id", "dictionary", "default_template_params", Map.of("city", towns, "color", id),
                "tokenize_permitted_users", List.of(ADMIN_ID))).ok();
        String city = call("POST", "/tokenize", admin, Map.of("group", g, "values", List.of("Paris"), "template_params", Map.of("data_class", "city"))).ok().body().get(0).asText();
        assertTrue(List.of("Moscow", "Omsk", "Tula").contains(city), city);
        // items of both loads are handed out in turn
        assertEquals(Set.of("red", "green", "blue", "yellow", "white"), mapper.convertValue(call("POST", "/tokenize", admin, Map.of("group", g,
                "values", List.of("a", "b", "c", "d", "e"), "template_params", Map.of("data_class", "color"))).ok().body(), Set.class));
    }

    @Test
    void dictionaryRepeatedItemsAndBlankFile() throws Exception {
        String id = call("POST", "/dictionary", admin, Map.of("name", "shapes", "description", "s")).ok().body().get("id").asText();
        call("POST", "/dictionary/" + id + "/items", admin, List.of("circle", "square", "circle")).ok();
        call("POST", "/dictionary/" + id + "/items", admin, List.of("square", "oval")).ok();
        assertEquals(3, call("GET", "/dictionary/" + id + "/items", admin, null).ok().body().get("count").asInt());
        // a file of blank lines is refused and leaves the items as they were
        assertEquals(400, call("PATCH", "/dictionary/file/" + id, admin, form("shapes", "s", "blank.txt", "\n\n")).status());
        assertEquals(3, call("GET", "/dictionary/" + id + "/items", admin, null).ok().body().get("count").asInt());
    }

    @Test
    void monitorStateAndMetrics() throws Exception {
        metricsCollectorService.pushMetrics();
        metricsCollectorService.updateCurrentMetrics();
        JsonNode node = call("GET", "/monitor/state", admin, null).ok().body().get("nodes").get(0);
        assertTrue(node.get("online").asBoolean());
        String nodeId = node.get("node_id").asText();
        assertEquals(1, call("GET", "/monitor/metrics/" + nodeId + "?type=cpu&scale=minute&n=5", admin, null).ok().body().get("data").size());
        assertEquals(400, call("GET", "/monitor/metrics/" + nodeId + "?type=nope&scale=minute&n=5", admin, null).status());
    }

    @Test
    void profilerProjectsTasksAndWorkerProtocol() throws Exception {
        String ts = "2026-01-01T00:00:00";
        Map<String, Object> project = Map.of("name", "p1", "source_type", "jdbc", "jdbc_url", "jdbc:test", "token_group", "g", "last_scanned", ts,
                "schemas", List.of(Map.of("name", "S1", "last_scanned", ts, "tables", List.of(Map.of("name", "PEOPLE", "total_rows", 10, "last_scanned", ts,
                        "columns", List.of(Map.of("name", "ID", "data_type", "int", "is_key", true, "last_scanned", ts),
                                Map.of("name", "NAME", "data_type", "varchar", "data_class", "first_name", "last_scanned", ts)))))));
        call("POST", "/profiler/project", admin, project).ok();
        String pid = call("GET", "/profiler/project", admin, null).ok().body().get("items").get(0).get("id").asText();
        call("GET", "/profiler/project/" + pid, admin, null).ok();
        String tg = call("POST", "/profiler/task_group?project_id=" + pid, admin, null).ok().body().get("id").asText();
        JsonNode task = call("POST", "/profiler/task/obtain?task_group_id=" + tg + "&worker_id=w1", admin, null).ok().body().get("tasks").get(0);
        assertEquals(2, task.get("table").get("columns").size());
        call("GET", "/profiler/table/" + task.get("table_id").asText() + "?include_columns=true", admin, null).ok();
        assertFalse(call("GET", "/profiler/table/" + task.get("table_id").asText(), admin, null).ok().body().has("columns"));
        assertEquals(10002, call("POST", "/profiler/task/obtain?task_group_id=" + tg + "&worker_id=w2", admin, null).ok().body().get("error_id").asInt());
        String tid = task.get("id").asText();
        assertEquals(400, call("PATCH", "/profiler/task/" + tid, admin, Map.of("state", "ERROR")).status());
        call("PATCH", "/profiler/task/" + tid, admin, Map.of("state", "PROCESSING", "rows_processed", 4, "last_keys", Map.of("ID", 4), "last_rownum", 4)).ok();
        // a stalled task goes to the next worker with the row it had reached
        sql("UPDATE profiler.task SET state_changed_at = DATEADD('MINUTE', -11, NOW()) WHERE id = ?", tid);
        profilerService.processStalledTasks();
        assertEquals(4, call("POST", "/profiler/task/obtain?task_group_id=" + tg + "&worker_id=w2", admin, null).ok().body().get("tasks").get(0).path("last_rownum").asInt());
        call("POST", "/profiler/task/" + tid + "/error", admin, Map.of("error_text", "boom", "rows_count", 1, "worker_id", "w1")).ok();
        assertEquals(10, call("PATCH", "/profiler/task/" + tid, admin, Map.of("state", "FINISHED", "rows_processed", 6)).ok().body().get("rows_processed").asInt());
        JsonNode group = call("GET", "/profiler/task_group/" + tg + "?include_tasks=true&include_stats=true", admin, null).ok().body();
        assertEquals("FINISHED", group.get("state").asText());
        assertTrue(group.has("finished_at"), group.toString());
        assertEquals(1, group.get("stats").get("tasks_total").asInt());
        // a project with no classified column gives a task group without tasks, and its stats
        call("POST", "/profiler/project", admin, Map.of("name", "p2", "source_type", "jdbc", "jdbc_url", "jdbc:test", "token_group", "g", "last_scanned", ts,
                "schemas", List.of(Map.of("name", "S1", "last_scanned", ts, "tables", List.of(Map.of("name", "IDS", "total_rows", 1, "last_scanned", ts,
                        "columns", List.of(Map.of("name", "ID", "data_type", "int", "is_key", true, "last_scanned", ts)))))))).ok();
        String empty = call("GET", "/profiler/project?query=name equals p2", admin, null).ok().body().get("items").get(0).get("id").asText();
        String emptyGroup = call("POST", "/profiler/task_group?project_id=" + empty, admin, null).ok().body().get("id").asText();
        assertTrue(call("GET", "/profiler/task_group/" + emptyGroup + "?include_stats=true", admin, null).ok().body().has("stats"));
        // an update of the project deletes the table of a task: the task is marked and no longer blocks the group
        call("POST", "/profiler/project", admin, Map.of("name", "p3", "source_type", "jdbc", "jdbc_url", "jdbc:test", "token_group", "g", "last_scanned", ts,
                "schemas", List.of(Map.of("name", "S1", "last_scanned", ts, "tables", List.of(Map.of("name", "GONE", "total_rows", 5, "last_scanned", ts,
                        "columns", List.of(Map.of("name", "NAME", "data_type", "varchar", "data_class", "first_name", "last_scanned", ts)))))))).ok();
        String p3 = call("GET", "/profiler/project?query=name equals p3", admin, null).ok().body().get("items").get(0).get("id").asText();
        String tg3 = call("POST", "/profiler/task_group?project_id=" + p3, admin, null).ok().body().get("id").asText();
        call("POST", "/profiler/project", admin, Map.of("name", "p3", "source_type", "jdbc", "jdbc_url", "jdbc:test", "token_group", "g", "last_scanned", ts,
                "schemas", List.of(Map.of("name", "S1", "last_scanned", ts, "tables", List.of())))).ok();
        call("POST", "/profiler/task/obtain?task_group_id=" + tg3 + "&worker_id=w1", admin, null).ok();
        assertEquals("ERROR", call("GET", "/profiler/task_group/" + tg3 + "?include_tasks=true", admin, null).ok().body().get("tasks").get(0).get("state").asText());
    }

    @Test
    void nodeWithoutMasterStore() {
        // no master store, no encryption SPI: the tables' template must not ask for encryption
        CacheConfig c = new CacheConfig();
        c.setNetworkNodeAddresses(new String[]{"127.0.0.1:47500"});
        IgniteConfiguration cfg = new IgniteConfiguration();
        c.nodeConfigurer().accept(cfg);
        assertFalse(cfg.getCacheConfiguration()[0].isEncryptionEnabled());
    }

    @Test
    void loadTestRegionAndFaker() {
        // the load test's cache lives in the in-memory region "inmem"
        assertNotNull(ignite.getOrCreateCache(new CacheConfiguration<Long, String>("inmemProbe").setDataRegionName("inmem")));
        assertNull(ignite.cache("inmemProbe").get(1L));
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            Faker.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString().trim().split("\\R").length >= 12, buf.toString());
    }
}
