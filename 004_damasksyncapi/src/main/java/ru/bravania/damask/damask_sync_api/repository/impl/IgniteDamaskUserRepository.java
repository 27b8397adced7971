/*
 * Stores users, roles and user-to-role links in three Ignite SQL tables in the DAMASK schema, and
 * maps query rows into DamaskUser and DamaskRole objects. Each method opens the same cache only as
 * an entry point for SqlFieldsQuery and sets the schema on each query, so plain table names
 * resolve there. Reads build a user from the eleven user columns and then fill its role set from
 * USER_ROLE, using one query for all users or one query per user. Writes insert, update or delete
 * rows by id and call getAll so the statement runs. initTables creates and seeds the tables the
 * other methods query.
 */
package ru.bravania.damask.damask_sync_api.repository.impl;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.query.FieldsQueryCursor;
import org.apache.ignite.cache.query.SqlFieldsQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Repository;

import ru.bravania.damask.damask_sync_api.model.OrderBy;
import ru.bravania.damask.damask_sync_api.model.SearchQuery;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableDamaskUser;
import ru.bravania.damask.damask_sync_api.model.system.DamaskRole;
import ru.bravania.damask.damask_sync_api.model.system.DamaskUser;
import ru.bravania.damask.damask_sync_api.repository.AbstractDamaskRepository;
import ru.bravania.damask.damask_sync_api.repository.IDamaskUserRepository;
import ru.bravania.damask.damask_sync_api.utils.IgniteHelpers;

@Repository
public class IgniteDamaskUserRepository extends AbstractDamaskRepository implements IDamaskUserRepository {

  private static final Logger log = LoggerFactory.getLogger(IgniteDamaskUserRepository.class);

  private final Ignite ignite;

  /**
   * The SpEL default #{null} leaves this null when the property is absent; initTables then keeps
   * the password hash from the seed insert.
   */
  @Value("${damask.security.admin-password:#{null}}")
  private String initialAdminPassword;

  /**
   * Field injection, so Spring sets this after the constructor has run; it is only read inside
   * initTables.
   */
  @Autowired
  private PasswordEncoder passwordEncoder;

  /**
   * Passed to setSchema on every query so that unqualified names such as USER and ROLE resolve in
   * this schema.
   */
  private final String systemSchema = "DAMASK";

  /* User table section */
  private final String queryUserFields = "ID, USERNAME, DISPLAY_NAME, DESCRIPTION, EMAIL, PASSWORD_HASH, ENABLED, BLOCK_DELETE, ACCESS_FAILED_COUNT, LOCKOUT_ENABLED, LOCKOUT_END";
  /**
   * Only these identity and text columns are offered for search; PASSWORD_HASH and the flag and
   * lockout columns are left out.
   */
  private final String[] searchableUserFields = {
    "ID",
    "USERNAME",
    "DISPLAY_NAME",
    "DESCRIPTION",
    "EMAIL"
  };
  /**
   * Matches the lower-case damask.user in the DDL, because SQL folds unquoted identifiers to upper
   * case.
   */
  private final String queryUserTable = "USER";
  /* User table section end */

  /* User roles section */
  private final String queryUserRoleFields = "ID, USER_ID, ROLE_ID";
  private final String queryUserRoleTable = "USER_ROLE";
  /* User roles section end */

  /* Roles section */
  private final String queryRoleFields = "ID, DESCRIPTION, SYSTEM";
  private final String queryRoleTable = "ROLE";
  /* Roles section end */

  /* DDL section */

  private final String userTableDdl = "CREATE TABLE IF NOT EXISTS damask.user ("
    + "  id varchar,"
    + "  username varchar,"
    + "  display_name varchar,"
    + "  description varchar,"
    + "  email varchar,"
    + "  salt varchar,"
    + "  password_hash varchar,"
    + "  enabled boolean,"
    + "  block_delete boolean,"
    + "  access_failed_count int,"
    + "  lockout_enabled boolean,"
    + "  lockout_end timestamp,"
    + "  PRIMARY KEY (id) ) WITH \"TEMPLATE=ENCRYPTED_AND_REPLICATED\";";
  /**
   * Sets only seven columns, so block_delete, access_failed_count and the lockout columns start as
   * null. The fixed id is reused by the user_role seed rows and by the password update in
   * initTables.
   */
  private final String userTableDefaultDataDml = "INSERT INTO damask.user (ID, username, display_name, description, email, password_hash, enabled) VALUES ('6a2223ab-02c9-471e-b2ca-228ddb91f63f','admin','admin','admin user', 'admin@company.example','$2y$10$G4qfVgBUjyKs0cktAxfIxu3e.6Jmoj9kD2C1Q/2SHwnk8DwUCQyjG',true);";

