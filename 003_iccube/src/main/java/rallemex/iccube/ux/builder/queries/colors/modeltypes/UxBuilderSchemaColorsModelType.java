/*
 * Describes the editable properties of a schema colors model for the builder UI. It has a boolean
 * enabled flag and a string data view field whose completion lists the table names of the current
 * schema.
 */
package rallemex.iccube.ux.builder.queries.colors.modeltypes;

import rallemex.iccube.builder.model.impl.colors.OlapBuilderColors;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.builder.queries.tabulardata.UxTabularDataMetaHelper;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderSchemaColorsModelType extends UxModelType {
  protected UxBuilderSchemaColorsModelType() {
    // Registers the model type under the key schemaColors and binds it to OlapBuilderColors
    // models.
    super("schemaColors", OlapBuilderColors.class);
  }

  @Override
  protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable Object model) {
    addProperty(context, OlapBuilderColors.ENABLED, UxFieldTypes.BOOLEAN, true, false, false);

    // The schema name from the query context scopes the table-name completion, so the data view
    // suggestions come from that schema.
    var schemaName = context.getSchemaName();

    // Besides completion, the data view property carries the extra actions that the tabular data
    // helper builds for this context.
    addProperty(context, null, OlapBuilderColors.DATA_VIEW, UxFieldTypes.STRING,
                UxCompleteQueryMeta.createAction(context, UxCompletionType.tableNames, schemaName),
                UxTabularDataMetaHelper.createExtraActions(context), true, true, false, false);
  }
}
