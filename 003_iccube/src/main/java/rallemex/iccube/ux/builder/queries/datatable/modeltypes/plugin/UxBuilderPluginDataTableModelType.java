/*
 * Builds a data table model type for a data table class given at run time, using the class's
 * simple name as both its key and its localization prefix. The server properties given at
 * construction are sorted into groups while the property sheet is built: plain ones to
 * group.tableProps, incremental-load ones to group.tableIncrLoad and partitioning ones to
 * group.tablePartitioning. The last two groups are filled only when the context's setup info names
 * that mode. Each property passes through setupProperty, which takes its field type and editor
 * from the defaults and its UI flags from the property itself.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.plugin;

import rallemex.common.property.CdProperty;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.UxBuilderAbstractDataTableModelType;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxFieldType;
import rallemex.iccube.ux.common.field.UxFieldTypeInfo;
import rallemex.iccube.ux.common.model.UxModelTypeSetupInfo;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBuilderPluginDataTableModelType<DT extends OlapBuilderBaseDataTable>
        extends UxBuilderAbstractDataTableModelType<DT> {

    /**
     * Server-side properties of the table class, read on each property build; their
     * incremental-load and partitioning flags decide which group they land in.
     */
    private final List<CdProperty> serverProperties;

    // ----------------------------------------------------------------------------------------------------------------

    public UxBuilderPluginDataTableModelType(Class<DT> clazz, List<CdProperty> serverProperties) {
        super(clazz.getSimpleName(), clazz);

        this.serverProperties = serverProperties;
    }

    // ----------------------------------------------------------------------------------------------------------------

    @Override
    protected String getPrefixForLocalization() {
        // Same value as the key given to the constructor, so labels are looked up under the table
        // class's simple name.
        return getServerModelClass().getSimpleName();
    }

    @Override
    protected void addRegularProperties(UxQueryContext context,
                                        @Nullable Object modelOwner, @Nullable DT model) {
        super.addRegularProperties(context, modelOwner, model);

        context.getUxBabylonService();

        // input properties
        for (CdProperty serverProperty : serverProperties) {
            // A property flagged for incremental load, partitioning or both is left out here and
            // handled by the matching method below.
            if (!serverProperty.isForIncrLoad() && !serverProperty.isForPartitioning()) {
                setupProperty(context, "group.tableProps", serverProperty, modelOwner, model);
            }
        }

    }

    @Override
    protected void addIncrLoadProperties(UxQueryContext context, @Nullable DT model) {
        super.addIncrLoadProperties(context, model);

        // setup
        UxModelTypeSetupInfo setup = context.getModelTypeSetupInfo();

        // incr load properties
        for (CdProperty serverProperty : serverProperties) {
            // Without setup info no incremental-load property is shown; owner and model are not
            // passed on for these properties.
            if (serverProperty.isForIncrLoad() && (setup != null && setup.is("INCR_LOAD"))) {
                setupProperty(context, "group.tableIncrLoad", serverProperty);
            }
        }
    }

    @Override
    protected void addPartitioningProperties(UxQueryContext context, @Nullable DT model) {
        super.addPartitioningProperties(context, model);

        // setup
        UxModelTypeSetupInfo setup = context.getModelTypeSetupInfo();

        // partitioning properties
        for (CdProperty serverProperty : serverProperties) {
            // Same rule as for incremental load, keyed on PARTITIONING instead.
            if (serverProperty.isForPartitioning() && (setup != null && setup.is("PARTITIONING"))) {
                setupProperty(context, "group.tablePartitioning", serverProperty);
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------------------

    private void setupProperty(UxQueryContext context, String group, CdProperty serverProperty) {
        setupProperty(context, group, serverProperty, null, null);
    }

    private void setupProperty(UxQueryContext context, String group, CdProperty serverProperty,
                               @Nullable Object modelOwner, @Nullable DT model) {
        // Field type, completion and extra actions come from the default derivation for this
        // property, given the owner and model when known.
        final UxFieldTypeInfo defaults = getDefaultFieldType(context, serverProperty, modelOwner, model);
        final UxFieldType defaultsT = defaults.type;

        final UxFieldKind defaultsK = defaultsT.getKind();

        UxFieldEditorMeta defaultsM = null;
        // JSON and SQL fields get a preview editor; every other kind keeps a null editor meta.
        if (defaultsK == UxFieldKind.JSON) {
            defaultsM = UxFieldEditorMeta.createForPreview();
        } else if (defaultsK == UxFieldKind.SQL) {
            defaultsM = UxFieldEditorMeta.createForPreview();
        }

        final UxAction defaultsC = defaults.completion;
        final List<UxAction> defaultsEA = defaults.extraActions;

        // Editability, visibility, read-only and mandatory state come from the server property
        // rather than from the defaults.
        addProperty(context, group, serverProperty, null,
                defaultsT, defaultsM, defaultsC, defaultsEA,
                serverProperty.isEditableUi(), serverProperty.isVisibleInUi(),
                serverProperty.isReadOnlyInUi(), serverProperty.isMandatoryInUI());
    }

}
