/*
 * Reads cluster state through Ignite SQL: the baseline node list from the SYS schema and the
 * stored database schema version from the DAMASK SETTINGS table. Each method gets the "myCache"
 * handle only as an entry point for running a SqlFieldsQuery, sets the schema explicitly, and
 * closes the cursor with try-with-resources. Results come back as plain Java values, or as an
 * empty map or null when no rows match.
 */
package ru.bravania.damask.damask_sync_api.repository.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.query.FieldsQueryCursor;
import org.apache.ignite.cache.query.SqlFieldsQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

import ru.bravania.damask.damask_sync_api.repository.AbstractDamaskRepository;
import ru.bravania.damask.damask_sync_api.repository.IClusterRepository;

@Repository
public class IgniteClusterRepository extends AbstractDamaskRepository implements IClusterRepository {

    static private final Logger log = LoggerFactory.getLogger(IgniteClusterRepository.class);
    private final Ignite ignite;

    @Override
    public Map<String, Boolean> getNodesOnlineState() {
        // An empty map is returned when the query yields no rows.
        Map<String, Boolean> res = new HashMap<>();
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        try ( FieldsQueryCursor<List<?>> cursor = cache.query(
                        new SqlFieldsQuery(String.format("SELECT * FROM BASELINE_NODES"))
                                .setSchema("SYS")
                )) {

            List<List<?>> results = cursor.getAll();
            if ((results != null) && !results.isEmpty()) {

                // The first column is cast to String and used as the key, and the second is cast
                // to Boolean; a later row with the same key replaces the earlier entry.
                results.stream().forEach(columns -> res.put((String)columns.get(0), (Boolean)columns.get(1)));
            }
        }
        return res;
    }

    @Override
    public String getDbSchemaVersion() {
        // Stays null when SETTINGS has no db_schema_version row.
        String res = null;

        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        try ( FieldsQueryCursor<List<?>> cursor = cache.query(
                new SqlFieldsQuery(String.format("SELECT VALUE FROM SETTINGS WHERE KEY=?"))
                .setArgs("db_schema_version")
                .setSchema("DAMASK")
        )) {

            List<List<?>> results = cursor.getAll();
            if ((results != null) && !results.isEmpty()) {

                // Only the first column of the first row is used, so any extra matching rows are
                // ignored.
                res = (String) results.get(0).get(0);
            }
        }
        return res;
    }

    @Override
    public Ignite getIgnite() {
        return ignite;
    }

    /**
     * No table setup is done for this repository.
     */
    @Override
    public void initTables() {

    }

    public IgniteClusterRepository(final Ignite ignite) {
        this.ignite = ignite;
    }

}
