/*
 * Keeps user groups in the DAMASK.USER_GROUP table and group membership in DAMASK.USER_GROUP_MAP,
 * all through Ignite SQL run on the "myCache" handle. Read methods turn rows into DamaskUserGroup
 * or DamaskUser objects by column position, so the column-list constants and the mapper indices
 * must stay in the same order. Paginated reads build the SQL text from optional search and order
 * fragments and bind the values separately. They then pass the same condition and values to
 * IgniteHelpers.countEntities to get the total for PaginatedList. Writes use random UUID strings
 * as row ids.
 */
package ru.bravania.damask.damask_sync_api.repository.impl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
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
import ru.bravania.damask.damask_sync_api.model.api.UpdatableDamaskUserGroup;
import ru.bravania.damask.damask_sync_api.model.system.DamaskUser;
import ru.bravania.damask.damask_sync_api.model.system.DamaskUserGroup;
import ru.bravania.damask.damask_sync_api.repository.AbstractDamaskRepository;
import ru.bravania.damask.damask_sync_api.repository.IDamaskUserGroupRepository;
import ru.bravania.damask.damask_sync_api.utils.IgniteHelpers;

@Repository
public class IgniteDamaskUserGroupRepository extends AbstractDamaskRepository implements IDamaskUserGroupRepository {

    static private final Logger log = LoggerFactory.getLogger(IgniteDamaskUserGroupRepository.class);

    private final Ignite ignite;

    private final String queryUserGroupTable = "USER_GROUP";
    private final String queryUserGroupMapTable = "USER_GROUP_MAP";
    /**
     * The order must match mapDamaskUserGroup (ID=0, NAME=1, DESCRIPTION=2) and the argument order
     * in createUserGroup.
     */
    private final String queryUserGroupFields = "ID, NAME, DESCRIPTION";
    /**
     * The order must match the addGroupMember arguments: new row id, then user id, then group id.
     */
    private final String queryUserGroupMapFields = "ID, USER_ID, USER_GROUP_ID";
    private final String[] searchableUserGroupFields = {"ID", "NAME", "DESCRIPTION"};

    @Override
    public String[] getSearchableFields() {
        return searchableUserGroupFields;
    }

    /**
     * Reads by position, so the row must follow queryUserGroupFields order.
     */
    private DamaskUserGroup mapDamaskUserGroup(List<?> columns) {

        DamaskUserGroup res = new DamaskUserGroup();
        res.setId((String) columns.get(0));
        res.setName(((String) columns.get(1)));
        res.setDescription(((String) columns.get(2)));

        return res;
    }

    /**
     * Only the user id is filled in; the other DamaskUser fields keep their defaults.
     */
    private DamaskUser mapDamaskUserGroupMember(List<?> columns) {

        DamaskUser res = new DamaskUser();
        // column 1 is USER_ID
        res.setId(((String) columns.get(1)));

        return res;
    }

    /**
     * A null searchQuery or orderBy just leaves its fragment empty, so both may be omitted
     * independently.
     */
    @Override
    public PaginatedList<DamaskUserGroup> getAllPaginated(Integer limit, Integer offset, SearchQuery searchQuery,
                                                          OrderBy orderBy) {

        List<DamaskUserGroup> users = new ArrayList<DamaskUserGroup>();

        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        List<Object> params = new ArrayList<>();
        String searchCondition = "";
        String orderByCondition = "";

        if (searchQuery != null) {
            // Exactly one bind value is added, and it is bound against the clause that getSQL
            // returns.
            params.add(searchQuery.getSQLParam());
            searchCondition = "WHERE " + searchQuery.getSQL();
        }
        if (orderBy != null) {
            // The fragment is inserted as returned, so it must carry its own ORDER BY keyword.
            orderByCondition = orderBy.getOrderBy();
        }

        // With no search or order and limit 10, offset 20, the text reads "SELECT ID, NAME,
        // DESCRIPTION from USER_GROUP   LIMIT 10 OFFSET 20".
        String q = String.format("SELECT %s from %s %s %s LIMIT %d OFFSET %d", queryUserGroupFields, queryUserGroupTable, searchCondition, orderByCondition, limit, offset);
        try ( FieldsQueryCursor<List<?>> cursor = cache.query(
                new SqlFieldsQuery(q)
                        .setArgs(params.toArray())
                        .setSchema("DAMASK")
        )) {


            List<List<?>> results = cursor.getAll();
            results.stream().forEach(columns -> users.add(mapDamaskUserGroup(columns)));
            // The total is counted with the same WHERE fragment and params, so it reflects the
            // filtered set rather than the whole table. The trailing string joins the search and
            // order query parts, each prefixed with '&', for the list's links.
            return new PaginatedList<>(users, limit, offset,
                    IgniteHelpers.countEntities(ignite, queryUserGroupTable, "DAMASK","*", searchCondition, params), "/v1/user_group",
                    (searchQuery!=null?"&"+searchQuery.getQuery():"") + (orderBy!=null?"&" + orderBy.getQuery():""));
        }
    }

