/*
 * Stores profiler metadata in Apache Ignite SQL tables under the PROFILER schema and reads it
 * back. The metadata covers projects, their schemas, tables and columns, plus task groups, tasks
 * and task errors. Every method goes through the same path: it gets the "myCache" handle, builds a
 * SqlFieldsQuery from the field-list constants, sets the PROFILER schema and reads the rows with
 * getAll. Each map* helper turns one result row into a model object by column position, so each
 * SELECT list constant and its mapper must keep the same column order. Partial updates build their
 * SET clause only from the non-null fields they receive.
 */
package ru.bravania.damask.damask_sync_api.repository.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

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
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerColumn;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerProject;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerSchema;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTable;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTask;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskError;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskGroup;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskGroupState;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskGroupStats;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskMode;
import ru.bravania.damask.damask_sync_api.model.api.profiler.ProfilerTaskState;
import ru.bravania.damask.damask_sync_api.model.api.profiler.UpdatableProfilerTaskGroup;
import ru.bravania.damask.damask_sync_api.repository.IProfilerRepository;
import ru.bravania.damask.damask_sync_api.utils.ExceptionUtils;
import ru.bravania.damask.damask_sync_api.utils.IgniteHelpers;

/**
 * Spring repository bean holding only immutable configuration plus the injected Ignite and
 * ObjectMapper, so concurrent calls share no mutable state.
 */
@Repository
public class IgniteProfilerRepository implements IProfilerRepository {
  private static final Logger log = LoggerFactory.getLogger(IgniteProfilerRepository.class);
  /**
   * Ignite node used for every query; the cache it yields is only the entry point for SQL, and
   * table names resolve in the schema set on each query.
   */
  private final Ignite ignite;
  private final ObjectMapper objectMapper;
  /**
   * The anonymous subclass keeps the generic type, so Jackson reads LAST_KEYS JSON into a HashMap
   * of String to Object, not into a raw map.
   */
  private TypeReference<HashMap<String, Object>> lastKeysTyperef = new TypeReference<HashMap<String, Object>>() {
  };

  /**
   * Schema name passed to setSchema on every query, so the unqualified table names below resolve
   * inside it.
   */
  private final String profilerSchema = "PROFILER";


  /**
   * SELECT list whose order fixes the row indexes read in mapProfilerProject: ID is 0 and
   * LAST_SCANNED is 7.
   */
  private final String projectFields = "ID, NAME, SOURCE_TYPE, JDBC_URL, JDBC_USERNAME, JDBC_PASSWORD, TOKEN_GROUP, LAST_SCANNED";
  private final String projectTable = "PROJECT";
  /**
   * Column names exposed through the getter below; the same array instance is returned on each
   * call.
   */
  private final String[] searchableProjectFields = new String[]{"ID", "NAME", "SOURCE_TYPE"};

  @Override
  public String[] getSearchableProjectFields() {
    return searchableProjectFields;
  }

  /**
   * Order matters: mapProfilerSchema reads ID at 0, PROJECT_ID at 1, NAME at 2 and LAST_SCANNED at
   * 3.
   */
  private final String schemaFields = "ID, PROJECT_ID, NAME, LAST_SCANNED";
  private final String schemaTable = "SCHEMA";
  private final String[] searchableSchemaFields = new String[]{"ID", "PROJECT_ID", "NAME"};

  public String[] getSearchableSchemaFields() {
    return searchableSchemaFields;
  }

  /**
   * Order matches mapProfilerTable, where TOTAL_ROWS at index 3 is read as a Long.
   */
  private final String tableFields = "ID, SCHEMA_ID, NAME, TOTAL_ROWS, LAST_SCANNED";
  private final String tableTable = "TABLE";
  private final String[] searchableTableFields = new String[]{"ID", "PROJECT_ID", "NAME"};

  public String[] getSearchableTableFields() {
    return searchableTableFields;
  }

  /**
   * Order matches mapProfilerColumn, with DATA_LENGTH at 5 read as Integer and IS_KEY at 6 read as
   * Boolean.
   */
  private final String columnFields = "ID, TABLE_ID, NAME, DATA_TYPE, DATA_CLASS, DATA_LENGTH, IS_KEY, LAST_SCANNED";
  private final String columnTable = "COLUMN";
  private final String[] searchableColumnFields = new String[]{"ID", "TABLE_ID", "NAME", "DATA_TYPE", "DATA_CLASS"};

  private String[] getSearchableColumnField() {
    return searchableColumnFields;
  }

  /**
   * Order matches mapProfilerTaskGroup, where STATE at index 5 must hold a ProfilerTaskGroupState
   * name.
   */
  private final String taskGroupFields = "ID, TASK_GROUP_TYPE, PROJECT_ID, NAME, PROGRESS, STATE, STATE_CHANGED_AT, STARTED_AT, FINISHED_AT";
  private final String taskGroupTable = "TASK_GROUP";
  private final String[] searchableTaskGroupFields = new String[]{"ID", "TASK_GROUP_TYPE", "PROJECT_ID", "NANE", "STATE"};

  public String[] getSearchableTaskGroupFields() {
    return searchableTaskGroupFields;
  }

  /**
   * Order matches mapProfilerTask by index, from ID at 0 to OBTAINED_AT at 14; LAST_KEYS at 7
   * holds JSON text.
   */
  private final String taskFields = "ID, TASK_GROUP_ID, MODE, TABLE_NAME, TABLE_ID, ROWS_TOTAL, ROWS_PROCESSED, LAST_KEYS, LAST_ROWNUM, STATE, STATE_CHANGED_AT, LAST_ERROR, LAST_ERROR_AT, WORKER_ID, OBTAINED_AT";
  private final String taskTable = "TASK";
  private final String[] searchableTaskFields = new String[]{"ID", "TASK_GROUP_ID", "TABLE_NAME", "TABLE_ID", "STATE", "WORKER_ID", "MODE"};

