/*
 * Base model type for data source forms, parameterised by the concrete server data source class.
 * It always adds the name and description properties to the name group. It then calls a subclass
 * hook for extra properties, and it adds the visibility enum to the advanced group only when
 * isVisibleInReporting returns true. The group keys are public constants so that subclasses can
 * place their own properties in the same groups.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes;

import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.model.impl.OlapBuilderDataSourceVisibility;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.model.UxModelTypeSetupInfo;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public abstract class UxBuilderAbstractDataSourceModelType<DS extends OlapBuilderBaseDataSource> extends UxModelType<DS> {

    /**
     * Setup flag key; when it is set on the context's setup info, the NAME property gets false
     * instead of true for its second boolean flag.
     */
    public static final String NAME_WRITE = "NAME_WRITE";
    public static final String GROUP_NAME = "group.dataSourceName";
    public static final String GROUP_PROPS = "group.dataSourceProps";
    public static final String GROUP_CREATE_SCHEMA = "group.dataSourceCreateSchema";
    public static final String GROUP_ADVANCED = "group.dataSourceAdvanced";
    public static final String GROUP_HTTP_AUTHENTICATION = "group.dataSourceHttpAuthentication";

    protected UxBuilderAbstractDataSourceModelType(final String persistentId, final Class<DS> serverModelClass) {
        super(persistentId, serverModelClass);
    }

    @Override
    protected void doSetupProperties(final UxQueryContext context, final @Nullable Object modelOwner, final @Nullable DS model) {
        final UxBabylonService babylon = context.getUxBabylonService();
        final UxModelTypeSetupInfo setup = context.getModelTypeSetupInfo();
        // Missing setup info counts as the flag not being set.
        final boolean nameWRITE = setup != null && setup.is(NAME_WRITE);

        addProperty(context, GROUP_NAME, OlapBuilderBaseDataSource.NAME, UxFieldTypes.STRING, true, !nameWRITE, true);
        addProperty(context, GROUP_NAME, OlapBuilderBaseDataSource.DESCRIPTION, UxFieldTypes.STRING, true, false, false);

        // Runs after name and description are added and before visibility, so properties added by
        // subclasses sit between them in that order.
        doSetupNameExProperties(context, modelOwner, model);

        if (isVisibleInReporting()) {
            addProperty(context, GROUP_ADVANCED, OlapBuilderBaseDataSource.VISIBILITY, UxFieldTypes.ENUM(babylon, OlapBuilderDataSourceVisibility.class), true, false, false);
        }
    }

    /**
     * Empty by default; subclasses override it to add their own properties.
     */
    @SuppressWarnings("unused")
    protected void doSetupNameExProperties(final UxQueryContext context, final @Nullable Object modelOwner, final @Nullable DS model) {
    }

    /**
     * The default false keeps the visibility property off the form; subclasses return true to show
     * it.
     */
    public boolean isVisibleInReporting() {
        return false;
    }
}
