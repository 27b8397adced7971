/*
 * Gives UxSchemaInfoReadI read access to a builder schema. Every call goes through UxBuilderSchema
 * with the lock given at construction, so that lock has to stay valid for as long as the instance
 * is used. The table and view lookups fetch the schema definition afresh on each call and then
 * resolve by name or by uuid. Crunching runs UxCruncher on the resolved table or view, with the
 * engine request context of the held query context.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.common.collection.CdPair;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderSchema;
import rallemex.iccube.builder.ux.meta.common.model.UxSchemaInfoReadI;
import rallemex.iccube.builder2.cruncher.UxCruncher;
import rallemex.iccube.builder2.cruncher.UxCruncherFlatReport;
import rallemex.iccube.builder2.cruncher.UxCruncherSchemaScriptReport;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class UxSchemaInfoR implements UxSchemaInfoReadI {

  private final UxBuilderSchema uxBuilderSchema;
  private final UxQueryContext queryContext;
  /**
   * Passed on every schema call; this class never acquires or releases it.
   */
  private final UxBuilderSchemaLock lock;

  public UxSchemaInfoR(UxBuilderSchema uxBuilderSchema, UxQueryContext queryContext, UxBuilderSchemaLock lock) {
    this.uxBuilderSchema = uxBuilderSchema;
    this.queryContext = queryContext;
    this.lock = lock;
  }

  public Set<String> getDimensionNames() {
    return uxBuilderSchema.getDimensionNames(lock);
  }

  @Nullable
  public IOlapBuilderDataColumnDef getColumnDef(String tableUUID, String columnName) {
    return uxBuilderSchema.getColumnDef(lock, tableUUID, columnName);
  }

  /**
   * Resolves a name to a uuid, searching tables and views together.
   */
  public String getTableOrViewUUID(String tableName) {
    OlapBuilderSchema schemaDef = uxBuilderSchema.getDefinition(lock);
    IOlapBuilderTabularDataDef table = uxBuilderSchema.getExistingDataTableOrViewByName(lock, schemaDef, tableName);
    return table.getId();
  }

  public IOlapBuilderTabularDataDef getTableOrView(String tableUUID) {
    OlapBuilderSchema schemaDef = uxBuilderSchema.getDefinition(lock);
    return uxBuilderSchema.getExistingDataTableOrViewByUUID(lock, schemaDef, tableUUID);
  }

  /**
   * Fetches the definition once and uses it both to find the data and for the cruncher, so the two
   * agree. The limit is passed through unchanged, and the result pairs a schema script report with
   * a flat report.
   */
  public CdPair<UxCruncherSchemaScriptReport, UxCruncherFlatReport> crunchTableOrView(String tableId, int limit) {
    OlapBuilderSchema schemaDef = uxBuilderSchema.getDefinition(lock);
    IOlapBuilderTabularDataDef data = uxBuilderSchema.getExistingDataTableOrViewByUUID(lock, schemaDef, tableId);
    return UxCruncher.crunchTableForHierarchical(queryContext.getOlapEngineRequestContext(), schemaDef, data, limit);
  }

}