  private String[] getSearchableTaskFields() {
    return searchableTaskFields;
  }

  /**
   * Written by saveTaskError only; this class has no query that reads it back.
   */
  private final String taskErrorTable = "TASK_ERROR";

  /**
   * Builds a column from one row laid out as columnFields; the casts assume the SQL types map to
   * String, Integer and Boolean.
   */
  private ProfilerColumn mapProfilerColumn(List<?> columns) {
    ProfilerColumn res = new ProfilerColumn();
    res.setId((String) columns.get(0));
    res.setTableId((String) columns.get(1));
    res.setName((String) columns.get(2));
    res.setDataType((String) columns.get(3));
    res.setDataClass((String) columns.get(4));
    res.setDataLength((Integer) columns.get(5));
    res.setIsKey((Boolean) columns.get(6));
    // A NULL timestamp stays null; otherwise the SQL Timestamp becomes a LocalDateTime in the
    // JVM's default zone.
    res.setLastScanned(columns.get(7) != null ? ((Timestamp) columns.get(7)).toLocalDateTime() : null);

    return res;
  }

  /**
   * Builds a table from one row laid out as tableFields.
   */
  private ProfilerTable mapProfilerTable(List<?> columns) {
    ProfilerTable res = new ProfilerTable();
    res.setId((String) columns.get(0));
    res.setSchemaId((String) columns.get(1));
    res.setName((String) columns.get(2));
    // BIGINT comes back as Long, so a NULL row count maps to null rather than 0.
    res.setTotalRows((Long) columns.get(3));
    res.setLastScanned(columns.get(4) != null ? ((Timestamp) columns.get(4)).toLocalDateTime() : null);

    return res;
  }

  /**
   * Builds a schema from one row laid out as schemaFields; only LAST_SCANNED is null-checked
   * before conversion.
   */
  private ProfilerSchema mapProfilerSchema(List<?> columns) {
    ProfilerSchema res = new ProfilerSchema();
    res.setId((String) columns.get(0));
    res.setProjectId((String) columns.get(1));
    res.setName((String) columns.get(2));
    res.setLastScanned(columns.get(3) != null ? ((Timestamp) columns.get(3)).toLocalDateTime() : null);
    return res;
  }

  /**
   * Builds a task group from one row laid out as taskGroupFields.
   */
  private ProfilerTaskGroup mapProfilerTaskGroup(List<?> columns) {
    ProfilerTaskGroup res = new ProfilerTaskGroup();
    res.setId((String) columns.get(0));
    res.setTaskGroupType((String) columns.get(1));
    res.setProjectId((String) columns.get(2));
    res.setName((String) columns.get(3));
    res.setProgress((String) columns.get(4));
    // STATE must be non-null and match an enum constant exactly; otherwise valueOf throws and the
    // whole read fails.
    res.setState(ProfilerTaskGroupState.valueOf((String) columns.get(5)));
    res.setStateChangedAt(columns.get(6) != null ? ((Timestamp) columns.get(6)).toLocalDateTime() : null);
    res.setStartedAt(columns.get(7) != null ? ((Timestamp) columns.get(7)).toLocalDateTime() : null);
    res.setFinishedAt(columns.get(8) != null ? ((Timestamp) columns.get(8)).toLocalDateTime() : null);
    return res;
  }

  /**
   * Builds a task from one row laid out as taskFields; MODE may be NULL, but STATE may not.
   */
  private ProfilerTask mapProfilerTask(List<?> columns) {
    ProfilerTask res = new ProfilerTask();
    res.setId((String) columns.get(0));
    res.setTaskGroupId((String) columns.get(1));
    res.setMode(columns.get(2) != null ? ProfilerTaskMode.valueOf((String) columns.get(2)) : null);
    res.setTableName((String) columns.get(3));
    res.setTableId((String) columns.get(4));
    res.setRowsTotal((Long) columns.get(5));
    res.setRowsProcessed((Long) columns.get(6));
    // LAST_KEYS is stored as JSON text; createTask writes "{}", so a fresh task reads back as an
    // empty map.
    var lastKeysJson = (String) columns.get(7);
    // Bad JSON is logged and the task is still returned, with its last keys left unset instead of
    // failing the read.
    try {
      res.setLastKeys(deserializeLastKeys(lastKeysJson));
    } catch (JsonProcessingException e) {
      log.error(e.getMessage());
      log.error(ExceptionUtils.getStackTrace(e));
    }
    res.setLastRownum((Long) columns.get(8));
    // Unlike MODE above, STATE is not null-checked, so a NULL state makes valueOf throw.
    res.setState(ProfilerTaskState.valueOf((String) columns.get(9)));
    res.setStateChangedAt(columns.get(10) != null ? ((Timestamp) columns.get(10)).toLocalDateTime() : null);
    res.setLastError((String) columns.get(11));
    res.setLastErrorAt(columns.get(12) != null ? ((Timestamp) columns.get(12)).toLocalDateTime() : null);
    res.setWorkerId((String) columns.get(13));
    res.setObtainedAt(columns.get(14) != null ? ((Timestamp) columns.get(14)).toLocalDateTime() : null);
    return res;
  }

  /**
   * Parses a LAST_KEYS JSON object into a HashMap through lastKeysTyperef; it is the reverse of
   * serializeLastKeys.
   */
  private Map<String, Object> deserializeLastKeys(String paramsStr) throws JsonProcessingException {
    return objectMapper.readValue(paramsStr, lastKeysTyperef);
  }

  // PROJECT
  private ProfilerProject mapProfilerProject(List<?> columns) {
    // Builds a project from one row laid out as projectFields, including the stored JDBC
    // credentials as plain strings.
    ProfilerProject res = new ProfilerProject();
    res.setId((String) columns.get(0));
    res.setName((String) columns.get(1));
    res.setSourceType((String) columns.get(2));
    res.setJdbcUrl((String) columns.get(3));
    res.setJdbcUsername((String) columns.get(4));
    res.setJdbcPassword((String) columns.get(5));
    res.setTokenGroup((String) columns.get(6));
    res.setLastScanned(columns.get(7) != null ? ((Timestamp) columns.get(7)).toLocalDateTime() : null);
    return res;
  }

