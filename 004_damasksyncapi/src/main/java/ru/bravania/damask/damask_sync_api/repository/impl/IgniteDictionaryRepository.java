/*
 * Stores dictionary metadata in the DAMASK.DICTIONARY SQL table of an Ignite cluster and keeps one
 * items table per dictionary in the DICT schema, named from the dictionary id. Each method runs
 * SQL through the "myCache" cache handle with an explicit schema, and maps rows to Dictionary
 * objects or plain strings. The create method writes the metadata row first and then builds the
 * items table and its COUNTER index. The addItems and mergeItems methods fill that table in
 * batched multi-row statements, and the random-value, counter and token-mapping lookups read from
 * it. getTokenGroupMappings keeps its value-to-mask pairs in a separate replicated key-value cache
 * for each dictionary and token group.
 */
package ru.bravania.damask.damask_sync_api.repository.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import net.openhft.hashing.LongHashFunction;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.CacheMode;
import org.apache.ignite.cache.CacheWriteSynchronizationMode;
import org.apache.ignite.cache.query.FieldsQueryCursor;
import org.apache.ignite.cache.query.SqlFieldsQuery;
import org.apache.ignite.configuration.CacheConfiguration;
import org.apache.ignite.spi.encryption.noop.NoopEncryptionSpi;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import ru.bravania.damask.damask_sync_api.model.DictionaryState;
import ru.bravania.damask.damask_sync_api.model.OrderBy;
import ru.bravania.damask.damask_sync_api.model.SearchQuery;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableDictionary;
import ru.bravania.damask.damask_sync_api.model.system.Dictionary;
import ru.bravania.damask.damask_sync_api.repository.AbstractDamaskRepository;
import ru.bravania.damask.damask_sync_api.repository.IDictionaryRepository;
import ru.bravania.damask.damask_sync_api.utils.IgniteHelpers;

@Repository
@Slf4j
public class IgniteDictionaryRepository extends AbstractDamaskRepository implements IDictionaryRepository {

    /**
     * Used by every metadata query through setSchema, so dictionaryTable appears unqualified in
     * the SQL.
     */
    private final String systemSchema = "DAMASK";
    private final String dictionarySchema = "DICT";
    private final String dictionaryTable = "DICTIONARY";

    /**
     * Column order here must match the indexes read in mapDictionary, from 0 for ID to 4 for
     * PROGRESS.
     */
    private final String dictionaryFields = "ID, NAME, DESCRIPTION, STATE, PROGRESS";
    private final String[] searchableDictionaryFields = {"ID", "NAME", "DESCRIPTION", "STATE"};
    /**
     * Rows per INSERT or MERGE statement in addItems and mergeItems, so each statement carries up
     * to 10 rows of 3 or 2 bound parameters.
     */
    private final Integer batchCount = 10;

    /**
     * Template filled with the per-dictionary table name; hash is the key, so a value whose hash
     * is already stored can't be inserted twice.
     */
    private final String dictionaryItemsTableDdl =
            "CREATE TABLE IF NOT EXISTS DICT.%s (    hash bigint, value varchar, counter bigint, PRIMARY KEY (hash)) WITH \"TEMPLATE=ENCRYPTED_AND_REPLICATED\";";
    /**
     * The COUNTER index serves the COUNTER=? lookup in getValueByCounter and the MAX(COUNTER) in
     * getMaxCounter.
     */
    private final String dictionaryItemsIndexDdl =
            "CREATE INDEX IF NOT EXISTS DICT.%s ON DICT.%s (COUNTER ASC);";


    @Override
    public String[] getSearchableDictionaryFields() {
        return searchableDictionaryFields;
    }

    @Autowired
    Ignite ignite;

