/*
 * Unloads a list of named partitions of one data table in a schema, run as a schema life-cycle
 * action. The constructor stores the values parsed by UxUnloadPartitionsQueryMeta. executeQuery
 * packs them into engine unload parameters with range mode off and passes them to a helper bound
 * to the request's engine context. It then reports the resulting schema and load status as an
 * action success. The query reports the LOAD kind, flags itself as a partition unload and opts out
 * of timeout monitoring.
 */
package rallemex.iccube.ux.admin.queries.schema.partition;

import rallemex.iccube.olap.component.command.builtin.OlapEngineUnloadPartitionsParams;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.command.builtin.OlapUnloadPartitionsHelper;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxAbstractSchemaLifeCycleQuery;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxSchemaLifeCycleStatus;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryKind;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxUnloadPartitionsQuery extends UxAbstractSchemaLifeCycleQuery {
  private final String schemaName;
  private final String dataSourceName;
  private final String dataTableName;
  /**
   * Partition names as collected from the repeated partition parameter.
   */
  private final List<String> partitions;
  /**
   * waitS and cancelS are passed to the engine parameters unchanged; the meta sets them to -1 when
   * the request omits them.
   */
  private final int waitS;
  private final int cancelS;

  protected UxUnloadPartitionsQuery(UxQueryMeta meta,
                                    OlapRequestId requestId,
                                    String schemaName,
                                    String dataSourceName,
                                    String dataTableName,
                                    List<String> partitions,
                                    int waitS,
                                    int cancelS) {
    // No table options are given because the reply is an action status, not a table.
    super(meta, requestId, null);
    this.schemaName = schemaName;
    this.dataSourceName = dataSourceName;
    this.dataTableName = dataTableName;
    this.partitions = partitions;
    this.waitS = waitS;
    this.cancelS = cancelS;
  }

  @Override
  public boolean isMonitoredForTimeout() {
    // Returns false so this query is left out of timeout monitoring; the time values it carries
    // are handed to the engine through waitS and cancelS.
    return false;
  }

  @Override
  public UxQueryKind getKind() {
    return UxQueryKind.LOAD;
  }

  @Override
  public boolean isUnloadPartitions() {
    return true;
  }

  @Override
  public @Nullable String getSchemaName() {
    return schemaName;
  }

  @Override
  public String getSchemaLifeCycleName() {
    // The life-cycle name is the schema name, the same value getSchemaName returns.
    return schemaName;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    // asRange is fixed to false, so the partitions list is never passed to the engine as a range.
    boolean asRange = false;
    OlapEngineUnloadPartitionsParams params = new OlapEngineUnloadPartitionsParams(null, schemaName, dataSourceName, dataTableName, asRange, partitions, waitS, cancelS);

    OlapEngineRequestContext eContext = queryContext.getOlapEngineRequestContext();
    OlapUnloadPartitionsHelper helper = new OlapUnloadPartitionsHelper(eContext);
    // Only the schema and the load status from the returned status are copied into the reply.
    OlapSchemaLifeCycleStatus status = helper.unloadPartitions(params);

    return UxReply.actionSuccess(new UxSchemaLifeCycleStatus(status.getSchema(), status.getLoadStatus()));
  }
}
