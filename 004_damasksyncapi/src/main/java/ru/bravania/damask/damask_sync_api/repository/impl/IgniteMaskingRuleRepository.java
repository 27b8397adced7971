/*
 * Stores masking rules and their per-entity masking schemas in two Ignite SQL tables of the DAMASK
 * schema, and maps rows back into MaskingRule objects. Reads go through mapMaskingRule, which
 * fills the scalar columns, converts the stored JSON parameters into typed values using the rule
 * type's parameter descriptions, and then loads the rule's schema rows with a second query. Writes
 * serialize parameter maps to JSON strings and run parameterised INSERT, UPDATE and DELETE
 * statements. update reconciles child schemas against the stored ones by entity name. initTables
 * must have created both tables before any other method runs.
 */
package ru.bravania.damask.damask_sync_api.repository.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.query.FieldsQueryCursor;
import org.apache.ignite.cache.query.SqlFieldsQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

import ru.bravania.damask.damask_sync_api.model.DamaskParameter;
import ru.bravania.damask.damask_sync_api.model.DataType;
import ru.bravania.damask.damask_sync_api.model.OrderBy;
import ru.bravania.damask.damask_sync_api.model.SearchQuery;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableMaskingRule;
import ru.bravania.damask.damask_sync_api.model.system.MaskingRule;
import ru.bravania.damask.damask_sync_api.model.system.MaskingRuleSchema;
import ru.bravania.damask.damask_sync_api.repository.AbstractDamaskRepository;
import ru.bravania.damask.damask_sync_api.repository.IMaskingRuleRepository;
import ru.bravania.damask.damask_sync_api.service.MaskingRuleTypeService;
import ru.bravania.damask.damask_sync_api.service.maskingRuleType.IMaskingRuleType;
import ru.bravania.damask.damask_sync_api.utils.ExceptionUtils;
import ru.bravania.damask.damask_sync_api.utils.IgniteHelpers;

@Repository
public class IgniteMaskingRuleRepository extends AbstractDamaskRepository implements IMaskingRuleRepository {
    private final static Logger log = LoggerFactory.getLogger(IgniteMaskingRuleRepository.class);

    private final MaskingRuleTypeService maskingRuleTypeService;
    private final ObjectMapper objectMapper;
    /**
     * Stored parameters are read back as a flat string-to-string map; typing happens afterwards in
     * deserializeMaskingRuleParams.
     */
    private TypeReference<HashMap<String, String>> typeRef = new TypeReference<HashMap<String, String>>() {};
    private final String systemSchema = "DAMASK";
    private final String maskingRuleTable = "MASKING_RULE";
    /**
     * Column order here fixes the indexes 0..4 read by mapMaskingRule and the order of the five
     * INSERT placeholders in create.
     */
    private final String maskingRuleFields = "ID, NAME, DESCRIPTION, DEFAULT_MASKING_RULE_TYPE_ID, DEFAULT_MASKING_RULE_PARAMS";
    private final String maskingRuleSchemaTable = "MASKING_RULE_SCHEMA";
    /**
     * Index 1 (MASKING_RULE_ID) is not copied by mapMaskingRuleSchema, because the parent rule
     * object is already at hand.
     */
    private final String maskingRuleSchemaFields = "ID, MASKING_RULE_ID, ENTITY_NAME, MASKING_RULE_TYPE_ID, MASKING_RULE_PARAMS";

    /**
     * Returned as the same array instance, not a copy.
     */
    private final String[] searchableMaskingRuleFields = {"ID", "NAME", "DESCRIPTION"};

    @Override
    public String[] getSearchableMaskingRuleFields() {
        return searchableMaskingRuleFields;
    }


    /**
     * Both tables key on a varchar id that the repository fills with a random UUID string;
     * parameters are kept as JSON text.
     */
    private final String maskingRuleTableDdl = "CREATE TABLE IF NOT EXISTS damask.masking_rule (" +
            "    id varchar, " +
            "    name varchar, " +
            "    description varchar, " +
            "    default_masking_rule_type_id varchar, " +
            "    default_masking_rule_params varchar, " +
            "    PRIMARY KEY (id) " +
            ") WITH \"TEMPLATE=ENCRYPTED_AND_REPLICATED\";";

