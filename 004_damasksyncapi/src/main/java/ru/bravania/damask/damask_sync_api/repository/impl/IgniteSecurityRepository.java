/*
 * Keeps access grants in Ignite SQL under the DAMASK schema. OBJECT_PERMISSION rows link an object
 * to a target object with one permission and an optional masking rule id. PERMISSION lists the
 * permission types and is seeded with three rows when that table is first made. Query methods each
 * run one SQL statement through a cache handle with the schema set on the query, binding any
 * values as parameters, sending enum values as their text and mapping rows back through
 * fromString. Lookups give false, null or an empty list when nothing matches, and initTables must
 * run first, since no other method creates the tables.
 */
package ru.bravania.damask.damask_sync_api.repository.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.query.FieldsQueryCursor;
import org.apache.ignite.cache.query.SqlFieldsQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

import ru.bravania.damask.damask_sync_api.model.ObjectType;
import ru.bravania.damask.damask_sync_api.model.Permission;
import ru.bravania.damask.damask_sync_api.model.api.PermissionResponse;
import ru.bravania.damask.damask_sync_api.model.system.ObjectPermission;
import ru.bravania.damask.damask_sync_api.repository.AbstractDamaskRepository;
import ru.bravania.damask.damask_sync_api.repository.ISecurityRepository;
import ru.bravania.damask.damask_sync_api.utils.IgniteHelpers;

/*
 * @description Реализация репозитория безопасности на Ignite
 */
@Repository
public class IgniteSecurityRepository extends AbstractDamaskRepository implements ISecurityRepository {

    private static final Logger log = LoggerFactory.getLogger(IgniteSecurityRepository.class);
    private final Ignite ignite;

    /**
     * Schema for both security tables; each query sets it so the plain table names in the SQL
     * resolve.
     */
    private final String systemSchema = "DAMASK";

    /**
     * Table of grants; each row's id is a random UUID set by createPermission.
     */
    private final String objectPermissionTable = "OBJECT_PERMISSION";
    /**
     * Column order here fixes the indexes read by mapObjectPermission, so changing one needs
     * changing the other.
     */
    private final String objectPermissionFields = "ID, OBJECT_ID, OBJECT_TYPE, TARGET_OBJECT_ID, TARGET_OBJECT_TYPE, PERMISSION_ID, MASKING_RULE_ID";
    /**
     * Every column is varchar, enum fields included, which is why values go in as getText() and
     * come back through fromString; id is the only key.
     */
    private final String objectPermissionTableDdl = "CREATE TABLE IF NOT EXISTS " + systemSchema + 
    ".object_permission (" + 
    "  id varchar," + 
    "  object_id varchar," + 
    "  object_type varchar," + 
    "  target_object_id varchar," + 
    "  target_object_type varchar," + 
    "  permission_id varchar," + 
    "  masking_rule_id varchar," + 
    "  PRIMARY KEY (id)" + 
    " ) WITH \"TEMPLATE=ENCRYPTED_AND_REPLICATED\";";

    private final String permissionTable = "PERMISSION";
    private final String permissionFields = "ID, DESCRIPTION";
    private final String permissionTableDdl = "CREATE TABLE IF NOT EXISTS " + systemSchema + 
    ".permission ( " + 
    " id varchar,  description varchar, " + 
    " PRIMARY KEY (id) ) WITH \"TEMPLATE=ENCRYPTED_AND_REPLICATED\"";
    /**
     * Default permission types, inserted by initTables only in the call that creates the
     * permission table, so later starts do not add them again.
     */
    private final String[] permissionTableDefaultDataDml={
            "INSERT INTO damask.permission (id, description) values ('tokengroup_tokenize','Tokenize in token group'); ",
            "INSERT INTO damask.permission (id, description) values ('tokengroup_detokenize','Detokenize in token group');",
            "INSERT INTO damask.permission (id, description) values ('tokengroup_search','Search in token group values');"
    };