  private final String roleTableDdl =  "CREATE TABLE IF NOT EXISTS damask.role ("
    + "     id varchar,"
    + "     description varchar,"
    + "     system boolean,"
    + "     PRIMARY KEY (id) ) WITH \"TEMPLATE=ENCRYPTED_AND_REPLICATED\";";

  /**
   * The ids 'user' and 'admin' are what the seeded user_role rows point at in role_id.
   */
  private final String[] roleTableDefaultDataDml = {
    "INSERT INTO damask.role (id, description, system) values ('user','Default damask user role',true); ",
    "INSERT INTO damask.role (id, description, system) values ('admin','Default damask admin role',true); "
    };

    private final String userRoleTableDdl =  "CREATE TABLE IF NOT EXISTS damask.user_role ("
    + "     id varchar,"
    + "     user_id varchar,"
    + "     role_id varchar,"
    + "     PRIMARY KEY (id) ) WITH \"TEMPLATE=ENCRYPTED_AND_REPLICATED\";";

    /**
     * Links the seeded admin id to both default roles. Each link has its own fixed id as primary
     * key.
     */
    private final String[] userRoleTableDefaultDataDml = {
        "INSERT INTO damask.user_role (id, user_id, role_id) values ('dbeb6185-9e18-4faf-a55f-e6a3d79c3aa8','6a2223ab-02c9-471e-b2ca-228ddb91f63f','user'); ",
        "INSERT INTO damask.user_role (id, user_id, role_id) values ('104b4b84-cd95-48b7-a907-e4cbf8d0db6e','6a2223ab-02c9-471e-b2ca-228ddb91f63f','admin');"

      };

  /* DDL section end */



  @Override
  public String[] getSearchableUserFields() {
    // Returns the field array itself, so a caller that changes an element changes it for every
    // later caller.
    return searchableUserFields;
  }

  /**
   * Column indexes follow the order of queryUserFields: 0 is ID and 10 is LOCKOUT_END. Reordering
   * that string without changing these indexes puts values in the wrong setters or causes
   * ClassCastException.
   */
  private DamaskUser mapDamaskUser(final List<?> columns) {
    final DamaskUser res = new DamaskUser();
    // Each user gets its own concurrent set, which both role mappers rely on being non-null.
    res.setRoles(ConcurrentHashMap.newKeySet());
    res.setId((String) columns.get(0));
    res.setUsername((String) columns.get(1));
    res.setDisplayName((String) columns.get(2));
    res.setDescription((String) columns.get(3));
    res.setEmail((String) columns.get(4));
    res.setPasswordHash((String) columns.get(5));
    res.setEnabled((Boolean) columns.get(6));
    res.setBlockDelete((Boolean) columns.get(7));
    res.setAccessFailedCount((Integer) columns.get(8));
    res.setLockoutEnabled((Boolean) columns.get(9));
    res.setLockoutEnd(columns.get(10) != null ? ((Timestamp) columns.get(10)).toLocalDateTime() : null);
    // Locked is worked out at read time against the local clock. A lockout_end ten minutes ahead
    // gives true; a past or null value gives false.
    res.setLocked(res.getLockoutEnd() != null && res.getLockoutEnd().isAfter(LocalDateTime.now()));
    return res;
  }

  /**
   * Role rows whose USER_ID has no entry in the map are skipped without error.
   */
  private void mapDamaskUserRole(final List<?> columns, final Map<String, DamaskUser> usersMap) {
    final String userId = (String) columns.get(1);
    DamaskUser u = usersMap.getOrDefault(userId, null);
    if (u != null) {
      u.getRoles().add((String) columns.get(2));
    }
  }