    private final String maskingRuleSchemaTableDdl = "CREATE TABLE IF NOT EXISTS damask.masking_rule_schema (" +
            "   id varchar, " +
            "   masking_rule_id varchar, " +
            "   entity_name varchar, " +
            "   masking_rule_type_id varchar, " +
            "   masking_rule_params varchar, " +
            "   PRIMARY KEY (id) " +
            ") WITH \"TEMPLATE=ENCRYPTED_AND_REPLICATED\";";


    private final Ignite ignite;

    /**
     * Builds one rule from a row and also fetches its schemas, so each mapped row costs one extra
     * query.
     */
    private MaskingRule mapMaskingRule(List<?> columns) {
        MaskingRule res = new MaskingRule();
        res.setId((String) columns.get(0));
        res.setName((String) columns.get(1));
        res.setDescription((String) columns.get(2));
        res.setDefaultMaskingRuleTypeId((String) columns.get(3));
        String paramsJson = (String) columns.get(4);
        // If the params JSON fails to parse, the error is only logged and the rule comes back
        // without params and without schemas, since schema loading comes after.
        try {
            res.setDefaultMaskingRuleParams(deserializeMaskingRuleParams(paramsJson, res.getDefaultMaskingRuleTypeId()));
            setMaskingRuleSchemas(res);
        } catch (JsonProcessingException e) {
            log.error(e.getMessage());
            log.error(ExceptionUtils.getStackTrace(e));
        }
        return res;
    }

    /**
     * A type id unknown to maskingRuleTypeService, or JSON "null", yields an empty map rather than
     * an error.
     */
    private Map<String, Object> deserializeMaskingRuleParams(String paramsStr, String maskingRuleTypeId) throws JsonProcessingException {

        Map<String, Object> params = new HashMap<>();
        Map<String, String> m = objectMapper.readValue(paramsStr, typeRef);
        // Преобразуем значения в корректный тип данных с помощью описания параметра

        Optional<IMaskingRuleType> imrt = maskingRuleTypeService.getById(maskingRuleTypeId);
        if (!imrt.isEmpty() && m != null) {
            for (String paramName : m.keySet()) {
                // Names with no matching parameter description are dropped; among matched
                // parameters, only BOOLEAN and STRING types are kept, so any other data type is
                // silently left out.
                DamaskParameter dp = imrt.get().getParamsInfo().stream().filter(x -> x.getId().equals(paramName)).findFirst().orElse(null);
                if (dp != null) {
                    // Example: a BOOLEAN parameter stored as "true" becomes Boolean.TRUE, and any
                    // other text, such as "yes", becomes Boolean.FALSE via Boolean.valueOf.
                    if (dp.getDataType().equals(DataType.BOOLEAN)) {
                        params.put(paramName, Boolean.valueOf(m.get(paramName)));
                    } else if (dp.getDataType().equals(DataType.STRING)) {
                        params.put(paramName, m.get(paramName));
                    }
                }
            }
        }
        return params;
    }

    /**
     * Appends one schema to r, creating the list on first use, so rows accumulate in query order.
     */
    private void mapMaskingRuleSchema(List<?> columns, MaskingRule r) throws JsonProcessingException {
        MaskingRuleSchema s = new MaskingRuleSchema();
        s.setId((String) columns.get(0));
        s.setEntityName((String) columns.get(2));
        s.setMaskingRuleTypeId((String) columns.get(3));
        String paramsJson = (String) columns.get(4);
        s.setMaskingRuleParams(deserializeMaskingRuleParams(paramsJson, s.getMaskingRuleTypeId()));

        if (r.getMaskingSchemas() == null) {
            r.setMaskingSchemas(new ArrayList<>());
        }
        r.getMaskingSchemas().add(s);
    }

