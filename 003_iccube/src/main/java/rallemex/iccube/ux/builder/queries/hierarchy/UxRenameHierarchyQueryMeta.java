/*
 * Parses rename-hierarchy requests and builds the matching rename action. doParseQuery reads the
 * optional info and the required "hierarchyName" and "newHierarchyName" parameters into a
 * UxRenameHierarchyQuery. createAction emits the same two parameter names as fields, so the action
 * a client submits parses back through doParseQuery.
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
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRenameHierarchyQueryMeta extends UxSchemaBuilderQueryMeta {
  public static final UxRenameHierarchyQueryMeta RenameHierarchy = new UxRenameHierarchyQueryMeta();

  // region Construction

  protected UxRenameHierarchyQueryMeta() {
    super(UxConsoleConstants.QueryName.RenameHierarchy);
  }

  // endregion

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // Info is read without the "Existing" variant, matching the query's nullable info field.
    final String info = params.getInfoParameter();
    final UxBuilderHierarchyUniqueName hierarchyName = params.getExistingHierarchyNameParameter("hierarchyName");
    // Both names go through the getExisting variants, so each must be present in the request.
    final String newHierarchyName = params.getExistingStringParameter("newHierarchyName");

    return new UxRenameHierarchyQuery(this, params.getRequestId(), info, schemaId, hierarchyName, newHierarchyName);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderHierarchyUniqueName name) {
    final UxBabylonService babylon = context.getUxBabylonService();

    // The field names here must match the parameter names read in doParseQuery.
    return new UxActionBuilder(context, RenameHierarchy, schemaId)
      .withParams(
        new UxField(babylon, "hierarchyName", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(name.asUrlParam())),
        new UxField(babylon, "newHierarchyName", new UxFieldMeta(UxFieldTypes.STRING, true, false, true), new UxFieldValue(name.getHierarchyName()))
      )
      .build();
  }
}