  /**
   * Assumes the row already belongs to u. Column 2 is ROLE_ID in queryUserRoleFields.
   */
  private void mapDamaskUserRole(final List<?> columns, final DamaskUser u) {
        u.getRoles().add((String) columns.get(2));
  }

  /**
   * Indexes follow queryRoleFields: ID, DESCRIPTION, SYSTEM.
   */
  private DamaskRole mapDamaskRole(final List<?> columns) {
    final DamaskRole res = new DamaskRole();
    res.setId((String) columns.get(0));
    res.setDescription((String) columns.get(1));
    res.setIsSystem((Boolean) columns.get(2));
    return res;
  }

  @Override
  public List<DamaskUser> getAllUsers() {
    List<DamaskUser> res = new ArrayList<>();
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

    /* Get all users themselves */
    try (
      FieldsQueryCursor<List<?>> cursor =
        cache.query(
          new SqlFieldsQuery(
              String.format("SELECT %s from %s", queryUserFields, queryUserTable))
            .setSchema(systemSchema)
        );
    ) {
      List<List<?>> results = cursor.getAll();
      results.stream().forEach(
        columns ->  {
          res.add(mapDamaskUser(columns));
        }
      );
    }

    // ID is the primary key, so toMap meets no duplicate keys. The map holds the same objects as
    // res, so roles added through it show up in the returned list.
    Map<String, DamaskUser> usersMap = res.stream().collect(Collectors.toMap(DamaskUser::getId, Function.identity()));
    /* Get all user roles */
    try (
      FieldsQueryCursor<List<?>> cursor =
        cache.query(
          new SqlFieldsQuery(
              String.format("SELECT %s from %s", queryUserRoleFields, queryUserRoleTable))
            .setSchema(systemSchema)
        );
    ) {
      // Loads every link row in one query instead of one per user, then attaches each to its user
      // through the map.
      List<List<?>> results = cursor.getAll();
      results.stream().forEach(
        columns ->  {
          mapDamaskUserRole(columns, usersMap);
        }
      );
    }


    return res;
  }

  @Override
  public PaginatedList<DamaskUser> getAllUsersPaginated(final Integer limit, final Integer offset, final SearchQuery searchQuery, final OrderBy orderBy) {
    final List<DamaskUser> users = new ArrayList<>();

    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    List<Object> params = new ArrayList<>();
    String searchCondition = "";
    String orderByCondition = "";

    // The search supplies both a SQL fragment and one bind value, so it must contain exactly one
    // placeholder.
    if (searchQuery != null) {
      params.add(searchQuery.getSQLParam());
      searchCondition = "WHERE " + searchQuery.getSQL();
    }

    if (orderBy != null) {
      // Used as given; orderBy.getOrderBy() is expected to return the whole clause including its
      // keywords.
      orderByCondition = orderBy.getOrderBy();
    }

    // With no search or order, limit 10 and offset 20, this gives SELECT ... from USER with two
    // empty gaps, then LIMIT 10 OFFSET 20.
    String q = String.format("SELECT %s from %s %s %s LIMIT %d OFFSET %d", queryUserFields, queryUserTable, searchCondition, orderByCondition, limit, offset);

    try (
        FieldsQueryCursor<List<?>> cursor =
          cache.query(
            new SqlFieldsQuery(q)
              .setArgs(params.toArray())
              .setSchema(systemSchema)
          );
      ) {
          List<List<?>> results = cursor.getAll();
          results.stream().forEach(
            columns ->  {
              users.add(mapDamaskUser(columns));
            }
          );

          // Runs one more role query per user on the page, so a page of 10 users costs 10 extra
          // queries.
          users.stream().forEach(u -> {
            setUserRoles(u);
          });

          // The count reuses the same condition and params, so the total is the filtered count,
          // not the page size. The link extras start with "&" so they can follow the existing
          // query string of /v1/user.
          return new PaginatedList<>(users, limit, offset, IgniteHelpers.countEntities(ignite, queryUserTable, systemSchema, "*", searchCondition, params), "/v1/user", (searchQuery != null ? "&" + searchQuery.getQuery() : "") + (orderBy != null ? "&" + orderBy.getQuery() : ""));
      }

  }