    /*
    * Методы для преобразования строковых данных Ignite в сущности
    **/
    private ObjectPermission mapObjectPermission(List<?> columns)
    {
        // Columns follow objectPermissionFields; type and permission text go back through
        // fromString, and masking_rule_id is copied as stored, null included.
        ObjectPermission res = new ObjectPermission();
        res.setId((String)columns.get(0));
        res.setObjectId((String)columns.get(1));
        res.setObjectType(ObjectType.fromString((String)columns.get(2)));
        res.setTargetObjectId((String)columns.get(3));
        res.setTargetObjectType(ObjectType.fromString((String)columns.get(4)));
        res.setPermission(Permission.fromString((String)columns.get(5)));
        res.setMaskingRuleId((String)columns.get(6));
        return res;
    }

    private PermissionResponse mapPermission(List<?> columns)
    {
        // Columns follow permissionFields: id, then description.
        PermissionResponse res = new PermissionResponse();
        res.setId((String)columns.get(0));
        res.setDescription((String)columns.get(1));
        return res;
    }

    /*
    * @description Проверка наличия разрешения для конкретной политики
    **/
    @Override
    public boolean hasPermission(
        String objectId, 
        ObjectType objectType, 
        String targetObjectId, 
        ObjectType targetObjectType, 
        Permission permission) {

        // The cache handle only runs SQL; the table is found through the DAMASK schema set below.
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(
            String.format("SELECT ID from %s WHERE OBJECT_ID = ? AND OBJECT_TYPE = ? "
                    + " AND TARGET_OBJECT_ID = ? AND TARGET_OBJECT_TYPE = ? "
                    + " AND PERMISSION_ID = ?",
                    objectPermissionTable))
            .setArgs(objectId, objectType.getText(), targetObjectId, targetObjectType.getText(), permission.getText())
            .setSchema(systemSchema)
            )
        ) {
            List<List<?>> results = cursor.getAll();
            // createPermission does not check for an existing match, so several rows may match all
            // five fields; any one of them is enough for true.
            if (results == null || results.isEmpty())
                return false;
            else
                return true;
        }
    }


    /*
    * @description Получение признака наличия разрешения к правилу маскировки
    **/
    @Override
    public boolean hasPermissionWithMaskingRule(
            String maskingRuleId) {

        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        // COUNT(*) yields a single row holding a Long, so the answer is whether that count is
        // above zero; a null rule id matches no row under SQL comparison rules and gives false.
        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(
                String.format("SELECT COUNT(*) FROM %s WHERE MASKING_RULE_ID = ?",objectPermissionTable))
                .setArgs(maskingRuleId)
                .setSchema(systemSchema)
        )) {
            List<List<?>> results = cursor.getAll();
            if (results == null || results.isEmpty())
                return false;
            else
                return (Long)results.get(0).get(0)>0;
        }
    }

    /*
    * @description Получение объекта разрешения для конкретной политики
    **/
    @Override
    public ObjectPermission findPermission(
        String objectId, 
        ObjectType objectType, 
        String targetObjectId, 
        ObjectType targetObjectType, 
        Permission permission) {

        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(
            String.format("SELECT %s from %s WHERE OBJECT_ID = ? AND OBJECT_TYPE = ? "
                    + " AND TARGET_OBJECT_ID = ? AND TARGET_OBJECT_TYPE = ? "
                    + " AND PERMISSION_ID = ?", 
                    objectPermissionFields, objectPermissionTable))
            .setArgs(objectId, objectType.getText(), targetObjectId, targetObjectType.getText(), permission.getText())
            .setSchema(systemSchema)
            )
        ) {
            // Several rows can match the same five fields; only the first returned is mapped, and
            // no match gives null.
            List<List<?>> results = cursor.getAll();
            if (results == null || results.isEmpty())
                return null;
            else
                return mapObjectPermission(results.get(0));
        }
    }    

    /*
    * @description Получение списка разрешений для конкретной политики
    **/
    @Override
    public List<ObjectPermission> findPermissionsByObjectIds(
        String objectId, 
        ObjectType objectType, 
        String targetObjectId, 
        ObjectType targetObjectType) {

        // Unlike findPermission this leaves out the permission, returning every grant between the
        // two objects, or an empty list when none exists.
        List<ObjectPermission> res = new ArrayList<ObjectPermission>();
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(
            String.format("SELECT %s from %s WHERE OBJECT_ID = ? AND OBJECT_TYPE = ? "
                    + " AND TARGET_OBJECT_ID = ? AND TARGET_OBJECT_TYPE = ? ", 
                    objectPermissionFields, objectPermissionTable))
            .setArgs(objectId, objectType.getText(), targetObjectId, targetObjectType.getText())
            .setSchema(systemSchema)
            )
        ) {
            List<List<?>> results = cursor.getAll();
            results.stream()
                .forEach(columns -> res.add(mapObjectPermission(columns)));
        }

        return res;
    }


    /*
    * @description Получение списка разрешений для конкретной политики
    **/
    @Override
    public List<ObjectPermission> findPermissionsByTarget(
        String targetObjectId, 
        ObjectType targetObjectType) {

        // Collects every grant on the target, from any object and of any permission type.
        List<ObjectPermission> res = new ArrayList<ObjectPermission>();
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(
            String.format("SELECT %s from %s WHERE TARGET_OBJECT_ID = ? AND TARGET_OBJECT_TYPE = ?",
            objectPermissionFields, objectPermissionTable))
            .setArgs(targetObjectId, targetObjectType.getText())
            .setSchema(systemSchema)
            )
        ) {
            List<List<?>> results = cursor.getAll();
            results.stream()
                .forEach(columns -> res.add(mapObjectPermission(columns)));
        }

        return res;
    }

    /*
    * @description Признак, используется ли объект с разрешениями
    **/
    @Override
    public boolean isObjectUsedInPermissions(
        String objectId,
        ObjectType objectType) {

        boolean res = false;
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        // The object counts as used whether it is the target or the holder of a grant, so its id
        // and type are bound twice; LIMIT 1 stops at the first hit.
        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(
            String.format("SELECT ID from %s WHERE (TARGET_OBJECT_ID = ? AND TARGET_OBJECT_TYPE = ?) "
                    + " OR (OBJECT_ID = ? AND OBJECT_TYPE = ?)"
                    + " LIMIT 1"
                    , objectPermissionTable))
            .setArgs(objectId, objectType.getText(), objectId, objectType.getText())
            .setSchema(systemSchema)
            )
        ) {
            List<List<?>> results = cursor.getAll();
            if (!results.isEmpty())
                res = true;
        }
        return res;
    }

    /*
    * @description Создание разрешения для конкретной политики
    **/
    @Override
    public Permission createPermission(
        String objectId, 
        ObjectType objectType, 
        String targetObjectId, 
        ObjectType targetObjectType, 
        Permission permission, 
        String maskingRuleId) {

        // The row id is a fresh random UUID; the method returns the permission passed in, not this
        // id, so the row id has to be found by a lookup such as findPermission.
        String newId = UUID.randomUUID().toString();
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        cache.query(
            new SqlFieldsQuery(String.format("INSERT INTO %s (ID, OBJECT_ID, OBJECT_TYPE, TARGET_OBJECT_ID, TARGET_OBJECT_TYPE, PERMISSION_ID, MASKING_RULE_ID) VALUES (?,?,?,?,?,?,?)",
            objectPermissionTable))
            .setArgs(newId, objectId, objectType.getText(), targetObjectId, targetObjectType.getText(), permission.getText(), maskingRuleId)
            .setSchema(systemSchema)).getAll();

        return permission;
    }

    /*
     * @description обновление ID правила маскировки, связанного с разрешением
     **/
    @Override
    public void updatePermissionMaskingRuleId(String permissionId, String maskingRuleId) {
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        // permissionId is the grant row's ID column, not PERMISSION_ID; when no row has that id
        // nothing changes, and a null rule id clears the link.
        cache.query(
                new SqlFieldsQuery(String.format("UPDATE %s SET MASKING_RULE_ID=? WHERE ID=?",objectPermissionTable))
                        .setArgs(maskingRuleId, permissionId)
                        .setSchema(systemSchema)).getAll();
    }

    /*
    * @description Удаление разрешений для объекта (связка)
    **/
    @Override
    public void deletePermissionsByTarget(String targetObjectId, ObjectType targetObjectType) {
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        // Removes every grant naming this target, whatever the holder or permission type; getAll
        // runs the delete to completion.
        cache.query(
            new SqlFieldsQuery(String.format("DELETE FROM %s WHERE TARGET_OBJECT_ID=? AND TARGET_OBJECT_TYPE=?",objectPermissionTable))
            .setArgs(targetObjectId, targetObjectType.getText())
            .setSchema(systemSchema)).getAll();        
    }

    /*
    * @description Удаление разрешения из системы
    **/
    @Override
    public void deletePermissionById(String id) {
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        // id is the grant row's ID as generated in createPermission, so at most one row goes.
        cache.query(
            new SqlFieldsQuery(String.format("DELETE FROM %s WHERE ID=?",objectPermissionTable))
            .setArgs(id)
            .setSchema(systemSchema)).getAll();        
    }

    /*
    * @description Получение типов разрешений, поддерживаемых системой
    **/
    @Override
    public List<PermissionResponse> getPermissionTypes() {
        // Returns every catalogue row, the defaults seeded by initTables and any others present;
        // empty when the table has none.
        List<PermissionResponse> res = new ArrayList<PermissionResponse>();
        IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
        try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(
            String.format("SELECT %s from %s", permissionFields, permissionTable))
            .setSchema(systemSchema)
            )
        ) {
            List<List<?>> results = cursor.getAll();
            results.stream()
                .forEach(columns -> res.add(mapPermission(columns)));
        }

        return res;
    }

    /*
    * @description Инициализация всех таблиц, необходимых для работы системы безопасности
    **/
    @Override
    public void initTables() {
        //создание таблицы с описаниями разрешений
        if (!IgniteHelpers.tableExists(ignite, permissionTable, systemSchema)) {
            // Seeding sits inside this branch so the default rows are written once, right after
            // the table is made; executeDdl runs the inserts as well.
            log.info("Permission table doesn't exist, creating...");
            IgniteHelpers.executeDdl(ignite, permissionTableDdl);
            log.info("Permission table creation done");
            log.info("Creating default permissions...");
            Arrays.stream(permissionTableDefaultDataDml).forEach(s->{IgniteHelpers.executeDdl(ignite,s);});
            log.info("Creating default permissions done");
        }

        //создание таблицы с выданными разрешениями на объекты
        if (!IgniteHelpers.tableExists(ignite, objectPermissionTable, systemSchema)) {
            // The grants table is checked separately, so each table is made on its own if missing.
            log.info("Object permission table doesn't exist, creating...");
            IgniteHelpers.executeDdl(ignite, objectPermissionTableDdl);
            log.info("Object permission table creation done");
        }

        // Runs on every call so an object_permission table without masking_rule_id gains it; on
        // one made by the DDL above it does nothing.
        IgniteHelpers.executeDdl(ignite, "ALTER TABLE " + systemSchema + ".object_permission ADD COLUMN IF NOT EXISTS masking_rule_id varchar;");

    }

    @Override
    public Ignite getIgnite() {
        return ignite;
    }

    /**
     * Spring passes the shared Ignite instance through this constructor.
     */
    public IgniteSecurityRepository(final Ignite ignite) {
        this.ignite = ignite;
    }

}