    @Override
    public PaginatedList<DamaskUserGroup> getAllPaginated(Integer limit, Integer offset) {
        return getAllPaginated(limit, offset, null, null);
    }

    @Override
    public PaginatedList<DamaskUser> getMembersPaginated(String groupId, Integer limit, Integer offset) {
        return getMembersPaginated(groupId, limit, offset, null);
    }

    @Override
    public PaginatedList<DamaskUser> getMembersPaginated(String groupId, Integer limit, Integer offset,
                                                         OrderBy orderBy) {

        List<DamaskUser> users = new ArrayList<DamaskUser>();

        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        List<Object> params = new ArrayList<>();
        params.add(groupId);
        // The group id is the only placeholder, matching the single entry in params.
        String searchCondition = " WHERE USER_GROUP_ID = ? ";
        String orderByCondition = "";

        if (orderBy != null) {
            // The order clause is qualified with the alias "u", so sorting uses columns of the
            // joined USER table.
            orderByCondition = orderBy.getOrderBy("u");
        }

        // The inner join returns only membership rows whose user_id matches a USER row.
        String q = String.format("SELECT m.ID, m.USER_ID, m.USER_GROUP_ID from %s m join %s u on m.user_id = u.id  %s %s LIMIT %d OFFSET %d",
                queryUserGroupMapTable, "USER", searchCondition, orderByCondition, limit, offset);
        try ( FieldsQueryCursor<List<?>> cursor = cache.query(
                new SqlFieldsQuery(q)
                        .setArgs(params.toArray())
                        .setSchema("DAMASK")
        )) {

            List<List<?>> results = cursor.getAll();
            results.stream().forEach(columns -> users.add(mapDamaskUserGroupMember(columns)));

            // The total is counted on USER_GROUP_MAP with the same condition and group id. The
            // link path embeds the group id, for example "/v1/user_group/abc/members".
            return new PaginatedList<>(users, limit, offset,
                    IgniteHelpers.countEntities(ignite, queryUserGroupMapTable, "DAMASK", "*",searchCondition, params), "/v1/user_group/" + groupId + "/members", (orderBy!=null?"&"+ orderBy.getQuery():""));
        }
    }

    @Override
    public boolean isUserInGroup(String groupId, String userId) {

        // It becomes true when at least one membership row exists for the pair; duplicates do not
        // change the result.
        boolean res = false;
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        try ( FieldsQueryCursor<List<?>> cursor = cache.query(
                new SqlFieldsQuery(String.format("SELECT ID FROM %s WHERE USER_GROUP_ID=? AND USER_ID=?", queryUserGroupMapTable))
                        .setArgs(groupId, userId)
                        .setSchema("DAMASK")
        )) {

            List<List<?>> results = cursor.getAll();
            if ((results != null) && !results.isEmpty()) {

                res = true;
            }
        }
        return res;
    }

    @Override
    public void addGroupMember(String groupId, String userId) {
        // A fresh UUID becomes the membership row id, and no duplicate check is made here.
        String newId = UUID.randomUUID().toString();
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        cache.query(
                new SqlFieldsQuery(String.format("INSERT INTO %s (%s)  VALUES (?,?,?)", queryUserGroupMapTable, queryUserGroupMapFields))
                        .setArgs(newId, userId, groupId)
                        .setSchema("DAMASK")
        ).getAll();
    }

    @Override
    public void deleteGroupMember(String groupId, String userId) {
        String newId = UUID.randomUUID().toString();
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        // Removes every membership row for the user and group pair; when none exist the statement
        // changes nothing.
        cache.query(
                new SqlFieldsQuery(String.format("DELETE FROM %s WHERE USER_ID = ? AND USER_GROUP_ID = ?", queryUserGroupMapTable))
                        .setArgs(userId, groupId)
                        .setSchema("DAMASK")
        ).getAll();
    }

