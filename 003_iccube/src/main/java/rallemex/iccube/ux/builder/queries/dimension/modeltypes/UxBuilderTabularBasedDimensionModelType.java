/*
 * Registers the editor properties shared by dimensions built from tabular data, on top of those
 * its base type registers. Each setup method calls the superclass version first and then adds its
 * own fields, so the base properties are always added before these. The data view field gets a
 * table-name completion action for the current schema and the extra actions from the tabular data
 * helper. The other fields are boolean or enum fields. The class is abstract, so concrete
 * subclasses supply the persistent id and the server model class.
 */
package rallemex.iccube.ux.builder.queries.dimension.modeltypes;

import rallemex.iccube.builder.model.impl.dimension.OlapBuilderTabularDataBasedDimension;
import rallemex.iccube.builder.type.MembersUpperLowerStrategyType;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.builder.queries.tabulardata.UxTabularDataMetaHelper;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

/**
 * The bound on DIMENSION lets both setup methods accept any tabular-data-based dimension model as
 * their optional model argument.
 */
public abstract class UxBuilderTabularBasedDimensionModelType<DIMENSION extends OlapBuilderTabularDataBasedDimension>
    extends UxBuilderBaseExDimensionModelType<DIMENSION>
{

    protected UxBuilderTabularBasedDimensionModelType(String persistentId, Class<DIMENSION> serverModelClass)
    {
        super(persistentId, serverModelClass);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DIMENSION model)
    {
        // Here the model and its owner may be null; this method only passes them to the
        // superclass, and none of the fields added below read them.
        super.doSetupProperties(context, modelOwner, model);

        // The schema name goes to the table-name completion of the data view field.
        String schemaName = context.getSchemaName();
        addProperty(context, "group.dimensionProps", OlapBuilderTabularDataBasedDimension.DATA_VIEW,


            UxFieldTypes.STRING, UxCompleteQueryMeta.createAction(context, UxCompletionType.tableNames, schemaName),
            UxTabularDataMetaHelper.createExtraActions(context), true, true, false, true);

        // The time-dimension and default-time-dimension flags share the group of the data view
        // field.
        addProperty(context, "group.dimensionProps", OlapBuilderTabularDataBasedDimension.TIME_DIMENSION,
            UxFieldTypes.BOOLEAN, true, false, false);
        addProperty(context, "group.dimensionProps", OlapBuilderTabularDataBasedDimension.DEFAULT_TIME_DIMENSION,
            UxFieldTypes.BOOLEAN, true, false, false);
    }

    @Override
    protected void doSetupAdvancedProps(UxQueryContext context, Object modelOwner, @Nullable DIMENSION model)
    {
        super.doSetupAdvancedProps(context, modelOwner, model);

        addProperty(context, "group.dimensionAdvanced", OlapBuilderTabularDataBasedDimension.ALWAYS_VISIBLE_REPORTING,
            UxFieldTypes.BOOLEAN, true, false, false);
        // The case-strategy field is an enum field over MembersUpperLowerStrategyType, built with
        // the context's UxBabylonService.
        addProperty(context, "group.dimensionAdvanced",
            OlapBuilderTabularDataBasedDimension.MEMBERS_UPPER_LOWER_CASE_STRATEGY,
            UxFieldTypes.ENUM(context.getUxBabylonService(), MembersUpperLowerStrategyType.class), true, false, false);
    }
}
