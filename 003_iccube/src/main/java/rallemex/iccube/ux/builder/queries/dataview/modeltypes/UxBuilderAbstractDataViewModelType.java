/*
 * Sets up the properties shared by every data view model type, all through addProperty on the
 * given query context. It registers the name and description, then calls the addRegularProperties
 * hook, and then adds the columns property. Subclass properties are therefore registered between
 * the name group and the columns group.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes;

import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderBaseDataView;
import rallemex.iccube.builder.model.impl.view.dump.OlapBuilderDumpDataView;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.model.UxModelTypeSetupInfo;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public abstract class UxBuilderAbstractDataViewModelType<DV extends OlapBuilderBaseDataView> extends UxModelType<DV> {
    /**
     * Setup-info key read in doSetupProperties. When the context's setup info reports it, the flag
     * passed for the NAME property turns from true to false.
     */
    public static final String              NAME_WRITE              = "NAME_WRITE";

    /**
     * Group keys passed as the first grouping argument of addProperty; each property here and in
     * the subclasses is filed under one of them.
     */
    public static final String              GROUP_NAME              = "group.tableName";
    public static final String              GROUP_PROPS             = "group.tableProps";
    public static final String              GROUP_CODE              = "group.tableCode";
    public static final String              GROUP_ADVANCED          = "group.tableAdvanced";
    public static final String              GROUP_COLUMNS           = "group.tableColumns";

    protected UxBuilderAbstractDataViewModelType(String persistentId, Class<DV> serverModelClass) {
        super(persistentId, serverModelClass);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DV model) {
        UxModelTypeSetupInfo setup = context.getModelTypeSetupInfo();
        // A null setup info counts as NAME_WRITE unset, so the NAME call below gets true for that
        // flag.
        boolean nameWRITE = setup != null && setup.is(NAME_WRITE);
        addProperty(context, GROUP_NAME, OlapBuilderBaseDataView.NAME, UxFieldTypes.STRING, true, !nameWRITE, true);
        addProperty(context, GROUP_NAME, OlapBuilderBaseDataView.DESCRIPTION, UxFieldTypes.STRING, true, false, false);
        // This runs before the columns property is added, so each override's properties come
        // before the columns group in registration order.
        addRegularProperties(context, modelOwner, model);

        // Columns.
        addProperty(context, GROUP_COLUMNS, OlapBuilderBaseDataView.COLUMNS,
                    UxFieldTypes.MODELS(context, null, new OlapBuilderDumpDataView(), new OlapBuilderDataColumn(),
                                        false, false, false, null), true,
                    true, false);
    }

    /**
     * This is the hook for subclass properties. The overrides shown here call super first, so
     * TYPE_UI is registered before their own properties.
     */
    protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DV model) {
        addProperty(context, GROUP_PROPS, OlapBuilderBaseDataView.TYPE_UI, UxFieldTypes.STRING, true, true, true, true);
    }
}
