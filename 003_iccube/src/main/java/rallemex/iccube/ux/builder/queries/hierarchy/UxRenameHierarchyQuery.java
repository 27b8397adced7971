/*
 * Holds a request to rename a hierarchy of a schema: the optional info text, the unique name of
 * the hierarchy and the new name, all fixed at construction from UxRenameHierarchyQueryMeta's
 * parsing.
 */
package rallemex.iccube.ux.builder.queries.hierarchy;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxRenameHierarchyQuery extends UxSchemaBuilderQuery {
  @Nullable
  private final String info;
  /**
   * Identifies the hierarchy to rename; the meta fills it from the "hierarchyName" parameter.
   */
  private final UxBuilderHierarchyUniqueName hierarchyName;
  /**
   * New plain name, taken from the required "newHierarchyName" parameter.
   */
  private final String newHierarchyName;

  // region Construction

  public UxRenameHierarchyQuery(
    UxQueryMeta meta, OlapRequestId requestId, @Nullable String info, UxSchemaId schemaId,
    UxBuilderHierarchyUniqueName hierarchyName, String newHierarchyName
  ) {
    super(meta, requestId, schemaId);
    this.info = info;
    this.hierarchyName = hierarchyName;
    this.newHierarchyName = newHierarchyName;
  }

  // endregion

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    throw new RuntimeException();
  }
}