    /**
     * Returns null when no row has this id.
     */
    @Override
    public DamaskUserGroup findUserGroupById(final String id) {

        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        try ( FieldsQueryCursor<List<?>> cursor = cache.query(
                new SqlFieldsQuery(String.format("SELECT %s from %s WHERE ID=?",queryUserGroupFields, queryUserGroupTable))
                        .setArgs(id)
                        .setSchema("DAMASK"))) {

            List<List<?>> results = cursor.getAll();
            if (results == null || results.isEmpty()) {
                return null;
            } else {
                DamaskUserGroup ug = mapDamaskUserGroup(results.get(0));
                return ug;
            }
        }
    }

    /**
     * If several groups share a name, the first row the query returns is used.
     */
    @Override
    public DamaskUserGroup findUserGroupByName(String name) {

        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        try ( FieldsQueryCursor<List<?>> cursor = cache.query(
                new SqlFieldsQuery(String.format("SELECT %s from %s WHERE NAME=?",queryUserGroupFields, queryUserGroupTable))
                        .setArgs(name)
                        .setSchema("DAMASK")
        )) {

            List<List<?>> results = cursor.getAll();
            if (results == null || results.isEmpty()) {
                return null;
            } else {
                DamaskUserGroup ug = mapDamaskUserGroup(results.get(0));
                return ug;
            }
        }
    }

    @Override
    public String createUserGroup(final UpdatableDamaskUserGroup ug) {

        // The generated id is returned so callers can reference the new group.
        String newId = UUID.randomUUID().toString();
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        cache.query(
                new SqlFieldsQuery(String.format("INSERT INTO %s (%s)  VALUES (?,?,?)", queryUserGroupTable, queryUserGroupFields))
                        .setArgs(newId,
                                ug.getName(),
                                ug.getDescription())
                        .setSchema("DAMASK")
        ).getAll();

        return newId;
    }

    /**
     * Only non-null fields of ug are written, so null means "leave unchanged" rather than "clear".
     */
    @Override
    public void updateUserGroup(String userGroupId, UpdatableDamaskUserGroup ug) {

        List<String> sets = new LinkedList<>();
        List<Object> args = new LinkedList<>();

        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

        String qUpdate = String.format("UPDATE %s SET ", queryUserGroupTable);

        // Placeholders and args are appended in the same order, so they line up by position.
        if (ug.getName() != null) {
            sets.add("NAME=?");
            args.add(ug.getName());
        }
        if (ug.getDescription() != null) {
            sets.add("DESCRIPTION=?");
            args.add(ug.getDescription());
        }

        // The id is added last because the WHERE placeholder follows all SET placeholders. For
        // example, name "ops" with a null description gives args ["ops", id].
        args.add(userGroupId);

        cache.query(
                new SqlFieldsQuery(String.format("UPDATE %s SET " + String.join(", ", sets) + "WHERE ID=?", queryUserGroupTable))
                        .setArgs(args.toArray())
                        .setSchema("DAMASK")
        ).getAll();

    }

    /**
     * Membership rows are removed before the group row. If the second delete fails, the group
     * still exists and no map rows point at a missing group.
     */
    @Override
    public void deleteUserGroupById(final String userGroupId) {

        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        // Deletes all map rows for the group; a group with no members simply matches nothing here.
        cache.query(
                new SqlFieldsQuery(String.format("DELETE FROM %s WHERE USER_GROUP_ID=?", queryUserGroupMapTable))
                        .setArgs(userGroupId)
                        .setSchema("DAMASK")
        ).getAll();

        cache.query(
                new SqlFieldsQuery(String.format("DELETE FROM %s WHERE ID=?", queryUserGroupTable))
                        .setArgs(userGroupId)
                        .setSchema("DAMASK")
        ).getAll();
    }

    /**
     * No table setup is done for this repository.
     */
    @Override
    public void initTables() {

    }

    @Override
    public Ignite getIgnite() {
        return ignite;
    }

    /**
     * The Ignite instance is supplied through the constructor and shared by every query method.
     */
    public IgniteDamaskUserGroupRepository(final Ignite ignite) {
        this.ignite = ignite;
    }
}