    /**
     * Reads columns by position in dictionaryFields order and casts each one, so a changed column
     * list or type fails here with a ClassCastException.
     */
    private Dictionary mapDictionary(List<?> columns){
        Dictionary res = new Dictionary();
        res.setId((String)columns.get(0));
        res.setName((String)columns.get(1));
        res.setDescription((String)columns.get(2));
        String stateName = (String)columns.get(3);
        // A null STATE stays null; any other text must be a DictionaryState constant name or
        // valueOf throws IllegalArgumentException.
        res.setState(stateName!=null?DictionaryState.valueOf(stateName):null);
        res.setProgress((String)columns.get(4));
        return res;
    }

    @Override
    public List<Dictionary> getAll() {
        List<Dictionary> res = new ArrayList<>();
        // The cache is only an entry point for SQL; the rows come from the table named in the
        // query under systemSchema, not from the cache's own entries.
        IgniteCache<Integer, String> cache  = ignite.getOrCreateCache("myCache");
        try (FieldsQueryCursor<List<?>> cursor = cache
                .query(new SqlFieldsQuery(String.format("SELECT %s from %s", dictionaryFields, dictionaryTable)).setSchema(systemSchema))) {
            List<List<?>> results = cursor.getAll();
            results.stream().forEach(columns -> res.add(mapDictionary(columns)));
        }
        return res;
    }

    @Override
    public PaginatedList<Dictionary> getAllPaginated(Integer limit, Integer offset){
        return getAllPaginated(limit, offset, null, null);
    }