  @Override
   public PaginatedList<DamaskUser> getAllUsersPaginated(final Integer limit, final Integer offset) {
    // With no search and no order this is a plain page of users in the order the engine returns.
    return getAllUsersPaginated(limit, offset, null, null);
  }

/**
 * Adds to the user's existing role set instead of replacing it, so calling it twice on one object
 * adds no duplicates only because the set ignores them.
 */
private void setUserRoles(final DamaskUser u) {
IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
try (
  FieldsQueryCursor<List<?>> cursor =
    cache.query(
      new SqlFieldsQuery(
          String.format("SELECT %s from %s WHERE USER_ID=?", queryUserRoleFields, queryUserRoleTable))
          .setArgs(new Object[]{u.getId()})
          .setSchema(systemSchema)
    );
) {
  List<List<?>> results = cursor.getAll();
  results.stream().forEach(
    columns ->  {
      mapDamaskUserRole(columns, u);
    }
  );
}

}


  @Override
  public DamaskUser findUserByUsername(final String login) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    try (
      FieldsQueryCursor<List<?>> cursor =
        cache.query(
          new SqlFieldsQuery(
              String.format("SELECT %s from %s WHERE USERNAME=?", queryUserFields, queryUserTable))
              .setArgs(new Object[]{login})
              .setSchema(systemSchema)
        );
    ) {
      List<List<?>> results = cursor.getAll();
      if (results == null || results.isEmpty()) {
        return null;
      }
      // Only the first row is used if several users share the username; none gives null.
      DamaskUser u = mapDamaskUser(results.get(0));
      setUserRoles(u);
      return u;
    }
  }

  @Override
  public DamaskUser findUserById(final String id) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    try (
      FieldsQueryCursor<List<?>> cursor =
        cache.query(
          new SqlFieldsQuery(
              String.format("SELECT %s from %s WHERE ID=?", queryUserFields, queryUserTable))
              .setArgs(new Object[]{id})
              .setSchema(systemSchema)
        );
    ) {
      List<List<?>> results = cursor.getAll();
      if (results == null || results.isEmpty()) {
        return null;
      }
      // ID is the primary key, so at most one row can match.
      DamaskUser u = mapDamaskUser(results.get(0));
      setUserRoles(u);
      return u;
    }
  }

  @Override
  public DamaskUser findUserByEmail(final String email) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    try (
      FieldsQueryCursor<List<?>> cursor =
        cache.query(
          new SqlFieldsQuery(
              String.format("SELECT %s from %s WHERE EMAIL=?", queryUserFields, queryUserTable))
              .setArgs(new Object[]{email})
              .setSchema(systemSchema)
        );
    ) {
      List<List<?>> results = cursor.getAll();
      if (results == null || results.isEmpty()) {
        return null;
      }
      // As with usernames, several matching emails yield only the first row returned.
      DamaskUser u = mapDamaskUser(results.get(0));
      setUserRoles(u);
      return u;
    }
  }


  @Override
  public List<DamaskRole> getAllRoles() {
    List<DamaskRole> res = new ArrayList<>();
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    try (
      FieldsQueryCursor<List<?>> cursor =
        cache.query(
          new SqlFieldsQuery(
              String.format("SELECT %s from %s", queryRoleFields, queryRoleTable))
            .setSchema(systemSchema)
        );
    ) {
      List<List<?>> results = cursor.getAll();
      results.stream().forEach(
        columns ->  {
          res.add(mapDamaskRole(columns));
        }
      );
      return res;
    }
  }

  @Override
  public String createUser(final UpdatableDamaskUser u) {
    // The id is generated here instead of by the database and returned so callers can, for
    // example, add roles to the new user.
    String newId = UUID.randomUUID().toString();

    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    // A null enabled is stored as true and a null blockDelete as false; the other null fields are
    // stored as null. LocalDateTime is turned into Timestamp for the SQL column.
    cache.query(new SqlFieldsQuery(String.format("INSERT INTO %s (ID, USERNAME, DISPLAY_NAME, DESCRIPTION, EMAIL, PASSWORD_HASH, ENABLED, BLOCK_DELETE, ACCESS_FAILED_COUNT, LOCKOUT_ENABLED, LOCKOUT_END) "
     + " VALUES (?,?,?,?,?,?,?,?,?,?,?)",
       queryUserTable))
       .setArgs(new Object[]{newId, u.getUsername(), u.getDisplayName(), u.getDescription(), u.getEmail(), u.getPasswordHash(), u.getEnabled() == null ? true : u.getEnabled(), u.getBlockDelete() == null ? false : u.getBlockDelete(), u.getAccessFailedCount(), u.getLockoutEnabled(), u.getLockoutEnd() == null ? null : Timestamp.valueOf(u.getLockoutEnd())})
       .setSchema(systemSchema)).getAll();
    return newId;
  }

  @Override
  public void deleteUserById(final String userId) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    // Deletes only the user row; links in USER_ROLE are removed separately through
    // deleteAllUserRoles or deleteUserRole.
    cache.query(new SqlFieldsQuery(String.format("DELETE FROM %s WHERE ID=?",
       queryUserTable))
       .setArgs(new Object[]{userId})
       .setSchema(systemSchema)).getAll();
  }

  @Override
  public void updateUser(String userId, UpdatableDamaskUser u) {
    // Builds a partial update: each non-null field adds one "COLUMN=?" entry and its value, in the
    // same order, so placeholders and arguments stay aligned. A null field keeps its stored value
    // and cannot be cleared here.
    List<String> sets = new LinkedList<>();
    List<Object> args = new LinkedList<>();
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    String.format("UPDATE %s SET ", queryUserTable);
    if (u.getUsername() != null) {
      sets.add("USERNAME=?");
      args.add(u.getUsername());
    }
    if (u.getDisplayName() != null) {
      sets.add("DISPLAY_NAME=?");
      args.add(u.getDisplayName());
    }
    if (u.getDescription() != null) {
      sets.add("DESCRIPTION=?");
      args.add(u.getDescription());
    }
    if (u.getEmail() != null) {
      sets.add("EMAIL=?");
      args.add(u.getEmail());
    }
    if (u.getPasswordHash() != null) {
      sets.add("PASSWORD_HASH=?");
      args.add(u.getPasswordHash());
    }
    if (u.getEnabled() != null) {
      sets.add("ENABLED=?");
      args.add(u.getEnabled());
    }
    if (u.getBlockDelete() != null) {
      sets.add("BLOCK_DELETE=?");
      args.add(u.getBlockDelete());
    }
    if (u.getAccessFailedCount() != null) {
      sets.add("ACCESS_FAILED_COUNT=?");
      args.add(u.getAccessFailedCount());
    }
    if (u.getLockoutEnabled() != null) {
      sets.add("LOCKOUT_ENABLED=?");
      args.add(u.getLockoutEnabled());
    }
    if (u.getLockoutEnd() != null) {
      sets.add("LOCKOUT_END=?");
      args.add(Timestamp.valueOf(u.getLockoutEnd()));
    }

    // Added last so it binds to the WHERE placeholder that follows all SET entries. With username
    // and enabled set, args become username, enabled, userId.
    args.add(userId);

    // String.join puts ", " between entries, for example USERNAME=?, ENABLED=?.
    cache.query(new SqlFieldsQuery(
      String.format("UPDATE %s SET " + String.join(", ", sets) + "WHERE ID=?", queryUserTable))
        .setArgs(args.toArray())
        .setSchema(systemSchema)).getAll();
  }

  @Override
  public void addUserRole(final String userId, final String roleId) {
    // Each link gets a new random id, so calling twice with the same pair stores two rows.
    String newId = UUID.randomUUID().toString();

    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    cache.query(new SqlFieldsQuery(String.format("INSERT INTO %s (ID, USER_ID, ROLE_ID) VALUES (?,?,?)",
       queryUserRoleTable))
       .setArgs(new Object[]{newId, userId, roleId})
       .setSchema(systemSchema)).getAll();
  }

  @Override
  public void deleteAllUserRoles(String userId) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    // Removes every link of the user, the usual step before re-adding roles or deleting the user.
    cache.query(new SqlFieldsQuery(String.format("DELETE FROM %s WHERE USER_ID=?",
       queryUserRoleTable))
       .setArgs(new Object[]{userId})
       .setSchema(systemSchema)).getAll();
  }


 @Override
 public void deleteUserRole(String userId, String roleId) {
  IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
  // Removes all rows matching the pair, including any duplicates from repeated addUserRole calls.
  cache.query(new SqlFieldsQuery(String.format("DELETE FROM %s WHERE USER_ID=? AND ROLE_ID=?",
     queryUserRoleTable))
     .setArgs(new Object[]{userId, roleId})
     .setSchema(systemSchema)).getAll();
 }

  /**
   * Creates ROLE, then USER, then USER_ROLE. Each table is seeded only in the branch that creates
   * it, so a restart does not insert the default rows again. The final getAllUsers queries both
   * USER and USER_ROLE, so a broken table makes startup fail with an exception.
   */
  @Override
  public void initTables() {
    // Role table
    if (!IgniteHelpers.tableExists(ignite, queryRoleTable, systemSchema)) {
      log.info("Role table doesn't exist, creating...");
      IgniteHelpers.executeDdl(ignite, roleTableDdl);
      log.info("Role table creation done");

      log.info("Creating default roles...");
      Arrays.stream(roleTableDefaultDataDml).forEach(s -> {
        IgniteHelpers.executeDdl(ignite, s);
      });
      log.info("Creating default roles done");
    }
    // User table
    if (!IgniteHelpers.tableExists(ignite, queryUserTable, systemSchema)) {
      log.info("User table doesn't exist, creating...");
      IgniteHelpers.executeDdl(ignite, userTableDdl);
      log.info("User table creation done");

      log.info("Creating default user...");
      // Must run before the password update, which targets this fixed id and would change no row
      // if the user were missing.
      IgniteHelpers.executeDdl(ignite, userTableDefaultDataDml);
      // The seeded admin gets its first password from the damask.security.admin-password setting.
      if (initialAdminPassword != null && !initialAdminPassword.isEmpty()) {
        UpdatableDamaskUser admin = new UpdatableDamaskUser();
        admin.setPasswordHash(passwordEncoder.encode(initialAdminPassword));
        // The update object carries only the hash, so the generated statement sets PASSWORD_HASH
        // alone.
        updateUser("6a2223ab-02c9-471e-b2ca-228ddb91f63f", admin);
      }
      log.info("Creating default user done");
    } else {
      // An existing user table gets the three lockout columns if they are absent; IF NOT EXISTS
      // lets these statements run on every start.
      IgniteHelpers.executeDdl(ignite, "ALTER TABLE damask.user ADD COLUMN IF NOT EXISTS access_failed_count int;");
      IgniteHelpers.executeDdl(ignite, "ALTER TABLE damask.user ADD COLUMN IF NOT EXISTS lockout_enabled boolean;");
      IgniteHelpers.executeDdl(ignite, "ALTER TABLE damask.user ADD COLUMN IF NOT EXISTS lockout_end timestamp;");
    }

    // User role table
    if (!IgniteHelpers.tableExists(ignite, queryUserRoleTable, systemSchema)) {
      log.info("User role table doesn't exist, creating...");
      IgniteHelpers.executeDdl(ignite, userRoleTableDdl);
      log.info("User role table creation done");

      log.info("Creating default user roles...");
      // Runs only when the link table is newly created, after the role and user seeds, so the
      // fixed ids exist on a fresh setup.
      Arrays.stream(userRoleTableDefaultDataDml)
        .forEach(s -> {
        IgniteHelpers.executeDdl(ignite, s);
      });
      log.info("Creating default user roles done");
    }

    /*Quick table check */
    getAllUsers();
  }

  @Override
  public Ignite getIgnite() {
    // Exposes the same Ignite instance the repository was built with.
    return ignite;
  }


  /**
   * Ignite comes from the constructor, while the password encoder and admin password are set by
   * field injection.
   */
  public IgniteDamaskUserRepository(Ignite ignite) {
    this.ignite = ignite;
  }
}
