/*
 * Parses requests that save an edited hierarchy and builds the matching save action. doParseQuery
 * requires a "hierarchyName" and a "model" parameter and builds a UxSaveHierarchyQuery.
 * createAction emits the same field names, so the two methods must agree on them. The query then
 * checks the model's UUID against this name.
 */
package rallemex.iccube.ux.builder.queries.hierarchy;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyUniqueName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSaveHierarchyQueryMeta extends UxSchemaBuilderQueryMeta {
  public static final UxSaveHierarchyQueryMeta SaveHierarchy = new UxSaveHierarchyQueryMeta();

  // region Construction

  protected UxSaveHierarchyQueryMeta() {
    super(UxConsoleConstants.QueryName.SaveHierarchy);
  }

  // endregion

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // Names the hierarchy being edited; UxSaveHierarchyQuery checks the model's UUID against it.
    final UxBuilderHierarchyUniqueName hierarchyName = params.getExistingHierarchyNameParameter("hierarchyName");
    // Required model; the query rejects it unless it is persistent.
    final UxModel model = params.getExistingModelParameter("model");

    return new UxSaveHierarchyQuery(this, params.getRequestId(), schemaId, hierarchyName, model);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderHierarchyUniqueName hierarchyName) {
    final UxBabylonService babylon = context.getUxBabylonService();

    // Builds the save action for one hierarchy, with the field names doParseQuery reads.
    return new UxActionBuilder(context, SaveHierarchy, schemaId)
      .withParams(
        new UxField(babylon, "hierarchyName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(hierarchyName.asUrlParam())),
        new UxField(babylon, "model", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue())
      ).build();
  }
}
