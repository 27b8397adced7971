/*
 * Returns the names of JDBC data sources in one schema. The schema name set at construction is
 * exposed for READ locking. executeQuery fetches the data sources from the OLAP engine's
 * getAuthorizedDataSources under READ. It keeps only those whose report data-source meta type
 * equals "jdbc". A missing schema or a null list produces an empty successful reply.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.model.impl.reportquery.OlapReportDataSourceMeta;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.OlapMissingSchemaException;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxReportingJdbcDataSourceNamesQuery extends UxQuery {
  private final String schema;

  protected UxReportingJdbcDataSourceNamesQuery(UxQueryMeta meta, OlapRequestId requestId, String schema) {
    super(meta, requestId);
    this.schema = schema;
  }

  @Override
  public @Nullable String getSchemaName() {
    return schema;
  }

  @Override
  public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
    // Matches the READ mode passed to getAuthorizedDataSources in executeQuery.
    return IcCubeSchemaAccessLockMode.READ;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    // Created before the try so the reply can still be built when the schema lookup throws.
    List<String> names = new ArrayList<>();
    try {
      OlapEngineRequestContext engineRequestContext = queryContext.getOlapEngineRequestContext();
      OlapEngineComponent olapEngine = engineRequestContext.getOlapEngineComponent();
      List<OlapBuilderBaseDataSource<?>> dataSources =
          olapEngine.getAuthorizedDataSources(engineRequestContext, IcCubeSchemaAccessLockMode.READ, schema);
      // A null list is handled like an empty one.
      if (dataSources != null) {
        for (OlapBuilderBaseDataSource<?> dataSource : dataSources) {
          OlapReportDataSourceMeta meta = dataSource.getReportDataSourceMeta();
          // Exact, case-sensitive match, so a type of "JDBC" is skipped. Example: sources typed
          // jdbc, csv, jdbc give two names, in source order.
          if (meta.getType().equals("jdbc")) {
            names.add(dataSource.getName());
          }
        }
      }
    } catch (OlapMissingSchemaException ignored) {
      // nothing to return
    }
    return UxReply.actionSuccess(new UxReportingJdbcDataSourceNames(names));
  }
}