    @Override
    public PaginatedList<Dictionary> getAllPaginated(Integer limit, Integer offset, SearchQuery searchQuery, OrderBy orderBy) {
        List<Dictionary> dictionaries = new ArrayList<>();
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        List<Object> params = new ArrayList<>();
        String searchCondition = "";
        String orderByCondition = "";
        // The search query contributes exactly one bound parameter and a WHERE fragment; the same
        // pair is reused for the total count so the count matches the filtered rows.
        if(searchQuery!=null){
            params.add(searchQuery.getSQLParam());
            searchCondition = "WHERE " + searchQuery.getSQL();
        }
        if(orderBy!=null){
            orderByCondition = orderBy.getOrderBy();
        }
        // Limit and offset are formatted in with %d, so both must be non-null; orderByCondition is
        // inserted as the SQL text that OrderBy supplies.
        String q = String.format("SELECT %s from %s %s %s LIMIT %d OFFSET %d", dictionaryFields, dictionaryTable, searchCondition, orderByCondition, limit, offset);
        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(q).setArgs(params.toArray()).setSchema(systemSchema))){
            List<List<?>> results = cursor.getAll();
            results.stream().forEach(columns -> dictionaries.add(mapDictionary(columns)));
        }
        // The last argument carries the search and order settings as "&"-prefixed query-string
        // parts for the paging links, or an empty string when neither is given.
        return new PaginatedList<>(dictionaries, limit, offset, IgniteHelpers.countEntities(ignite, dictionaryTable, systemSchema, "*", searchCondition, params), "/v1/dictionary", (searchQuery!=null?"&" + searchQuery.getQuery():"") + (orderBy!=null?"&" + orderBy.getQuery():""));
    }

    @Override
    public Optional<Dictionary> findByName(String name) {
        IgniteCache<Integer, String> cache  = ignite.getOrCreateCache("myCache");
        try (FieldsQueryCursor<List<?>> cursor = cache
                .query(new SqlFieldsQuery(String.format("SELECT %s from %s WHERE NAME=?", dictionaryFields, dictionaryTable)).setArgs(name).setSchema(systemSchema))) {
            List<List<?>> results = cursor.getAll();
            // When several rows share a name, only the first row returned is mapped; no row gives
            // Optional.empty().
            return results!=null && !results.isEmpty()?Optional.of(mapDictionary(results.get(0))):Optional.empty();
        }
    }

    @Override
    public Optional<Dictionary> findById(String id) {
        IgniteCache<Integer, String> cache  = ignite.getOrCreateCache("myCache");
        try (FieldsQueryCursor<List<?>> cursor = cache
                .query(new SqlFieldsQuery(String.format("SELECT %s from %s WHERE ID=?", dictionaryFields, dictionaryTable)).setArgs(id).setSchema(systemSchema))) {
            List<List<?>> results = cursor.getAll();
            return results!=null && !results.isEmpty()?Optional.of(mapDictionary(results.get(0))):Optional.empty();
        }
    }

    @Override
    public String create(UpdatableDictionary updatableDictionary) {
        // A random UUID becomes both the metadata ID and, with dashes turned into underscores, the
        // suffix of the items table and index names.
        String newId = UUID.randomUUID().toString();
        IgniteCache<Integer, String> cache  = ignite.getOrCreateCache("myCache");
        cache.query(new SqlFieldsQuery(String.format("INSERT INTO %s (ID, NAME, DESCRIPTION, STATE) VALUES (?,?,?,?)", dictionaryTable))
                .setArgs(newId, updatableDictionary.getName(), updatableDictionary.getDescription(), DictionaryState.EMPTY.toString()).setSchema(systemSchema)).getAll();

        // For example, id "ab-cd" gives table "d_ab_cd" and index "d_idx_ab_cd", the same name
        // itemsTableName builds later as "DICT.d_ab_cd".
        String newItemsTableName = "d_" + newId.replaceAll("-", "_");
        String newItemsIndexName = "d_idx_" + newId.replaceAll("-", "_");

        // These DDL statements run without setSchema because the templates already qualify the
        // names with DICT.
        cache.query(new SqlFieldsQuery(String.format(dictionaryItemsTableDdl, newItemsTableName))).getAll();
        cache.query(new SqlFieldsQuery(String.format(dictionaryItemsIndexDdl, newItemsIndexName, newItemsTableName))).getAll();
        return newId;
    }

    @Override
    public void update(String id, UpdatableDictionary updatableDictionary) {
        List<String> sets = new LinkedList<>();
        List<Object> args = new LinkedList<>();
        IgniteCache<Integer, String> cache  = ignite.getOrCreateCache("myCache");
        String query = String.format("UPDATE %s SET ", dictionaryTable);
        // An empty name is left unchanged, while an empty description is still written, since only
        // null is skipped for it.
        if(updatableDictionary.getName()!=null && !updatableDictionary.getName().isEmpty()){
            sets.add("NAME=?");
            args.add(updatableDictionary.getName());
        }
        if(updatableDictionary.getDescription()!=null){
            sets.add("DESCRIPTION=?");
            args.add(updatableDictionary.getDescription());
        }
        // The id is always the last argument, matching the trailing WHERE ID=? after the SET
        // parameters.
        args.add(id);
        // With no field set the UPDATE is skipped, as "SET " followed straight by WHERE is invalid.
        if (!sets.isEmpty()) {
            cache.query(new SqlFieldsQuery(String.format("UPDATE %s SET " + String.join(", ", sets) + "WHERE ID=?", dictionaryTable)).setArgs(args.toArray()).setSchema(systemSchema)).getAll();
        }
    }

    /**
     * Runs a batch statement under the DICT schema; the args list is converted to an array before
     * the caller clears it.
     */
    private void executeItemsQuery(String query, List<Object> args){
        IgniteCache<Integer, String> cache  = ignite.getOrCreateCache("myCache");
        cache.query(new SqlFieldsQuery(query).setArgs(args.toArray()).setSchema(dictionarySchema)).getAll();
    }

    /**
     * Writes items as key-value entries into a cache named "dict_" plus the id, not into the SQL
     * items table that the other methods read.
     */
    public void addItems2(String dictionaryId, List<String> items){
        String tableName = "dict_" + dictionaryId.replaceAll("-", "_");
        IgniteCache<Long, String> cache  = ignite.getOrCreateCache(tableName);
        int i = 1;
        Map<Long, String> map = new HashMap<>();
        for(String s:items){
            if(s!=null && !s.isEmpty()){
                // Duplicate strings collapse onto the same xxHash key within a batch, so putAll
                // gets one entry per distinct value.
                map.put(LongHashFunction.xx().hashChars(s), s);
                // i counts every item, including skipped empty ones, so flushes happen at
                // positions 1000, 2000 and so on, not after every 1000 stored entries.
                if(i%1000==0){
                    cache.putAll(map);
                    map.clear();
                }
            }
            i++;
        }
        if(!map.isEmpty()){
            cache.putAll(map);
            map.clear();
        }
    }

    @Override
    public void addItems(String dictionaryId, List<String> items, boolean updateProgress){
        // items.size() is the divisor for progress, so an empty list never reaches the loop where
        // the division happens.
        Integer totalItems = items.size();
        Integer progress = 0;
        String tableName = itemsTableName(dictionaryId);
        String sql = "INSERT INTO " + tableName + " (HASH, VALUE, COUNTER) VALUES ";
        int i = 1;
        String query = "";
        List<Object> args = new ArrayList<>();
        // COUNTER continues from getMaxCounter, so a second load does not reuse counter values.
        Long counter = Optional.ofNullable(getMaxCounter(dictionaryId)).orElse(0L) + 1;
        // Values already stored or repeated in this list are skipped, as their hash is the key.
        Set<Long> seenHashes = new HashSet<>();
        // Loads every stored hash first so the insert loop can skip values already present without
        // issuing a query per item.
        try (FieldsQueryCursor<List<?>> cursor = ignite.getOrCreateCache("myCache")
                .query(new SqlFieldsQuery("SELECT HASH FROM " + tableName).setSchema(dictionarySchema))) {
            for (List<?> row : cursor) {
                seenHashes.add((Long) row.get(0));
            }
        }
        for(String s:items){
            // Null and empty strings get no hash and are skipped, but they still advance i for
            // batching, logging and progress.
            Long hash = s!=null && !s.isEmpty() ? LongHashFunction.xx().hashChars(s) : null;
            // Set.add returns false for a hash already stored or already seen earlier in this
            // list, so each distinct value is inserted once.
            if(hash != null && seenHashes.add(hash)){
                if(query.isEmpty()){
                    query = sql + "(?,?,?) ";
                } else {
                    query +=  ", (?,?,?)";
                }
                args.add(hash);
                args.add(s);
                args.add(counter++);
                // The flush is tied to the item position i, not to the rows pending; when skipped
                // items fall on multiples of 10, a batch can hold fewer or more than batchCount
                // rows.
                if(i%batchCount==0){
                    executeItemsQuery(query, args);
                    query = "";
                    args.clear();
                }
            }
            if(i%100000==0){
                log.info("Add total of " + i + " records to dictionary");
            }

            if(updateProgress) {
                // Integer division floors the percentage before rounding, so with 200 items i=2
                // gives 1 and the state is written as "1%". It is updated once per new whole
                // percent, not per item.
                if(Math.round(i * 100/ totalItems) > progress){
                    progress = Math.round(i * 100/ totalItems);
                    setStateAndProgress(dictionaryId, DictionaryState.FILE_PROCESSING.name(), progress.toString() + "%");
                }
            }

            i++;
        }
        // Sends the rows left over after the last full batch, if any.
        if(!args.isEmpty() && !query.isEmpty()){
            executeItemsQuery(query, args);
        }
        log.info("Add dictionary items done");
    }

    /**
     * Turns dashes into underscores and rejects any other character outside letters, digits and
     * underscore before the id is concatenated into SQL, so "ab-cd" becomes "DICT.d_ab_cd".
     */
    private String itemsTableName(String dictionaryId){
        String suffix = dictionaryId.replaceAll("-", "_");
        if(!suffix.matches("[A-Za-z0-9_]+")){
            throw new IllegalArgumentException("Invalid dictionary id: " + dictionaryId);
        }
        return "DICT." + "d_" + suffix;
    }

    public void mergeItems(String dictionaryId, List<String> items){
        String tableName = itemsTableName(dictionaryId);
        // MERGE upserts by key, so repeated values overwrite their row instead of failing; COUNTER
        // is not set on this path.
        String sql = "MERGE INTO " + tableName + " (HASH, VALUE) VALUES ";
        int i = 1;
        String query = "";
        List<Object> args = new ArrayList<>();
        for(String s:items){
            // As in addItems, empty or null strings are skipped but still count toward i, so batch
            // boundaries follow the item position.
            if(s!=null && !s.isEmpty()){
                if(query.isEmpty()){
                    query = sql + "(?,?) ";
                } else {
                    query +=  ", (?,?)";
                }
                args.add(LongHashFunction.xx().hashChars(s));
                args.add(s);
                if(i%batchCount==0){
                    executeItemsQuery(query, args);
                    query = "";
                    args.clear();
                }
            }
            if(i%100000==0){
                log.info("Merge total of " + i + " records");
            }
            i++;
        }
        if(!args.isEmpty() && !query.isEmpty()){
            executeItemsQuery(query, args);
        }
        log.info("Merge done");
    }

    @Override
    public PaginatedList<String> getItemsPaginated(String dictionaryId, Integer limit, Integer offset){
        List<String> items = new ArrayList<>();
        IgniteCache<Integer, String> cache  = ignite.getOrCreateCache("myCache");
        String tableName = itemsTableName(dictionaryId);
        try (FieldsQueryCursor<List<?>> cursor = cache
                .query(new SqlFieldsQuery(String.format("SELECT VALUE from %s LIMIT %d OFFSET %d", tableName, limit, offset)).setSchema(systemSchema))) {
            List<List<?>> results = cursor.getAll();
            results.stream().forEach(columns -> items.add((String)columns.get(0)));
            // The total count ignores limit and offset and counts every row in the items table.
            return new PaginatedList<>(items, limit, offset, IgniteHelpers.countEntities(ignite, tableName, dictionarySchema, "*"), "/v1/dictionary/" + dictionaryId + "/items");
        }
    }

    @Override
    public void clearItems(String dictionaryId){
        IgniteCache<Integer, String> cache  = ignite.getOrCreateCache("myCache");
        String tableName = itemsTableName(dictionaryId);
        cache.query(new SqlFieldsQuery(String.format("DELETE FROM %s", tableName)).setSchema(systemSchema)).getAll();
    }

    @Override
    public String getRandomValue(String dictionaryId) {
        List<String> res = getRandomValues(dictionaryId, 1);
        if(res!=null && !res.isEmpty()){
            return res.get(0);
        }
        return null;
    }

    @Override
    public List<String> getRandomValues(String dictionaryId, Integer count) {
        List<String> items = new ArrayList<>();
        IgniteCache<Integer, String> cache  = ignite.getOrCreateCache("myCache");
        String tableName = itemsTableName(dictionaryId);
        // Each row gets a RAND() value and is sorted on that second column, giving count rows in
        // random order; with fewer rows than count, all of them come back.
        try (FieldsQueryCursor<List<?>> cursor = cache
                .query(new SqlFieldsQuery(String.format("SELECT VALUE,RAND() AS IDX FROM %s ORDER BY 2 LIMIT %s", tableName, count)).setSchema(systemSchema))) {
            List<List<?>> results = cursor.getAll();
            results.stream().forEach(columns -> items.add((String)columns.get(0)));
        }
        return items;
    }

    @Override
    public String getValueByCounter(String dictionaryId, Long counter) {
        IgniteCache<Integer, String> cache  = ignite.getOrCreateCache("myCache");
        String tableName = itemsTableName(dictionaryId);
        try (FieldsQueryCursor<List<?>> cursor = cache
                .query(new SqlFieldsQuery(String.format("SELECT VALUE FROM %s WHERE COUNTER=?", tableName)).setArgs(counter).setSchema(systemSchema))) {
            List<List<?>> results = cursor.getAll();
            // A counter with no matching row yields null rather than an exception.
            if(results.isEmpty()){
                return null;
            }
            return (String)results.get(0).get(0);
        }
    }

    @Override
    public List<String> getTokenGroupMappings(List<String> values, String tokenGroupId, String dictionaryId, String fieldName) {
        // The cache name combines the dictionary and token group ids with dashes removed, so each
        // pair gets its own mapping store.
        String cacheName = "TGDM_" + dictionaryId.replaceAll("-", "") + "_" + tokenGroupId.replaceAll("-", "");
        Map<Long, String> hashesToMasksMap = new HashMap<>();

        values.stream().forEach(x -> {
            // an unknown token (null) gets no mapping and stays null
            if (x == null) {
                return;
            }
            // The key mixes the field name with the value, so the same value in different fields
            // maps independently.
            Long hash = LongHashFunction.xx().hashChars(
                    fieldName + "__" + x);
            hashesToMasksMap.put(hash, x);
        });

        // The cache is replicated with full-sync writes, and it is encrypted only when the node
        // has an encryption SPI other than the no-op one.
        IgniteCache<Long, String> cache  = ignite.getOrCreateCache(new CacheConfiguration()
                .setName(cacheName)
                .setCacheMode(CacheMode.REPLICATED)
                .setEncryptionEnabled(!(ignite.configuration().getEncryptionSpi() instanceof NoopEncryptionSpi))
                .setWriteSynchronizationMode(CacheWriteSynchronizationMode.FULL_SYNC)
        );

        // getAll returns only the keys already stored, so the difference computed next is the set
        // of values that still need a mask.
        Map<Long, String> foundMappings = cache.getAll(hashesToMasksMap.keySet());

        Map<Long, String> newMappings = hashesToMasksMap.entrySet().stream()
                .filter(x -> !foundMappings.containsKey(x.getKey()))
                .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));

        // Requests one random dictionary value per new mapping; a dictionary with fewer items
        // returns fewer masks.
        List<String> masks = getRandomValues(dictionaryId, newMappings.keySet().size());
        // One shared iterator so each new value gets its own random mask
        Iterator<String> maskIterator = masks.iterator();
        // When masks run out, later entries reuse the first mask.
        newMappings.entrySet().stream().forEach(e -> e.setValue(maskIterator.hasNext() ? maskIterator.next() : masks.get(0)));

        //Save new mappings
        cache.putAll(newMappings);

        // Results keep the input order and length: each value takes its stored mask, then a newly
        // assigned one, and otherwise stays as given.
        return values.stream()
                .map(x -> {
                    Long hash = LongHashFunction.xx().hashChars(fieldName + "__" + x);
                    String v = foundMappings.getOrDefault(hash, null);
                    if(v==null){
                        v = newMappings.getOrDefault(hash, x);
                    }
                    return v;
                })
                .collect(Collectors.toList());
    }

    @Override
    public Long getMaxCounter(String dictionaryId) {
        Long res = null;
        IgniteCache<Integer, String> cache  = ignite.getOrCreateCache("myCache");
        String tableName = itemsTableName(dictionaryId);
        try (FieldsQueryCursor<List<?>> cursor = cache
                .query(new SqlFieldsQuery(String.format("SELECT MAX(COUNTER) FROM %s", tableName)).setSchema(systemSchema))) {
            List<List<?>> results = cursor.getAll();
            // MAX over an empty table returns a single row holding null, so callers such as
            // addItems must handle a null result.
            if(!results.isEmpty()){
                res = (Long)results.get(0).get(0);
            }
        }
        return res;
    }

    @Override
    public void setStateAndProgress(String dictionaryId, String state, String progress) {
        IgniteCache<Integer, String> cache  = ignite.getOrCreateCache("myCache");
        // State and progress are written together in one statement.
        String sql = String.format("UPDATE %s SET STATE=?,PROGRESS=? WHERE ID=?", dictionaryTable);
        cache.query(new SqlFieldsQuery(sql).setArgs(state, progress, dictionaryId)
                .setSchema(systemSchema)).getAll();
    }

    @Override
    public void initTables(){
        // Only counts and logs existing dictionaries; nothing is created here, and a missing
        // DICTIONARY table makes this query fail.
        log.info("Found total " + getAll().size() + " damask dictionaries");
    }

    @Override
    public Ignite getIgnite(){
        return ignite;
    }
}
