/*
 * Declares the "schemaLocalization" model type, bound to OlapBuilderLocalization. It exposes two
 * properties: a boolean enabled flag, and a string data view whose value can be completed from the
 * table names of the current schema.
 */
package rallemex.iccube.ux.builder.queries.localization.modeltypes;

import rallemex.iccube.builder.model.impl.localization.OlapBuilderLocalization;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.builder.queries.tabulardata.UxTabularDataMetaHelper;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderSchemaLocalizationModelType extends UxModelType {

    protected UxBuilderSchemaLocalizationModelType() {
        super("schemaLocalization", OlapBuilderLocalization.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable Object model) {
        // The enabled flag is a plain boolean field with no completion or extra actions.
        addProperty(context, OlapBuilderLocalization.ENABLED, UxFieldTypes.BOOLEAN, true, false, false);

        // data view is completed from the schema's table names
        String schemaName = context.getSchemaName();
        // The completion action is built for the schema named by the query context. The
        // tabular-data helper adds the same extra actions used elsewhere for table references.
        addProperty(context, null, OlapBuilderLocalization.DATA_VIEW, UxFieldTypes.STRING,
                UxCompleteQueryMeta.createAction(context, UxCompletionType.tableNames, schemaName),
                UxTabularDataMetaHelper.createExtraActions(context),
                true, true, false, false
        );
    }

}
