/*
 * Keeps JWT refresh-token sessions as rows in the DAMASK.JWT_REFRESH_TOKEN SQL table on Ignite,
 * with methods to create, look up and delete a session by its id. Each query goes through the
 * "myCache" cache handle with the DAMASK schema set. initTables creates the table from its DDL
 * when the table is absent, so it has to run before the other methods can succeed. Rows are mapped
 * into JwtRefreshToken objects, with their timestamps converted to LocalDateTime.
 */
package ru.bravania.damask.damask_sync_api.repository.impl;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.query.FieldsQueryCursor;
import org.apache.ignite.cache.query.SqlFieldsQuery;
import org.springframework.stereotype.Repository;

import ru.bravania.damask.damask_sync_api.model.system.JwtRefreshToken;
import ru.bravania.damask.damask_sync_api.repository.AbstractDamaskRepository;
import ru.bravania.damask.damask_sync_api.repository.IJwtSessionRepository;
import ru.bravania.damask.damask_sync_api.utils.IgniteHelpers;

@Repository
@Slf4j
public class IgniteJwtSessionRepository extends AbstractDamaskRepository implements IJwtSessionRepository {

    private final Ignite ignite;

    private final String systemSchema = "DAMASK";
    private final String jwtSessionTable = "JWT_REFRESH_TOKEN";

    /**
     * The column order must match the positional reads in mapJwtRefreshToken and the argument
     * order in createSession.
     */
    private final String jwtSessionFields = "ID, USER_ID, ISSUED_AT, VALID_TILL";

    /**
     * The id is the primary key, so creating a session with an existing id fails instead of
     * replacing the row.
     */
    private final String getJwtSessionTableDdl =
            "CREATE TABLE IF NOT EXISTS damask.jwt_refresh_token (" +
                    "     id varchar," +
                    "     user_id varchar," +
                    "     issued_at timestamp," +
                    "     valid_till timestamp," +
                    "     PRIMARY KEY (id)" +
                    " ) WITH \"TEMPLATE=ENCRYPTED_AND_REPLICATED\";";

    private JwtRefreshToken mapJwtRefreshToken(List<?> columns){
        JwtRefreshToken res = new JwtRefreshToken();
        res.setId((String)columns.get(0));
        res.setUserId((String)columns.get(1));
        // ISSUED_AT and VALID_TILL must be non-null in stored rows; a null timestamp makes this
        // conversion throw a NullPointerException.
        res.setIssuedAt(((Timestamp)columns.get(2)).toLocalDateTime());
        res.setValidTill(((Timestamp)columns.get(3)).toLocalDateTime());
        return res;
    }

    @Override
    public void deleteSession(String id) {
        IgniteCache<Integer, String> cache  = ignite.getOrCreateCache("myCache");
        cache.query(
                new SqlFieldsQuery(String.format("DELETE FROM %s WHERE ID=?", jwtSessionTable))
                        .setArgs(id).setSchema(systemSchema)
        ).getAll();
    }

    @Override
    public void createSession(String id, String userId, LocalDateTime issuedAt, LocalDateTime validTill){
        IgniteCache<Integer, String> cache  = ignite.getOrCreateCache("myCache");
        cache.query(
                new SqlFieldsQuery(String.format("INSERT INTO %s (" + jwtSessionFields + ") VALUES (?,?,?,?)", jwtSessionTable))
                .setArgs(id, userId, issuedAt ,validTill).setSchema(systemSchema)
        ).getAll();
    }

    @Override
    public JwtRefreshToken findRefreshTokenById(String id) {
        List<JwtRefreshToken> res = new ArrayList<>();
        IgniteCache<Integer, String> cache  = ignite.getOrCreateCache("myCache");
        try (FieldsQueryCursor<List<?>> cursor = cache
                .query(
                        new SqlFieldsQuery(String.format("SELECT %s from %s WHERE ID = ?", jwtSessionFields, jwtSessionTable))
                                .setArgs(id).setSchema(systemSchema)
                )
        ) {
            List<List<?>> results = cursor.getAll();
            results.stream().forEach(columns -> res.add(mapJwtRefreshToken(columns)));
        }
        // The id is the key, so at most one row matches; an unknown id returns null.
        return res.stream().findFirst().orElse(null);
    }

    @Override
    public void initTables(){
        // An existence check comes before the DDL, so repeated startups leave an existing table
        // and its rows untouched.
        if(!IgniteHelpers.tableExists(ignite, jwtSessionTable, systemSchema)){
            log.info("Jwt session table doesn't exist, creating...");
            IgniteHelpers.executeDdl(ignite, getJwtSessionTableDdl);
            log.info("Jwt session table creation done");
        }
    }

    @Override
    public Ignite getIgnite(){
        return ignite;
    }

    /**
     * The Ignite instance arrives through the constructor and is stored once in the final field
     * shared by all queries.
     */
    public IgniteJwtSessionRepository(final Ignite ignite) {
        this.ignite = ignite;
    }
}
