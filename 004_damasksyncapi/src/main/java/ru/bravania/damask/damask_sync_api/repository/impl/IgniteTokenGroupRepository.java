/*
 * Stores token groups as rows of the DAMASK.TOKEN_GROUP table in Apache Ignite and reads them back
 * through SQL field queries. Every method opens the cache named myCache only as a handle for
 * running SQL, and the schema set on each query decides which table is used. All reads pass each
 * row to mapTokenGroup, which depends on the column order in tokenGroupFields. Default template
 * params are stored as a JSON string, written by serializeDefaultTemplateParams and turned back
 * into a map by deserializeDefaultTemplateParams. Paginated reads run a second count query through
 * IgniteHelpers with the same filter and arguments, so the total matches the page.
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

import ru.bravania.damask.damask_sync_api.model.OrderBy;
import ru.bravania.damask.damask_sync_api.model.SearchQuery;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableTokenGroup;
import ru.bravania.damask.damask_sync_api.model.system.TokenGroup;
import ru.bravania.damask.damask_sync_api.repository.AbstractDamaskRepository;
import ru.bravania.damask.damask_sync_api.repository.ITokenGroupRepository;
import ru.bravania.damask.damask_sync_api.utils.ExceptionUtils;
import ru.bravania.damask.damask_sync_api.utils.IgniteHelpers;

@Repository
public class IgniteTokenGroupRepository extends AbstractDamaskRepository implements ITokenGroupRepository{
    
    private final static Logger log = LoggerFactory.getLogger(IgniteTokenGroupRepository.class); 
    
    private final Ignite ignite;
    private final ObjectMapper objectMapper;
    
    /**
     * Stored default template params are read back with their JSON value types, then copied into a
     * Map<String, Object> by deserializeDefaultTemplateParams.
     */
    private TypeReference<HashMap<String, Object>> typeRef = new TypeReference<>() {};

    public IgniteTokenGroupRepository(final Ignite ignite, final ObjectMapper objectMapper) {
        this.ignite = ignite;
        this.objectMapper = objectMapper;
    }
    
    private final String systemSchema = "DAMASK";
    
    /**
     * Column order here is the contract with mapTokenGroup, which reads positions 0 to 5;
     * reordering or inserting a column here needs the same change there.
     */
    private final String tokenGroupFields = "ID, NAME, DESCRIPTION, DEFAULT_TEMPLATE_ID, DEFAULT_TEMPLATE_PARAMS, STORE_FIELDS"; 
    
    private final String tokenGroupTable = "TOKEN_GROUP";
    
    /**
     * Callers get the list of columns a search or sort may name from this array; the getter
     * returns the array itself, so writing into it changes it for every later call.
     */
    private final String[] searchableTokenGroupFields = new String[] {"ID", "NAME", "DESCRIPTION" };
    
    @Override
    public String[] getSearchableTokenGroupFields() {
        return searchableTokenGroupFields;
    }
    
    /**
     * Builds a TokenGroup from one result row by position. A row whose params column holds
     * unparsable JSON is still returned: the error is logged, setDefaultTemplateParams is skipped,
     * and the other fields are set as usual. A NULL params column yields an empty map rather than
     * null.
     */
    private TokenGroup mapTokenGroup(List<?> columns) {
        TokenGroup res = new TokenGroup();
        res.setId((String)columns.get(0));
        res.setName((String)columns.get(1));
        res.setDescription((String)columns.get(2));
        res.setDefaultTemplateId((String)columns.get(3));
        String paramsJson = (String)columns.get(4);
        try {
            res.setDefaultTemplateParams(deserializeDefaultTemplateParams(paramsJson));
        } catch (JsonProcessingException e) {
            log.error(e.getMessage());
            log.error(ExceptionUtils.getStackTrace(e));
        }        
        // STORE_FIELDS is cast to Boolean, so a NULL column stays null rather than becoming false.
        res.setStoreFields((Boolean)columns.get(5));  
        return res;
    }    
    
    @Override
    public List<TokenGroup> getAll(){
        List<TokenGroup> res = new ArrayList<>();
        // The cache's own entries are not used; it only supplies query() for SQL, and setSchema
        // sends the statement to the DAMASK schema.
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(String.format("SELECT %s from %s", tokenGroupFields, tokenGroupTable)).setSchema(systemSchema))) {
            List<List<?>> results = cursor.getAll();
            results.stream().forEach( columns -> res.add(mapTokenGroup(columns)));
            return res;
        }
    }
    
    @Override
    public PaginatedList<TokenGroup> getAllPaginated(final Integer limit, final Integer offset){
        return getAllPaginated(limit, offset, null, null);
    }

    @Override
    public PaginatedList<TokenGroup> getAllPaginated(Integer limit, Integer offset, SearchQuery searchQuery, OrderBy orderBy) {
        List<TokenGroup> tokenGroups = new ArrayList<>();
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        List<Object> params = new ArrayList<>();
        String searchCondition = "";
        String orderByCondition = "";
        if(searchQuery != null) {
            // A search binds exactly one argument, so the fragment from getSQL is run with this
            // single value; without a search, params stays empty and no argument is bound.
            params.add(searchQuery.getSQLParam());
            searchCondition = "WHERE " + searchQuery.getSQL();
        }
        if(orderBy != null) {
            orderByCondition = orderBy.getOrderBy();
        }
        // limit and offset are formatted into the text rather than bound as arguments; an absent
        // search or order leaves an empty string in its slot, which adds only spaces.
        String q = String.format("SELECT %s from %s %s %s LIMIT %d OFFSET %d", tokenGroupFields, tokenGroupTable, searchCondition, orderByCondition, limit, offset);
        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(q).setArgs(params.toArray()).setSchema(systemSchema))) {
            List<List<?>> results = cursor.getAll();
            results.stream().forEach( columns -> tokenGroups.add(mapTokenGroup(columns)));
            
            return new PaginatedList<TokenGroup>(
                    tokenGroups, 
                    limit, 
                    offset, 
                    IgniteHelpers.countEntities(ignite, tokenGroupTable, systemSchema, "*", searchCondition, params), 
                    "/v1/token_group",
                    (searchQuery != null ? "&" + searchQuery.getQuery() : "") + (orderBy != null ? "&" + orderBy.getQuery() : "")
                );
        }
    }
    
    @Override
    public Optional<TokenGroup> findByName(String name){
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(String.format("SELECT %s from %s WHERE NAME=?", tokenGroupFields, tokenGroupTable)).setArgs(name).setSchema(systemSchema))) {
            List<List<?>> results = cursor.getAll();
            return results != null && !results.isEmpty() ? Optional.of(mapTokenGroup(results.get(0))) : Optional.empty();
        }
    }
    
    @Override
    public Optional<TokenGroup> findById(String id) {
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(String.format("SELECT %s from %s WHERE ID=?", tokenGroupFields, tokenGroupTable)).setArgs(id).setSchema(systemSchema))) {
            List<List<?>> results = cursor.getAll();
            return results != null && !results.isEmpty() ? Optional.of(mapTokenGroup(results.get(0))) : Optional.empty();        
        }
    }
    
    @Override
    public String create(final UpdatableTokenGroup updatableTokenGroup) throws JsonProcessingException {
        final String newId = UUID.randomUUID().toString();
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        String paramsJson = null;
        if(updatableTokenGroup.getDefaultTemplateParams() != null && !updatableTokenGroup.getDefaultTemplateParams().isEmpty() ) {
            paramsJson = serializeDefaultTemplateParams(updatableTokenGroup.getDefaultTemplateParams());
        }
        cache.query(new SqlFieldsQuery(String.format("INSERT INTO %s (ID, NAME, DESCRIPTION, DEFAULT_TEMPLATE_ID, DEFAULT_TEMPLATE_PARAMS, STORE_FIELDS) VALUES (?,?,?,?,?,?)", tokenGroupTable))  
                .setArgs(newId, updatableTokenGroup.getName(), updatableTokenGroup.getDescription(), updatableTokenGroup.getDefaultTemplateId(), paramsJson, updatableTokenGroup.getStoreFields()).setSchema(systemSchema)).getAll();
        
        return newId;
    }
    
    @Override
    public void delete(final String id){
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        // getAll() makes the DELETE run; an id with no row matches nothing and raises no error.
        cache.query(new SqlFieldsQuery(String.format("DELETE FROM %s WHERE ID=?", tokenGroupTable)).setArgs(id).setSchema(systemSchema)).getAll();
    }
    
    @Override
    public void update(final String id, final UpdatableTokenGroup updatableTokenGroup) throws JsonProcessingException {
        List<String> sets = new LinkedList<>();
        List<Object> args = new LinkedList<>();
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        String q = String.format("UPDATE %s SET ", tokenGroupTable);
        if (updatableTokenGroup.getName()!= null && !updatableTokenGroup.getName().isEmpty()) {
            sets.add("NAME=?");
            args.add(updatableTokenGroup.getName());
        }
        if (updatableTokenGroup.getDescription() != null) {
            sets.add("DESCRIPTION=?");
            args.add(updatableTokenGroup.getDescription());
        }
        if (updatableTokenGroup.getDefaultTemplateId() != null && !updatableTokenGroup.getDefaultTemplateId().isEmpty()) {
            sets.add("DEFAULT_TEMPLATE_ID=?");
            args.add(updatableTokenGroup.getDefaultTemplateId());
        }
        if (updatableTokenGroup.getDefaultTemplateParams() != null) { // null means do not update
            sets.add("DEFAULT_TEMPLATE_PARAMS=?");
            // Unlike create, an empty map is serialized and stored here as {} rather than NULL;
            // both forms read back as an empty map.
            args.add(serializeDefaultTemplateParams(updatableTokenGroup.getDefaultTemplateParams()));
        }
        if (updatableTokenGroup.getStoreFields() != null) {
            sets.add("STORE_FIELDS=?");
            args.add(updatableTokenGroup.getStoreFields());
        }
        args.add(id);
        cache.query(new SqlFieldsQuery(q + String.join(", ", sets) + "WHERE ID=?").setArgs(args.toArray()).setSchema(systemSchema)).getAll();
    }
    
    @Override
    public void initTables(){
        log.info("Found total " + getAll().size() + " token groups");
    }
    
    @Override
    public Ignite getIgnite() {
        return this.ignite;
    }
    
    private String serializeDefaultTemplateParams(final Map<String, Object> params) throws JsonProcessingException {
        return objectMapper.writeValueAsString(params);
    }
    
    /**
     * Null or empty input gives a new empty map. Otherwise the parsed entries are copied into a
     * fresh HashMap, so every path returns a modifiable HashMap.
     */
    private Map<String, Object> deserializeDefaultTemplateParams(final String paramsStr) throws JsonProcessingException {
        Map<String, Object> params = new HashMap<>();
        if (paramsStr != null && !paramsStr.isEmpty()) {
            Map<String, Object> m = objectMapper.readValue(paramsStr, typeRef);
            m.forEach((k, v) -> {
                params.put(k, v);
            });
        }
        return params;
    }
    
}