    /**
     * The cache handle only serves to issue SQL; setSchema makes the table names resolve inside
     * DAMASK.
     */
    @Override
    public List<MaskingRule> getAll() {
        List<MaskingRule> res = new ArrayList<>();
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(String.format("SELECT %s from %s", maskingRuleFields, maskingRuleTable)).setSchema(systemSchema))) {
            List<List<?>> results = cursor.getAll();

            results.stream().forEach(columns -> res.add(mapMaskingRule(columns)));
        }
        return res;
    }

    @Override
    public PaginatedList<MaskingRule> getAllPaginated(Integer limit, Integer offset) {
        return getAllPaginated(limit, offset, null, null);
    }

    /**
     * The returned page carries the total count for the same filter, plus a link suffix that
     * repeats the search and ordering query strings.
     */
    @Override
    public PaginatedList<MaskingRule> getAllPaginated(Integer limit, Integer offset, SearchQuery searchQuery, OrderBy orderBy) {
        List<MaskingRule> res = new ArrayList<>();
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        List<Object> params = new ArrayList<>();
        String searchCondition = "";
        String orderByCondition = "";
        // The SearchQuery contributes one SQL fragment and exactly one bound argument, which is
        // reused for the count query.
        if (searchQuery != null) {
            params.add(searchQuery.getSQLParam());
            searchCondition = "WHERE " + searchQuery.getSQL();
        }

        // The ORDER BY fragment is inserted verbatim into the statement text, not bound as an
        // argument.
        if (orderBy != null) {
            orderByCondition = orderBy.getOrderBy();
        }

        // Example: limit 10, offset 20 and no search or order give "SELECT ... from MASKING_RULE
        // LIMIT 10 OFFSET 20".
        String q = String.format("SELECT %s from %s %s %s LIMIT %d OFFSET %d", maskingRuleFields, maskingRuleTable, searchCondition, orderByCondition, limit, offset);
        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(q).setArgs(params.toArray()).setSchema(systemSchema))) {

            List<List<?>> results = cursor.getAll();

            results.stream().forEach(columns -> res.add(mapMaskingRule(columns)));
        }
        // Each part present is prefixed with "&", e.g. search and order give "&<search>&<order>";
        // with neither, the suffix is empty.
        return new PaginatedList<>(res, limit, offset, IgniteHelpers.countEntities(ignite, maskingRuleTable, systemSchema, "*", searchCondition, params),
                "/v1/masking_rule", (searchQuery != null ? "&" + searchQuery.getQuery() : "") + (orderBy != null ? "&" + orderBy.getQuery() : ""));

    }

    @Override
    public Optional<MaskingRule> findByName(String name) {
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(String.format("SELECT %s from %s WHERE NAME=?", maskingRuleFields, maskingRuleTable)).setArgs(name).setSchema(systemSchema))) {

            List<List<?>> results = cursor.getAll();
            // Names are not declared unique in the DDL; if several rows match, only the first
            // returned row is used.
            return results != null && !results.isEmpty() ? Optional.of(mapMaskingRule(results.get(0))) : Optional.empty();
        }
    }

    @Override
    public Optional<MaskingRule> findById(String id) {
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(String.format("SELECT %s from %s WHERE ID=?", maskingRuleFields, maskingRuleTable)).setArgs(id).setSchema(systemSchema))) {

            List<List<?>> results = cursor.getAll();
            return results != null && !results.isEmpty() ? Optional.of(mapMaskingRule(results.get(0))) : Optional.empty();
        }
    }

    private String serializeMaskingRuleParams(Map<String, Object> params) throws JsonProcessingException {
        return objectMapper.writeValueAsString(params);
    }

    /**
     * Inserts one schema row under the given parent rule id and returns its freshly generated
     * UUID.
     */
    private String createMaskingRuleSchemaItem(String maskingRuleId, MaskingRuleSchema newMaskingRuleSchema) throws JsonProcessingException {
        String newId = UUID.randomUUID().toString();
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        String paramsJson = serializeMaskingRuleParams(newMaskingRuleSchema.getMaskingRuleParams());
        // getAll drains the cursor of the DML statement before the method returns.
        cache.query(new SqlFieldsQuery(String.format("INSERT INTO %s (%s) VALUES (?,?,?,?,?)", maskingRuleSchemaTable, maskingRuleSchemaFields))
                .setArgs(newId, maskingRuleId, newMaskingRuleSchema.getEntityName(), newMaskingRuleSchema.getMaskingRuleTypeId(), paramsJson).setSchema(systemSchema)).getAll();
        return newId;
    }

    /**
     * Only the type id and parameters change; the entity name stays, since update matches schemas
     * by it.
     */
    private void updateMaskingRuleSchemaItem(String maskingRuleSchemaId, MaskingRuleSchema maskingRuleSchema) throws JsonProcessingException {
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        String paramsJson = serializeMaskingRuleParams(maskingRuleSchema.getMaskingRuleParams());
        cache.query(new SqlFieldsQuery(String.format("UPDATE %s SET MASKING_RULE_TYPE_ID=?, MASKING_RULE_PARAMS=? WHERE ID=?", maskingRuleSchemaTable))
                .setArgs(maskingRuleSchema.getMaskingRuleTypeId(), paramsJson, maskingRuleSchemaId).setSchema(systemSchema)).getAll();
    }

    /**
     * The rule row is inserted before its schemas, each linked to the new id; a JSON error is
     * logged and the id is still returned.
     */
    @Override
    public String create(UpdatableMaskingRule newMaskingRule) {
        String newId = UUID.randomUUID().toString();
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        try {
            String paramsJson = serializeMaskingRuleParams(newMaskingRule.getDefaultMaskingRuleParams());
            cache.query(new SqlFieldsQuery(String.format("INSERT INTO %s (%s) VALUES (?,?,?,?,?)", maskingRuleTable, maskingRuleFields))
                    .setArgs(newId, newMaskingRule.getName(), newMaskingRule.getDescription(), newMaskingRule.getDefaultMaskingRuleTypeId(), paramsJson).setSchema(systemSchema)).getAll();

            if (newMaskingRule.getMaskingSchemas() != null && !newMaskingRule.getMaskingSchemas().isEmpty()) {
                for (MaskingRuleSchema mrs : newMaskingRule.getMaskingSchemas()) {
                    createMaskingRuleSchemaItem(newId, mrs);
                }
            }

        } catch (JsonProcessingException e) {
            log.error(e.getMessage());
            log.error(ExceptionUtils.getStackTrace(e));
        }

        return newId;
    }


    /**
     * Partial update: blank name or type id and null description leave those columns as they are.
     * Schemas are only touched when the incoming list is non-null.
     */
    @Override
    public void update(String id, UpdatableMaskingRule maskingRule) {
        List<String> sets = new LinkedList<>();
        List<Object> args = new LinkedList<>();
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        try {
            // The rule must exist: Optional.get throws NoSuchElementException otherwise. The
            // snapshot of its schemas is taken before any change below.
            MaskingRule current = findById(id).get();

            String sql = String.format("UPDATE %s SET ", maskingRuleTable);

            if (maskingRule.getName() != null && !maskingRule.getName().isEmpty()) {
                sets.add("NAME=?");
                args.add(maskingRule.getName());
            }

            // Only a null check here, so an empty description does overwrite the stored one.
            if (maskingRule.getDescription() != null) {
                sets.add("DESCRIPTION=?");
                args.add(maskingRule.getDescription());
            }

            // Parameters are written only together with a new type id, because their meaning
            // depends on the type.
            if (maskingRule.getDefaultMaskingRuleTypeId() != null && !maskingRule.getDefaultMaskingRuleTypeId().isEmpty()) {
                sets.add("DEFAULT_MASKING_RULE_TYPE_ID=?");
                args.add(maskingRule.getDefaultMaskingRuleTypeId());

                sets.add("DEFAULT_MASKING_RULE_PARAMS=?");
                args.add(serializeMaskingRuleParams(maskingRule.getDefaultMaskingRuleParams()));
            }

            // The id is appended last so it binds to the WHERE placeholder after all SET
            // arguments.
            args.add(id);
            // With nothing to set, the rule row is skipped but the schema reconciliation below
            // still runs.
            if (!sets.isEmpty())
                cache.query(new SqlFieldsQuery(String.format("UPDATE %s SET " + String.join(", ", sets) + " WHERE ID=?", maskingRuleTable))
                        .setArgs(args.toArray()).setSchema(systemSchema)).getAll();

            // Обновляем схемы маскирования

            if (maskingRule.getMaskingSchemas() != null) {

                // Проверяем, есть ли текущие схемы отсутствующие в новом списке

                if (current.getMaskingSchemas() != null) {
                    // Example: stored schemas for entities A and B, new list B and C: A is
                    // deleted, B updated, and C created in the loop below. An empty new list
                    // deletes every stored schema.
                    for (MaskingRuleSchema curSchema : current.getMaskingSchemas()) {

                        // If the new list holds two schemas for one entity, only the first updates
                        // the stored row.
                        MaskingRuleSchema newMaskinguleSchema = maskingRule.getMaskingSchemas().stream().filter(x -> curSchema.getEntityName().equals(x.getEntityName())).findFirst().orElse(null);

                        if (newMaskinguleSchema != null) {
                            // В новом списке присутствует текущая схема маскирования, обновим ее
                            updateMaskingRuleSchemaItem(curSchema.getId(), newMaskinguleSchema);
                        } else {
                            // В новом списке отсутствует текущая схема маскирования, удалим ее
                            deleteMaskingRuleSchema(curSchema.getId());
                        }
                    }
                }

                // проверяем новый список, если найдем схему, которой еще нет в списке, добавим ее

                for (MaskingRuleSchema newSchema : maskingRule.getMaskingSchemas()) {
                    // New entities are checked against the pre-update snapshot, so every new-list
                    // entry whose entity was not stored before gets inserted, duplicates included.
                    if (!(current.getMaskingSchemas() != null && current.getMaskingSchemas().stream().anyMatch(x -> x.getEntityName().equals(newSchema.getEntityName())))) {
                        createMaskingRuleSchemaItem(current.getId(), newSchema);
                    }
                }
            }
        } catch (JsonProcessingException e) {
            log.error(e.getMessage());
            log.error(ExceptionUtils.getStackTrace(e));
        }

    }

    /**
     * Child schema rows are removed first, then the rule row itself.
     */
    @Override
    public void delete(String maskingRuleId) {
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        cache.query(new SqlFieldsQuery(String.format("DELETE FROM %s WHERE MASKING_RULE_ID=?", maskingRuleSchemaTable)).setArgs(maskingRuleId).setSchema(systemSchema)).getAll();
        cache.query(new SqlFieldsQuery(String.format("DELETE FROM %s WHERE ID=?", maskingRuleTable)).setArgs(maskingRuleId).setSchema(systemSchema)).getAll();
    }

    /**
     * Appends to whatever list r already holds; calling it twice on one object lists each schema
     * twice.
     */
    public void setMaskingRuleSchemas(MaskingRule r) throws JsonProcessingException {
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(String.format("SELECT %s from %s WHERE MASKING_RULE_ID=?", maskingRuleSchemaFields, maskingRuleSchemaTable)).setArgs(r.getId()).setSchema(systemSchema))) {

            List<List<?>> results = cursor.getAll();

            for (List<?> columns : results) {
                mapMaskingRuleSchema(columns, r);
            }
        }
    }

    /**
     * Removes a single schema row by its own id, not by parent rule id.
     */
    private void deleteMaskingRuleSchema(String maskingRuleSchemaId) {
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        cache.query(new SqlFieldsQuery(String.format("DELETE FROM %s WHERE ID=?", maskingRuleSchemaTable)).setArgs(maskingRuleSchemaId).setSchema(systemSchema)).getAll();
    }

    /**
     * The rule table is checked and created before the schema table; each DDL runs only when the
     * table is missing.
     */
    @Override
    public void initTables() {
        if (!IgniteHelpers.tableExists(ignite, maskingRuleTable, systemSchema)) {
            log.info("Masking rule table doesn't exist, creating...");
            IgniteHelpers.executeDdl(ignite, maskingRuleTableDdl);
            log.info("Masking rule table creation done");
        }
        if (!IgniteHelpers.tableExists(ignite, maskingRuleSchemaTable, systemSchema)) {
            log.info("Masking rule schema table doesn't exist, creating...");
            IgniteHelpers.executeDdl(ignite, maskingRuleSchemaTableDdl);
            log.info("Masking rule schema table creation done");
        }
    }

    @Override
    public Ignite getIgnite() {
        return ignite;
    }

    /**
     * All three collaborators are supplied by Spring constructor injection and kept for the
     * repository's lifetime.
     */
    public IgniteMaskingRuleRepository(final MaskingRuleTypeService maskingRuleTypeService, final ObjectMapper objectMapper,
                                       final Ignite ignite) {
        this.maskingRuleTypeService = maskingRuleTypeService;
        this.objectMapper = objectMapper;
        this.ignite = ignite;
    }
}
