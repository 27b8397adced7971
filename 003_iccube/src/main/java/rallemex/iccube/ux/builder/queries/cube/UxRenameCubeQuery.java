/*
 * Query that carries the inputs for renaming a cube: the schema id, a measure group unique name,
 * the current cube name and the new cube name. All of these are parsed by UxRenameCubeQueryMeta.
 */
package rallemex.iccube.ux.builder.queries.cube;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxRenameCubeQuery extends UxSchemaBuilderQuery {
  /**
   * Filled from the measureGroupName, cubeName and newCubeName request parameters, in that order.
   */
  private final UxBuilderMeasureGroupUniqueName measureGroupName;
  private final String cubeName;
  private final String newCubeName;

  public UxRenameCubeQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
                           UxBuilderMeasureGroupUniqueName measureGroupName, String cubeName, String newCubeName) {
    super(meta, requestId, schemaId);

    this.measureGroupName = measureGroupName;
    this.cubeName = cubeName;
    this.newCubeName = newCubeName;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
      throws UxBuilderSchemaServiceException {
    throw new RuntimeException();
  }
}
