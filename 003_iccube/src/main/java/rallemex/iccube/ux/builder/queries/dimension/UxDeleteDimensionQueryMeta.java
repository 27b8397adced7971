/*
 * Defines the delete-dimension query through one shared instance. Incoming requests are parsed
 * into a UxDeleteDimensionQuery. The class builds the request URL that carries the dimension's
 * unique name, and builds an OK/Cancel action that sends that URL.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDeleteDimensionQueryMeta extends UxSchemaBuilderQueryMeta {

  /**
   * Single shared instance; createAction always builds its action and URL from this one rather
   * than a new object.
   */
  public static final UxDeleteDimensionQueryMeta DeleteDimension = new UxDeleteDimensionQueryMeta();

  protected UxDeleteDimensionQueryMeta() {
    super(UxConsoleConstants.QueryName.DeleteDimension);
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // The parameter key "name" is the same key createQueryUrl writes, so the two must change
    // together.
    UxBuilderDimensionUniqueName name = params.getExistingDimensionNameParameter("name");
    return new UxDeleteDimensionQuery(this, params.getRequestId(), schemaId, name);
  }

  public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderDimensionUniqueName name) {
    // The unique name goes into the URL in its asUrlParam form, which is what the parser reads
    // back as an existing dimension name.
    return createQueryUrl(schemaId).addParam("name", name.asUrlParam());
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderDimensionUniqueName name) {
    // The OK/Cancel prompt shows only the plain dimension name, while the URL it fires carries the
    // full unique name.
    return new UxActionBuilder(context, DeleteDimension, schemaId)
        .withOkCancelWithParam(name.getDimensionName())
        .withUrl(DeleteDimension.createQueryUrl(schemaId, name))
        .build();
  }

}
