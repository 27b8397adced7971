/*
 * Registers the editor properties of the time wizard dimension, whose persistent id is
 * "dimensionTimeWizard". As in the tabular model type, it adds a data view field with table-name
 * completion. It then adds a time column field whose column-name completion receives the schema
 * and the data table id of the model being edited. Date-time bounds, a default-time flag and a
 * locale field follow, and the advanced group gets two boolean flags.
 */
package rallemex.iccube.ux.builder.queries.dimension.modeltypes;

import rallemex.iccube.builder.model.impl.dimension.OlapBuilderTimeWizardDimension;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.builder.queries.tabulardata.UxTabularDataMetaHelper;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderTimeWizardDimensionModelType
    extends UxBuilderBaseExDimensionModelType<OlapBuilderTimeWizardDimension>
{

    /**
     * The constructor is protected, so instances can only be made by subclasses or by code in this
     * package.
     */
    protected UxBuilderTimeWizardDimensionModelType()
    {
        super("dimensionTimeWizard", OlapBuilderTimeWizardDimension.class);
    }

    @Override
    protected String getPrefixForLocalization()
    {
        // Uses the runtime class's simple name, so a subclass gets its own localization prefix
        // instead of this class's name.
        return getClass().getSimpleName();
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner,
        @Nullable OlapBuilderTimeWizardDimension model)
    {
        super.doSetupProperties(context, modelOwner, model);

        String schemaName = context.getSchemaName();
        addProperty(context, "group.dimensionProps", OlapBuilderTimeWizardDimension.DATA_VIEW,


            UxFieldTypes.STRING, UxCompleteQueryMeta.createAction(context, UxCompletionType.tableNames, schemaName),
            UxTabularDataMetaHelper.createExtraActions(context), true, true, false, false);

        // With a null model the column completion gets a null table id; otherwise it gets the id
        // of the model's data table.
        String uuid = (model != null) ? model.getDataTableId() : null;

        // Unlike the other fields, the time column passes DATA_VIEW as an extra argument after its
        // own property name. Its completion lists column names for the schema and the table id
        // above.
        addProperty(context, "group.dimensionProps", OlapBuilderTimeWizardDimension.TIME_COLUMN,
            OlapBuilderTimeWizardDimension.DATA_VIEW, UxFieldTypes.STRING,
            UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid), true, true,
            false, false);

        // FROM and TO are separate date-time fields, and this code checks no order between them.
        addProperty(context, "group.dimensionProps", OlapBuilderTimeWizardDimension.FROM, UxFieldTypes.DATE_TIME,
            true, false, false);
        addProperty(context, "group.dimensionProps", OlapBuilderTimeWizardDimension.TO, UxFieldTypes.DATE_TIME,
            true, false, false);

        addProperty(context, "group.dimensionProps", OlapBuilderTimeWizardDimension.DEFAULT_TIME_DIMENSION,
            UxFieldTypes.BOOLEAN, true, false, false);
        // The locale field type is built from the context's UxBabylonService, as the enum field is
        // in the tabular type.
        addProperty(context, "group.dimensionProps", OlapBuilderTimeWizardDimension.LOCALE,
            UxFieldTypes.LOCALE(context.getUxBabylonService()), true, false, false);
    }

    @Override
    protected void doSetupAdvancedProps(UxQueryContext context, Object modelOwner,
        @Nullable OlapBuilderTimeWizardDimension model)
    {
        super.doSetupAdvancedProps(context, modelOwner, model);

        // The advanced flags are added only after the base type's advanced properties.
        addProperty(context, "group.dimensionAdvanced", OlapBuilderTimeWizardDimension.IS_INDEXING_BY_RANGE,
            UxFieldTypes.BOOLEAN, true, false, false);

        addProperty(context, "group.dimensionAdvanced", OlapBuilderTimeWizardDimension.ALWAYS_VISIBLE_REPORTING,
            UxFieldTypes.BOOLEAN, true, false, false);
    }
}
