/*
 * Works out which data tables, or which data views, of a builder schema are referenced and which
 * are not, all under the caller's schema lock. Each public entry turns its optional filter into a
 * set of accepted ids, where null means accept everything. It then collects usages per id from
 * UxBuilderSchemaConstraintHelper.onTabularDataUsage, and finally walks all tables or all views to
 * find accepted ids with no usage. The usage map has to be built first, because the not-used pass
 * reads it. A RuntimeException at any step is logged and turned into an empty result.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.def.IOlapBuilderUsedByDef;
import rallemex.iccube.olap.loggers.OlapLoggers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class UxBuilderSchemaUsageHelper {

  /**
   * Private constructor plus abstract keeps the class a holder of static methods only.
   */
  private UxBuilderSchemaUsageHelper() {
  }

  /**
   * A null filter covers every table; an empty list accepts no id, so both the usage map and the
   * not-used set come back empty.
   */
  public static UxBuilderTabularDataUsage getUsageAllTables(UxBuilderSchemaLock lock,
                                                            UxBuilderSchema schema,
                                                            @Nullable List<UxBuilderTableReference> filter) {
    try {
      Set<String> acceptedTables = getAcceptedTables(filter);
      Map<String, List<IOlapBuilderUsedByDef>> allUsedBy = getAllUsedBy(lock, schema, acceptedTables, false);
      Set<String> allNotUsed = getAllNotUsed(lock, schema, acceptedTables, allUsedBy, false);
      return new UxBuilderTabularDataUsage(allUsedBy, allNotUsed);
    } catch (RuntimeException ignored) {
      OlapLoggers.BUILDER.warn("[table] could not extract Used By information", ignored);
      return new UxBuilderTabularDataUsage();
    }
  }

  /**
   * Same flow as getUsageAllTables but with view set to true, so only entries whose definition is
   * a view are counted.
   */
  public static UxBuilderTabularDataUsage getUsageAllViews(UxBuilderSchemaLock lock,
                                                           UxBuilderSchema schema,
                                                           @Nullable List<IOlapBuilderDataViewDef<?>> filter) {
    try {
      Set<String> acceptedTabularData = getAcceptedViews(filter);
      Map<String, List<IOlapBuilderUsedByDef>> allUsedBy = getAllUsedBy(lock, schema, acceptedTabularData, true);
      Set<String> allNotUsed = getAllNotUsed(lock, schema, acceptedTabularData, allUsedBy, true);
      return new UxBuilderTabularDataUsage(allUsedBy, allNotUsed);
    } catch (RuntimeException ignored) {
      OlapLoggers.BUILDER.warn("[table] could not extract Used By information", ignored);
      return new UxBuilderTabularDataUsage();
    }
  }

  /**
   * An id is not used when it passes the filter and has no key in allUsedBy, e.g. tables A and B
   * with one usage of A give {B}.
   */
  @NotNull
  private static Set<String> getAllNotUsed(UxBuilderSchemaLock lock, UxBuilderSchema schema, Set<String> acceptedTabularData, Map<String, List<IOlapBuilderUsedByDef>> allUsedBy, boolean view) {
    Set<String> allNotUsed = new HashSet<>();
    if (!view) {
      schema.forEachTable(lock, table -> {
        String uuid = table.getTableId();
        if ((acceptedTabularData == null || acceptedTabularData.contains(uuid)) && (allUsedBy.get(uuid) == null)) {
          allNotUsed.add(uuid);
        }
      });
    } else {
      schema.forEachView(lock, table -> {
        String uuid = table.getId();
        if ((acceptedTabularData == null || acceptedTabularData.contains(uuid)) && (allUsedBy.get(uuid) == null)) {
          allNotUsed.add(uuid);
        }
      });
    }
    return allNotUsed;
  }

  /**
   * Usages of the same id are appended to one list in callback order; ids of the other kind, or
   * ids the schema cannot resolve, are dropped.
   */
  @NotNull
  private static Map<String, List<IOlapBuilderUsedByDef>> getAllUsedBy(UxBuilderSchemaLock lock, UxBuilderSchema schema, Set<String> acceptedTabularData, boolean view) {
    Map<String, List<IOlapBuilderUsedByDef>> allUsedBy = new HashMap<>();
    UxBuilderSchemaConstraintHelper.onTabularDataUsage(lock, schema, (uuid, usedBy) -> {
      // The callback may report a null id, which is skipped before the schema lookup.
      if (uuid != null && (acceptedTabularData == null || acceptedTabularData.contains(uuid))) {
        IOlapBuilderTabularDataDef tabularData = schema.getTabularData(lock, uuid);
        // Equivalent to tabularData.isView() == view, so the tables pass and the views pass never
        // share entries.
        if (tabularData != null && ((!view && !tabularData.isView()) || (view && tabularData.isView()))) {
          List<IOlapBuilderUsedByDef> usages = allUsedBy.computeIfAbsent(uuid, k -> new ArrayList<>());
          usages.add(usedBy);
        }
      }
    });
    return allUsedBy;
  }

  /**
   * Null filter gives null, meaning no restriction; duplicate table ids collapse into one set
   * entry.
   */
  @Nullable
  private static Set<String> getAcceptedTables(@Nullable List<UxBuilderTableReference> filter) {
    Set<String> acceptedTables = filter != null ? new HashSet<>() : null;
    if (acceptedTables != null) {
      for (UxBuilderTableReference ref : filter) {
        acceptedTables.add(ref.getTableId());
      }
    }
    return acceptedTables;
  }

  /**
   * Same as getAcceptedTables, keyed by each view's id.
   */
  @Nullable
  private static Set<String> getAcceptedViews(@Nullable List<IOlapBuilderDataViewDef<?>> filter) {
    Set<String> acceptedTables = filter != null ? new HashSet<>() : null;
    if (acceptedTables != null) {
      for (IOlapBuilderDataViewDef<?> view : filter) {
        acceptedTables.add(view.getId());
      }
    }
    return acceptedTables;
  }

}