  /**
   * Looks up by primary key and maps only the first row; no row gives Optional.empty().
   */
  @Override
  public Optional<ProfilerProject> findProjectById(String id) {
    // Name and generic types are irrelevant here: the cache is created on first use and serves
    // only to run SQL.
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(String.format("SELECT %s from %s WHERE ID=?", projectFields, projectTable))
        .setArgs(id).setSchema(profilerSchema))) {
      List<List<?>> results = cursor.getAll();
      // A null or empty result list gives empty; otherwise row 0 is mapped.
      return results != null && !results.isEmpty() ? Optional.of(mapProfilerProject(results.get(0))) : Optional.empty();
    }
  }

  /**
   * Returns the first row matching NAME exactly; if several projects share a name, which one comes
   * back depends on the row order Ignite returns.
   */
  @Override
  public Optional<ProfilerProject> findProjectByName(String name) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(String.format("SELECT %s from %s WHERE NAME=?", projectFields, projectTable))
        .setArgs(name).setSchema(profilerSchema))) {
      List<List<?>> results = cursor.getAll();
      return results != null && !results.isEmpty() ? Optional.of(mapProfilerProject(results.get(0))) : Optional.empty();
    }
  }

  /**
   * Inserts a project and returns its id. A caller-supplied id is kept; otherwise a random UUID is
   * generated and also written back into the passed object.
   */
  @Override
  public String createProject(ProfilerProject p) {
    if (p.getId() == null) {
      p.setId(UUID.randomUUID().toString());
    }
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    // The placeholder order must match the setArgs order below. getAll forces the statement to run
    // and reads its update count, which is discarded.
    cache.query(new SqlFieldsQuery(
            String.format("INSERT INTO %s (ID, NAME, SOURCE_TYPE, JDBC_URL, JDBC_USERNAME, JDBC_PASSWORD, TOKEN_GROUP, LAST_SCANNED) " +
                " VALUES (?,?,?,?,?,?,?,?)", projectTable)

        )
            .setArgs(p.getId(), p.getName(), p.getSourceType(),
                p.getJdbcUrl(), p.getJdbcUsername(), p.getJdbcPassword(),
                p.getTokenGroup(), Timestamp.valueOf(p.getLastScanned())
            ).setSchema(profilerSchema)
    ).getAll();
    // Returns the id even if it was generated, so callers can link child schemas to it.
    return p.getId();

  }

  /**
   * Inserts a schema under its project, reusing or generating the id in the same way as
   * createProject.
   */
  @Override
  public String createSchema(ProfilerSchema s) {
    if (s.getId() == null) {
      s.setId(UUID.randomUUID().toString());
    }
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    cache.query(new SqlFieldsQuery(
            String.format("INSERT INTO %s (ID, PROJECT_ID, NAME, LAST_SCANNED) " +
                " VALUES (?,?,?,?)", schemaTable)

        )
            .setArgs(s.getId(), s.getProjectId(), s.getName(), Timestamp.valueOf(s.getLastScanned())).setSchema(profilerSchema)
    ).getAll();

    return s.getId();
  }

  /**
   * Deletes the schema row by id only; tables and columns referring to it are not touched by this
   * statement.
   */
  @Override
  public void deleteSchema(String schemaId) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    cache.query(new SqlFieldsQuery(
            String.format("DELETE FROM %s WHERE ID=?", schemaTable)

        )
            .setArgs(schemaId).setSchema(profilerSchema)
    ).getAll();
  }

  /**
   * Inserts a table row; TOTAL_ROWS may be null, but LAST_SCANNED must be set for
   * Timestamp.valueOf.
   */
  @Override
  public String createTable(ProfilerTable t) {

    if (t.getId() == null) {
      t.setId(UUID.randomUUID().toString());
    }
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    cache.query(new SqlFieldsQuery(
            String.format("INSERT INTO %s (ID, SCHEMA_ID, NAME, TOTAL_ROWS, LAST_SCANNED) " +
                " VALUES (?,?,?,?,?)", tableTable)

        )
            .setArgs(t.getId(), t.getSchemaId(), t.getName(), t.getTotalRows(), Timestamp.valueOf(t.getLastScanned())).setSchema(profilerSchema)
    ).getAll();

    return t.getId();
  }

  /**
   * Deletes one table row by id; its columns are left in place.
   */
  @Override
  public void deleteTable(String tableId) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    cache.query(new SqlFieldsQuery(
            String.format("DELETE FROM %s WHERE ID=?", tableTable)

        )
            .setArgs(tableId).setSchema(profilerSchema)
    ).getAll();
  }

  /**
   * Inserts a column row with its type metadata and key flag; the id is generated when absent.
   */
  @Override
  public String createColumn(ProfilerColumn c) {
    if (c.getId() == null) {
      c.setId(UUID.randomUUID().toString());
    }
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    cache.query(new SqlFieldsQuery(
            String.format("INSERT INTO %s (ID, TABLE_ID, NAME, DATA_TYPE, DATA_CLASS, DATA_LENGTH, IS_KEY, LAST_SCANNED) " +
                " VALUES (?,?,?,?,?,?,?,?)", columnTable)

        )
            .setArgs(c.getId(), c.getTableId(), c.getName(), c.getDataType(), c.getDataClass(), c.getDataLength(), c.getIsKey(), Timestamp.valueOf(c.getLastScanned())).setSchema(profilerSchema)
    ).getAll();
    return c.getId();
  }

  /**
   * Deletes one column row by id; deleting an unknown id changes nothing.
   */
  @Override
  public void deleteColumn(String columnId) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    cache.query(new SqlFieldsQuery(
            String.format("DELETE FROM %s WHERE ID=?", columnTable)
        )
            .setArgs(columnId).setSchema(profilerSchema)
    ).getAll();
  }

  /**
   * Partial update: only non-null fields become SET entries, so a field cannot be cleared to NULL
   * through this method.
   */
  @Override
  public void updateSchema(String schemaId, ProfilerSchema s) {
    List<String> sets = new LinkedList<>();
    List<Object> args = new LinkedList<>();
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    // sets and args grow in step, so the i-th ? in the SET clause binds the i-th argument.
    // Example: name "x" and lastScanned t give args [x, Timestamp(t)].
    if (s.getName() != null) {
      sets.add("NAME=?");
      args.add(s.getName());
    }
    if (s.getProjectId() != null) {
      sets.add("PROJECT_ID=?");
      args.add(s.getProjectId());
    }
    if (s.getLastScanned() != null) {
      sets.add("LAST_SCANNED=?");
      args.add(Timestamp.valueOf(s.getLastScanned()));
    }
    // With nothing to change, no statement runs at all, so an all-null input is a no-op rather
    // than an error.
    if (args.isEmpty()) {
      return;
    }
    // The id goes last because its ? is in the trailing WHERE clause. The earlier example becomes
    // [x, Timestamp(t), schemaId].
    args.add(schemaId);
    cache.query(new SqlFieldsQuery(
            String.format("UPDATE %s SET " + String.join(", ", sets) + "WHERE ID=?", schemaTable)
        )
            .setArgs(args.toArray()).setSchema(profilerSchema)
    ).getAll();
  }

  /**
   * Same partial-update scheme as updateSchema, over NAME, SCHEMA_ID, TOTAL_ROWS and LAST_SCANNED;
   * a non-null schemaId moves the table to another schema.
   */
  @Override
  public void updateTable(String tableId, ProfilerTable t) {
    List<String> sets = new LinkedList<>();
    List<Object> args = new LinkedList<>();
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    if (t.getName() != null) {
      sets.add("NAME=?");
      args.add(t.getName());
    }
    if (t.getSchemaId() != null) {
      sets.add("SCHEMA_ID=?");
      args.add(t.getSchemaId());
    }
    if (t.getTotalRows() != null) {
      sets.add("TOTAL_ROWS=?");
      args.add(t.getTotalRows());
    }
    if (t.getLastScanned() != null) {
      sets.add("LAST_SCANNED=?");
      args.add(Timestamp.valueOf(t.getLastScanned()));
    }
    if (args.isEmpty()) {
      return;
    }
    args.add(tableId);
    cache.query(new SqlFieldsQuery(
            String.format("UPDATE %s SET " + String.join(", ", sets) + "WHERE ID=?", tableTable)
        )
            .setArgs(args.toArray()).setSchema(profilerSchema)
    ).getAll();
  }


  /**
   * Partial update of a column over up to seven fields; the argument order follows the order of
   * the checks below, and the id is appended last.
   */
  @Override
  public void updateColumn(String columnId, ProfilerColumn c) {
    List<String> sets = new LinkedList<>();
    List<Object> args = new LinkedList<>();
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    if (c.getName() != null) {
      sets.add("NAME=?");
      args.add(c.getName());
    }
    if (c.getTableId() != null) {
      sets.add("TABLE_ID=?");
      args.add(c.getTableId());
    }
    if (c.getDataType() != null) {
      sets.add("DATA_TYPE=?");
      args.add(c.getDataType());
    }
    if (c.getDataClass() != null) {
      sets.add("DATA_CLASS=?");
      args.add(c.getDataClass());
    }
    if (c.getDataLength() != null) {
      sets.add("DATA_LENGTH=?");
      args.add(c.getDataLength());
    }
    if (c.getIsKey() != null) {
      sets.add("IS_KEY=?");
      args.add(c.getIsKey());
    }
    if (c.getLastScanned() != null) {
      sets.add("LAST_SCANNED=?");
      args.add(Timestamp.valueOf(c.getLastScanned()));
    }

    if (args.isEmpty()) {
      return;
    }
    args.add(columnId);
    cache.query(new SqlFieldsQuery(
            String.format("UPDATE %s SET " + String.join(", ", sets) + "WHERE ID=?", columnTable)

        )
            .setArgs(args.toArray()).setSchema(profilerSchema)
    ).getAll();
  }


  /**
   * Partial update of a project, including its connection settings; the id cannot be changed
   * because it only appears in the WHERE clause.
   */
  @Override
  public void updateProject(String projectId, ProfilerProject p) {
    List<String> sets = new LinkedList<>();
    List<Object> args = new LinkedList<>();
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    if (p.getName() != null) {
      sets.add("NAME=?");
      args.add(p.getName());
    }
    if (p.getSourceType() != null) {
      sets.add("SOURCE_TYPE=?");
      args.add(p.getSourceType());
    }
    if (p.getJdbcUrl() != null) {
      sets.add("JDBC_URL=?");
      args.add(p.getJdbcUrl());
    }
    if (p.getJdbcUsername() != null) {
      sets.add("JDBC_USERNAME=?");
      args.add(p.getJdbcUsername());
    }
    if (p.getJdbcPassword() != null) {
      sets.add("JDBC_PASSWORD=?");
      args.add(p.getJdbcPassword());
    }
    if (p.getTokenGroup() != null) {
      sets.add("TOKEN_GROUP=?");
      args.add(p.getTokenGroup());
    }
    if (p.getLastScanned() != null) {
      sets.add("LAST_SCANNED=?");
      args.add(Timestamp.valueOf(p.getLastScanned()));
    }
    if (args.isEmpty()) {
      return;
    }
    args.add(projectId);
    cache.query(new SqlFieldsQuery(
            String.format("UPDATE %s SET " + String.join(", ", sets) + "WHERE ID=?", projectTable)
        )
            .setArgs(args.toArray()).setSchema(profilerSchema)
    ).getAll();
  }

  /**
   * Convenience overload with no filter and no ordering; it delegates to the four-argument
   * version.
   */
  @Override
  public PaginatedList<ProfilerProject> getProjectsPaginated(Integer limit, Integer offset) {
    return getProjectsPaginated(limit, offset, null, null);
  }


  /**
   * Returns one page of projects plus the total count under the same filter, wrapped with paging
   * data for the /v1/profiler/project path.
   */
  @Override
  public PaginatedList<ProfilerProject> getProjectsPaginated(Integer limit, Integer offset, SearchQuery searchQuery, OrderBy orderBy) {
    List<ProfilerProject> profilerProjects = new ArrayList<ProfilerProject>();
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

    List<Object> params = new ArrayList<>();
    String searchCondition = "";
    String orderByCondition = "";

    // A search contributes exactly one bound parameter and a WHERE fragment from SearchQuery; with
    // no search, params stays empty and no WHERE is emitted.
    if (searchQuery != null) {
      params.add(searchQuery.getSQLParam());
      searchCondition = "WHERE " + searchQuery.getSQL();
    }
    // The ORDER BY text comes whole from OrderBy.getOrderBy and is placed after the WHERE clause.
    if (orderBy != null) {
      orderByCondition = orderBy.getOrderBy();
    }

    // Limit and offset are formatted into the text with %d rather than bound. For example, limit
    // 20 and offset 40 yield "LIMIT 20 OFFSET 40".
    String q = String.format("SELECT %s from %s %s %s LIMIT %d OFFSET %d",
        projectFields, projectTable,
        searchCondition, orderByCondition,
        limit, offset
    );
    try (FieldsQueryCursor<List<?>> cursor = cache.query(new SqlFieldsQuery(q)
        .setArgs(params.toArray())
        .setSchema(profilerSchema))) {
      List<List<?>> results = cursor.getAll();
      results.stream().forEach((List<?> columns) -> {
        profilerProjects.add(mapProfilerProject(columns));
      });

      // The count reuses the same searchCondition and params, so the total matches the filtered
      // rows rather than the whole table. The trailing string carries the search and order query
      // parameters, each prefixed with "&", for building page links.
      return new PaginatedList<>(profilerProjects, limit, offset, IgniteHelpers.countEntities(ignite,
          projectTable,
          profilerSchema,
          "*",
          searchCondition,
          params
      ),
          "/v1/profiler/project",
          (searchQuery != null ? "&" + searchQuery.getQuery() : "") + (orderBy != null ? "&" + orderBy.getQuery() : "")
      );

    }
  }


  /**
   * Loads a task group by id and maps only the first row; no row gives empty.
   */
  @Override
  public Optional<ProfilerTaskGroup> findTaskGroupById(String id) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    try (FieldsQueryCursor<List<?>> cursor =
             cache.query(new SqlFieldsQuery(String.format("SELECT %s from %s WHERE ID=?", taskGroupFields, taskGroupTable))
                 .setArgs(id).setSchema(profilerSchema))) {
      List<List<?>> results = cursor.getAll();
      return results != null && !results.isEmpty() ? Optional.of(mapProfilerTaskGroup((List<?>) results.get(0))) : Optional.empty();
    }
  }

  /**
   * Loads a task by id; a malformed LAST_KEYS still yields a task, per mapProfilerTask.
   */
  @Override
  public Optional<ProfilerTask> findTaskById(String id) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    try (FieldsQueryCursor<List<?>> cursor =
             cache.query(new SqlFieldsQuery(String.format("SELECT %s from %s WHERE ID=?", taskFields, taskTable))
                 .setArgs(id).setSchema(profilerSchema))) {
      List<List<?>> results = cursor.getAll();
      return results != null && !results.isEmpty() ? Optional.of(mapProfilerTask((List<?>) results.get(0))) : Optional.empty();
    }
  }

  /**
   * Inserts a task group with only its identity, type, project, name and state. The progress and
   * time columns are not written here; updateTaskGroup sets the timestamps later.
   */
  @Override
  public String createTaskGroup(ProfilerTaskGroup taskGroup) {
    if (taskGroup.getId() == null) {
      taskGroup.setId(UUID.randomUUID().toString());
    }
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    // getState().name() means the state must be set before calling; it is stored as the enum name
    // that mapProfilerTaskGroup parses back.
    cache.query(new SqlFieldsQuery(
            String.format("INSERT INTO %s (ID, TASK_GROUP_TYPE, PROJECT_ID, NAME, STATE) " +
                " VALUES (?,?,?,?,?)", taskGroupTable)
        ).
            setArgs(taskGroup.getId(), taskGroup.getTaskGroupType(), taskGroup.getProjectId(), taskGroup.getName(), taskGroup.getState().name())
            .setSchema(profilerSchema)
    ).getAll();

    return taskGroup.getId();
  }


  /**
   * Inserts a task; mode and state must be non-null because their enum names are stored.
   */
  @Override
  public String createTask(ProfilerTask task) {

    if (task.getId() == null) {
      task.setId(UUID.randomUUID().toString());
    }
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    // LAST_KEYS always starts as the literal "{}" whatever the task carries; progress keys are
    // stored later through updateTask.
    cache.query(new SqlFieldsQuery(
            String.format("INSERT INTO %s (ID, TASK_GROUP_ID, MODE, TABLE_NAME, TABLE_ID, ROWS_TOTAL, ROWS_PROCESSED, LAST_KEYS, STATE, STATE_CHANGED_AT) " +
                " VALUES (?,?,?,?,?,?,?,?,?,?)", taskTable)
        )
            .setArgs(task.getId(), task.getTaskGroupId(), task.getMode().name(), task.getTableName(), task.getTableId(), task.getRowsTotal(), task.getRowsProcessed(), "{}", task.getState().name(), task.getStateChangedAt())
            .setSchema(profilerSchema)
    ).getAll();
    return task.getId();
  }

  /**
   * Loads a schema by id; empty when absent.
   */
  @Override
  public Optional<ProfilerSchema> findSchemaById(String id) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    try (FieldsQueryCursor<List<?>> cursor = cache.query(
        new SqlFieldsQuery(
            String.format("SELECT %s from %s WHERE ID=?", schemaFields, schemaTable)

        ).setArgs(id).setSchema(profilerSchema))) {
      List<List<?>> results = cursor.getAll();
      return results != null && !results.isEmpty() ? Optional.of(mapProfilerSchema(results.get(0))) : Optional.empty();
    }
  }

  /**
   * Returns every schema of a project in the order Ignite yields rows; the list is empty, not
   * null, when there are none.
   */
  @Override
  public List<ProfilerSchema> findSchemasByProjectId(String projectId) {
    List<ProfilerSchema> res = new ArrayList<>();
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    try (FieldsQueryCursor<List<?>> cursor =
             cache.query(new SqlFieldsQuery(
                 String.format("SELECT %s from %s WHERE PROJECT_ID=?", schemaFields, schemaTable)

             ).setArgs(projectId)
                 .setSchema(profilerSchema))
    ) {
      List<List<?>> results = cursor.getAll();
      results.stream().forEach((List<?> columns) -> {
        res.add(mapProfilerSchema(columns));
      });
    }
    return res;
  }

  /**
   * Loads a table by id; empty when absent.
   */
  @Override
  public Optional<ProfilerTable> findTableById(String id) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    try (FieldsQueryCursor<List<?>> cursor =
             cache.query(new SqlFieldsQuery(
                 String.format("SELECT %s from %s WHERE ID=?", tableFields, tableTable)
             ).setArgs(id)
                 .setSchema(profilerSchema))) {
      List<List<?>> results = cursor.getAll();
      return results != null && !results.isEmpty() ? Optional.of(mapProfilerTable((List<?>) results.get(0))) : Optional.empty();
    }
  }

  /**
   * Lists every table of one schema; the result is empty when the schema has none or does not
   * exist.
   */
  @Override
  public List<ProfilerTable> findTablesBySchemaId(String schemaId) {
    List<ProfilerTable> res = new ArrayList<>();
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    try (FieldsQueryCursor<List<?>> cursor =
             cache.query(new SqlFieldsQuery(
                 String.format("SELECT %s from %s WHERE SCHEMA_ID=?", tableFields, tableTable)

             ).setArgs(schemaId).setSchema(profilerSchema))
    ) {
      List<List<?>> results = cursor.getAll();
      results.stream().forEach((List<?> columns) -> {
        res.add(mapProfilerTable(columns));
      });
    }
    return res;
  }

  /**
   * Lists every column of one table, mapping each row through mapProfilerColumn.
   */
  @Override
  public List<ProfilerColumn> findColumnsByTableId(String tableId) {
    List<ProfilerColumn> res = new ArrayList<>();
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    try (FieldsQueryCursor<List<?>> cursor =
             cache.query(new SqlFieldsQuery(
                 String.format("SELECT %s from %s WHERE TABLE_ID=?", columnFields, columnTable)

             ).setArgs(tableId).setSchema(profilerSchema))
    ) {
      List<List<?>> results = cursor.getAll();
      results.stream().forEach((List<?> columns) -> {
        res.add(mapProfilerColumn(columns));
      });
    }
    return res;
  }

  /**
   * Partial update limited to a task group's state and its three timestamps; the name, type,
   * project and progress are not changed here.
   */
  @Override
  public void updateTaskGroup(String taskGroupId, UpdatableProfilerTaskGroup u) {
    List<String> sets = new LinkedList<>();
    List<Object> args = new LinkedList<>();
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");


    if (u.getState() != null) {
      sets.add("STATE=?");
      args.add(u.getState().name());
    }
    if (u.getStateChangedAt() != null) {
      sets.add("STATE_CHANGED_AT=?");
      args.add(Timestamp.valueOf(u.getStateChangedAt()));
    }
    if (u.getStartedAt() != null) {
      sets.add("STARTED_AT=?");
      args.add(Timestamp.valueOf(u.getStartedAt()));
    }
    if (u.getFinishedAt() != null) {
      sets.add("FINISHED_AT=?");
      args.add(Timestamp.valueOf(u.getFinishedAt()));
    }

    // No non-null field means no statement runs; otherwise the group id is appended as the last
    // argument for WHERE ID=?.
    if (args.isEmpty()) {
      return;
    }
    args.add(taskGroupId);

    cache.query(new SqlFieldsQuery(
            String.format("UPDATE %s SET " + String.join(", ", sets) + "WHERE ID=?", taskGroupTable)
        )
            .setArgs(args.toArray()).setSchema(profilerSchema)
    ).getAll();

  }

  /**
   * Sets a task's state and stamps state_changed_at with the database clock (NOW()), not the JVM
   * clock.
   */
  @Override
  public void setTaskState(String taskId, ProfilerTaskState state, boolean clearWorker) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    String suffix = "";
    // Releasing the worker clears both WORKER_ID and OBTAINED_AT. The trailing comma lets the
    // fragment sit before STATE in the SET list.
    if (clearWorker) {
      suffix = " worker_id = NULL, obtained_at = NULL, ";
    }
    // With clearWorker false, the fragment is empty and only STATE and state_changed_at change.
    cache.query(new SqlFieldsQuery(
            String.format("UPDATE %s SET %s STATE = ?, state_changed_at = NOW() WHERE ID=?", taskTable, suffix)
        )
            .setArgs(state.name(), taskId)
            .setSchema(profilerSchema))
        .getAll();
  }

  /**
   * Partial update of task progress, state, error and worker fields. Only non-null fields are
   * written, so a worker cannot be released here; setTaskState does that.
   */
  @Override
  public void updateTask(String taskId, ProfilerTask task) throws JsonProcessingException {
    List<String> sets = new LinkedList<>();
    List<Object> args = new LinkedList<>();
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");

    if (task.getRowsProcessed() != null) {
      sets.add("ROWS_PROCESSED=?");
      args.add(task.getRowsProcessed());
    }
    // The map is serialized to JSON before any SQL runs, so a JsonProcessingException aborts the
    // call without a partial write.
    if (task.getLastKeys() != null) {
      sets.add("LAST_KEYS=?");
      args.add(serializeLastKeys(task.getLastKeys()));
    }
    if (task.getLastRownum() != null) {
      sets.add("LAST_ROWNUM=?");
      args.add(task.getLastRownum());
    }
    if (task.getState() != null) {
      sets.add("STATE=?");
      args.add(task.getState().name());
    }
    if (task.getStateChangedAt() != null) {
      sets.add("STATE_CHANGED_AT=?");
      args.add(Timestamp.valueOf(task.getStateChangedAt()));
    }
    if (task.getLastError() != null) {
      sets.add("LAST_ERROR=?");
      args.add(task.getLastError());
    }
    if (task.getLastErrorAt() != null) {
      sets.add("LAST_ERROR_AT=?");
      args.add(Timestamp.valueOf(task.getLastErrorAt()));
    }
    if (task.getWorkerId() != null) {
      sets.add("WORKER_ID=?");
      args.add(task.getWorkerId());
    }
    if (task.getObtainedAt() != null) {
      sets.add("OBTAINED_AT=?");
      args.add(Timestamp.valueOf(task.getObtainedAt()));
    }

    // An all-null task changes nothing; otherwise the task id is bound last for the WHERE clause.
    if (args.isEmpty()) {
      return;
    }
    args.add(taskId);
    cache.query(new SqlFieldsQuery(
            String.format("UPDATE %s SET " + String.join(", ", sets) + "WHERE ID=?", taskTable)
        )
            .setArgs(args.toArray()).setSchema(profilerSchema)
    ).getAll();

  }

  /**
   * Turns a keys map into JSON text for LAST_KEYS and the task-error key columns;
   * deserializeLastKeys reads it back.
   */
  private String serializeLastKeys(Map<String, Object> params) throws JsonProcessingException {
    return objectMapper.writeValueAsString(params);
  }

  /**
   * Returns the id of one unassigned, unfinished task of the group, or null if none qualifies. The
   * state argument narrows the search unless it is null or "ALL".
   */
  @Override
  public String findObtainableTask(String taskGroupId, String state) {
    List<String> items = new ArrayList<>();
    String suffix = "";
    List<String> args = new ArrayList<>();
    args.add(taskGroupId);

    // Only a real state adds a bound filter, so args holds one or two values, matching the ? count
    // in the query.
    if (state != null && !state.equals("ALL")) {
      suffix = " AND STATE = ? ";
      args.add(state);
    }

    // The ascending sort on the CASE ranks other states at 0, STALLED at 2 and ERROR at 4, so
    // fresh work comes first and failed tasks last. Within a rank, the most rows come first; LIMIT
    // 1 keeps only the top task.
    String sql = String.format("SELECT ID FROM %s WHERE TASK_GROUP_ID = ?  AND (WORKER_ID IS NULL AND STATE != 'FINISHED') %s " +
            " ORDER BY (CASE STATE WHEN 'ERROR' THEN 4 WHEN 'STALLED' THEN 2 ELSE 0 END), ROWS_TOTAL DESC LIMIT %s",
        taskTable, suffix, 1);
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    try (FieldsQueryCursor<List<?>> cursor =
             cache.query(
                     new SqlFieldsQuery(sql)
                         .setArgs(args.toArray())
                         .setSchema(profilerSchema)
                 )
    ) {
      List<List<?>> results = cursor.getAll();
      results.stream().forEach((List<?> columns) -> {
        items.add((String) columns.get(0));
      });
    }

    // At most one id can come back because of LIMIT 1; an empty result maps to null, not an empty
    // string.
    return items.isEmpty() ? null : items.get(0);

  }

  /**
   * Tells whether any task of the group is in a state other than FINISHED; a group with no tasks
   * gives false.
   */
  @Override
  public boolean hasUnfinishedTasks(String taskGroupId) {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    // Defaults to false when the EXISTS query returns no row at all.
    boolean res = false;
    try (FieldsQueryCursor<List<?>> cursor =
             cache.query(
                 new SqlFieldsQuery(String.format("SELECT exists(SELECT id FROM %s WHERE task_group_id=? AND state != 'FINISHED') AS EX", taskTable)
                 ).setArgs(taskGroupId)
                     .setSchema(profilerSchema)
             )
    ) {
      List<List<?>> results = cursor.getAll();
      if (results != null && !results.isEmpty()) {
        List<?> r = results.get(0);
        // The single column EX holds the EXISTS result, read as Boolean.
        res = (Boolean) r.get(0);
      }
    }
    return res;
  }

  /**
   * Appends one error record for a task, with a random id; missing start or end keys are stored as
   * "{}" to match the LAST_KEYS convention.
   */
  @Override
  public void saveTaskError(String taskId, ProfilerTaskError profilerTaskError) throws JsonProcessingException {
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    cache.query(new SqlFieldsQuery(
            String.format("INSERT INTO %s (ID, TASK_ID, START_KEYS, END_KEYS, START_ROWNUM, END_ROWNUM, ROW_COUNT, ERROR_TEXT, ERROR_AT, WORKER_ID) " +
                " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", taskErrorTable)
        ).
            setArgs(UUID.randomUUID().toString(), taskId,
                profilerTaskError.getStartKeys() != null ? serializeLastKeys(profilerTaskError.getStartKeys()) : "{}",
                profilerTaskError.getEndKeys() != null ? serializeLastKeys(profilerTaskError.getEndKeys()) : "{}",
                profilerTaskError.getStartRownum(), profilerTaskError.getEndRownum(),
                profilerTaskError.getRowsCount(), profilerTaskError.getErrorText(), Timestamp.valueOf(LocalDateTime.now()),
                profilerTaskError.getWorkerId()
            ).setSchema(profilerSchema)
    ).getAll();
  }

  /**
   * Returns the task groups whose state is any of the given ones.
   */
  @Override
  public List<ProfilerTaskGroup> findTaskGroupsByState(List<ProfilerTaskGroupState> states) {
    List<ProfilerTaskGroup> res = new ArrayList<>();
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    // A null or empty list returns at once, since an empty IN () list would not be valid SQL.
    if (states == null || states.isEmpty()) {
      return res;
    }
    // each state name is quoted separately: 'A','B'
    String filter = states.stream().map(x -> "'" + x.name() + "'").collect(Collectors.joining(","));

    try (FieldsQueryCursor<List<?>> cursor =
             cache.query(new SqlFieldsQuery(String.format("SELECT %s from %s WHERE STATE in (%s)",
                     taskGroupFields, taskGroupTable, filter))
                 .setSchema(profilerSchema))
    ) {
      List<List<?>> results = cursor.getAll();
      results.stream().forEach((List<?> columns) -> {
        res.add(mapProfilerTaskGroup(columns));
      });
    }

    return res;
  }

  /**
   * Lists all tasks of a group regardless of state, each decoded through mapProfilerTask.
   */
  @Override
  public List<ProfilerTask> findTasksByGroupId(String taskGroupId) {
    List<ProfilerTask> res = new ArrayList<>();
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    try (FieldsQueryCursor<List<?>> cursor =
             cache.query(
                 new SqlFieldsQuery(String.format("SELECT %s from %s WHERE TASK_GROUP_ID=?", taskFields, taskTable))
                     .setArgs(taskGroupId)
                     .setSchema(profilerSchema)
             )
    ) {
      List<List<?>> results = cursor.getAll();
      results.stream().forEach((List<?> columns) -> {
        res.add(mapProfilerTask(columns));
      });
    }
    return res;
  }

  /**
   * Finds tasks of a group that are PROCESSING, still assigned to a worker and whose state has not
   * changed for more than 10 minutes by the database clock.
   */
  @Override
  public List<ProfilerTask> findStalledTasks(String taskGroupId) {
    List<ProfilerTask> res = new ArrayList<>();
    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    // datediff counts whole minutes from state_changed_at to NOW(), so a task untouched for 10
    // minutes 59 seconds still counts as 10 and is not yet stalled.
    try (FieldsQueryCursor<List<?>> cursor =
             cache.query(
                 new SqlFieldsQuery(String.format("SELECT %s FROM %s WHERE datediff('MINUTE', state_changed_at, NOW()) > 10 AND state='PROCESSING' AND worker_id IS NOT NULL AND task_group_id=? ",
                     taskFields, taskTable))
                     .setArgs(taskGroupId)
                     .setSchema(profilerSchema)
             )
    ) {
      List<List<?>> results = cursor.getAll();
      results.stream().forEach((List<?> columns) -> {
        res.add(mapProfilerTask(columns));
      });
    }

    return res;
  }


  /**
   * Collects per-state task counts, the task total and the row sums for one group, using two
   * aggregate queries over the task table.
   */
  @Override
  public ProfilerTaskGroupStats getTaskGroupStats(String taskGroupId) {

    ProfilerTaskGroupStats res = new ProfilerTaskGroupStats();
    // The map starts empty, so a group without tasks yields an empty map rather than null.
    res.setTasksInStates(new HashMap<>());

    IgniteCache<Integer, String> cache = ignite.getOrCreateCache("myCache");
    // One row per distinct state, giving the state name and its count as a Long. For example, rows
    // (FINISHED, 3) and (ERROR, 1) fill the map with those two entries.
    try (FieldsQueryCursor<List<?>> cursor =
             cache.query(
                 new SqlFieldsQuery(String.format("SELECT state,count(id) as cnt FROM task WHERE task_group_id=? GROUP BY state"
                     ,
                     taskGroupTable))
                     .setArgs(taskGroupId)
                     .setSchema(profilerSchema)
             )
    ) {
      List<List<?>> results = cursor.getAll();
      results.stream().forEach((List<?> columns) -> {
        res.getTasksInStates().put((String) columns.get(0), (Long) columns.get(1));
      });
    }
    // The total is the sum of the per-state counts (3 + 1 = 4 in the example) and stays unset when
    // there are no tasks.
    if (!res.getTasksInStates().isEmpty()) {
      res.setTasksTotal(res.getTasksInStates().values().stream().mapToLong(Long::longValue).sum());
    }

    // SUM over BIGINT columns comes back as BigDecimal, hence the conversions to long below.
    try (FieldsQueryCursor<List<?>> cursor =
             cache.query(
                 new SqlFieldsQuery(String.format("SELECT sum(rows_total) as rt, sum(rows_processed) as rp FROM task WHERE task_group_id=?"
                     ,
                     taskGroupTable))
                     .setArgs(taskGroupId)
                     .setSchema(profilerSchema)
             )
    ) {
      List<List<?>> results = cursor.getAll();
      // SUM over no task (a group without tasks) is null: the totals stay unset
      if (results != null && !results.isEmpty() && results.get(0).get(0) != null) {
        res.setRowsTotal(((BigDecimal)results.get(0).get(0)).longValue());
        res.setRowsProcessed(((BigDecimal)results.get(0).get(1)).longValue());
      }
    }
    return res;
  }


  /**
   * Single constructor, so Spring injects the Ignite node and ObjectMapper through it.
   */
  public IgniteProfilerRepository(final Ignite ignite, final ObjectMapper objectMapper) {
    this.ignite = ignite;
    this.objectMapper = objectMapper;
  }
}
