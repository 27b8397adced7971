/*
 * Produces MDX code-completion suggestions for a text and cursor offset, optionally scoped to a
 * schema and cube. Blank schema or cube names become null at construction. The schema name then
 * drives both getSchemaName and the lock mode: READ when set, NONE otherwise. executeQuery builds
 * a completion context from the schema and cube it can resolve and hands it to the completion
 * engine along with the permissions, name context, limit, text and offset. Each returned
 * suggestion is mapped to a completion/caption pair in the reply.
 */
package rallemex.iccube.ux.gvi;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.naming.OlapRequestNamesContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.olap.goodies.codecompletion.OlapCodeCompletion;
import rallemex.iccube.olap.goodies.codecompletion.OlapCodeCompletionContextInfo;
import rallemex.iccube.olap.goodies.codecompletion.OlapCodeCompletionCubeContextInfo;
import rallemex.iccube.olap.goodies.codecompletion.OlapCodeCompletionSuggestion;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.mdx.queries.completion.result.UxMdxCompletion;
import rallemex.iccube.ux.mdx.queries.completion.result.UxMdxSuggestion;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public class UxReportingMdxCompletionQuery extends UxQuery {
  /**
   * Limit passed to the completion engine; the descriptor defaults it to 25.
   */
  private final int maxCount;
  private final String mdx;
  /**
   * Cursor position within mdx at which suggestions are requested.
   */
  private final int offset;
  private final @Nullable String schemaName;
  private final @Nullable String cubeName;

  protected UxReportingMdxCompletionQuery(
      UxQueryMeta meta,
      OlapRequestId requestId,
      int maxCount,
      String mdx,
      int offset,
      @Nullable String schemaName,
      @Nullable String cubeName
  ) {
    super(meta, requestId);
    this.maxCount = maxCount;
    this.mdx = mdx;
    this.offset = offset;
    // An empty schema parameter behaves like an absent one. Example: a schema of "  " gives a null
    // schemaName and lock mode NONE.
    this.schemaName = CdStringUtils.isNullOrBlank(schemaName) ? null : schemaName;
    this.cubeName = CdStringUtils.isNullOrBlank(cubeName) ? null : cubeName;
  }

  @Override
  public @Nullable String getSchemaName() {
    return schemaName;
  }

  @Override
  public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
    // Locks only when setupContextInfo will read a schema.
    return schemaName != null ? IcCubeSchemaAccessLockMode.READ : IcCubeSchemaAccessLockMode.NONE;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    OlapEngineRequestContext engineRequestContext = queryContext.getOlapEngineRequestContext();
    OlapRequestNamesContext nameContext = engineRequestContext.getNameContext();

    // Built before getSuggestions because it carries the resolved schema and cube, each possibly
    // null.
    OlapCodeCompletionContextInfo contextInfo = setupContextInfo(engineRequestContext);
    List<OlapCodeCompletionSuggestion> options = OlapCodeCompletion.getSuggestions(
        engineRequestContext.getCurrentPermissions(),
        nameContext,
        maxCount,
        contextInfo,
        mdx,
        offset
    );

    // Only completion text and caption are kept from each engine suggestion, and list order is
    // preserved.
    List<UxMdxSuggestion> suggestions = options
        .stream()
        .map(option -> new UxMdxSuggestion(option.getCompletion(), option.getCaption()))
        .collect(Collectors.toList());
    return UxReply.actionSuccess(new UxMdxCompletion(suggestions));
  }

  /**
   * When schemaName is null, or getAuthorizedSchema returns null, both schema and cube are null;
   * otherwise the cube is looked up in the schema.
   */
  private OlapCodeCompletionContextInfo setupContextInfo(OlapEngineRequestContext engineRequestContext) {
    OlapSchema schema;
    OlapCube cube;

    if (schemaName != null) {
      OlapEngineComponent olapEngine = engineRequestContext.getOlapEngineComponent();
      // Uses READ, matching getSchemaAccessLockMode for a non-null schemaName.
      schema = olapEngine.getAuthorizedSchema(engineRequestContext, IcCubeSchemaAccessLockMode.READ, schemaName);
      if (schema != null) {
        IOlapSchemasPermission schemasPermissions = engineRequestContext.getSchemasPermissions();
        IOlapSchemaPermission schemaPermissions =
            schemasPermissions.getSchemaPermissions(engineRequestContext, schema, true);
        // Schema permissions come from getSchemaPermissions with true as last argument; cubeName
        // is passed as is and may be null.
        cube = schema.lookupCubeByName(schemaPermissions, engineRequestContext.getNameContext(), cubeName);
      } else {
        cube = null;
      }
    } else {
      schema = null;
      cube = null;
    }

    // Every branch reaches this point, so a cube context info is built even when schema and cube
    // are both null.
    return new OlapCodeCompletionCubeContextInfo(engineRequestContext, schema, cube);
  }
}
