/*
 * Lists the cubes loaded in one named schema for the reporting UI. The schema name fixed at
 * construction is reported to the base class with a READ lock mode. executeQuery asks the schema
 * engine query for loaded cubes under that same READ mode and turns each cube into a name/caption
 * pair resolved through the request's name context and locale. A missing schema or a null cube
 * list yields an empty but successful reply rather than an error.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.olap.component.OlapMissingSchemaException;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.gvi.request.common.GviSchemaOlapEngineQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxReportingCubeNamesQuery extends UxQuery {
  private final String schema;

  protected UxReportingCubeNamesQuery(UxQueryMeta meta, OlapRequestId requestId, String schema) {
    super(meta, requestId);
    this.schema = schema;
  }

  @Override
  public @Nullable String getSchemaName() {
    return schema;
  }

  @Override
  public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
    // The same READ mode is passed to getLoadedCubes in executeQuery.
    return IcCubeSchemaAccessLockMode.READ;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    OlapEngineRequestContext engineRequestContext = queryContext.getOlapEngineRequestContext();
    List<UxReportingCubeName> names = new ArrayList<>();
    try {
      List<OlapCube> cubes =
          GviSchemaOlapEngineQuery.getLoadedCubes(engineRequestContext, IcCubeSchemaAccessLockMode.READ, schema);
      // A null list is treated like no cubes and leaves names empty.
      if (cubes != null) {
        OlapNameContext nameContext = engineRequestContext.getNameContext();
        for (OlapCube cube : cubes) {
          // The caption is localized with the request locale, while the name is resolved through
          // the same name context with no locale.
          String caption = cube.getCaption(engineRequestContext.getLocale(), nameContext);
          String name = cube.getName(nameContext);
          names.add(new UxReportingCubeName(name, caption));
        }
      }
    } catch (OlapMissingSchemaException ignored) {
      // nothing to return
    }
    // Always reports success; with no schema or no loaded cubes the payload carries an empty list.
    return UxReply.actionSuccess(new UxReportingCubeNames(names));
  }
}
