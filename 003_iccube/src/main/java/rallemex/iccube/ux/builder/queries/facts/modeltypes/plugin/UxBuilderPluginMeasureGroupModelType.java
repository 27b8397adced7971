/*
 * Adapts the measure-group property layout to fact classes supplied by plugins. The persistent id
 * and the localization prefix both come from the model class's simple name. The server-declared
 * properties given to the constructor are appended to the props group through the
 * addRegularProperties hook, one per entry and in list order. Each property takes its field type,
 * completion and extra actions from getDefaultFieldType, and its UI flags from the property
 * itself.
 */
package rallemex.iccube.ux.builder.queries.facts.modeltypes.plugin;

import rallemex.common.property.CdProperty;
import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.ux.builder.queries.facts.modeltypes.UxBuilderMeasureGroupModelType;
import rallemex.iccube.ux.common.field.UxFieldTypeInfo;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBuilderPluginMeasureGroupModelType<MG extends OlapBuilderFacts> extends UxBuilderMeasureGroupModelType<MG> {
    /**
     * Held as passed in and read again on every setup; an empty list adds no extra properties.
     */
    private final List<CdProperty> serverProperties;

    public UxBuilderPluginMeasureGroupModelType(Class<MG> clazz, List<CdProperty> serverProperties) {
        super(clazz.getSimpleName(), clazz);
        this.serverProperties = serverProperties;
    }

    @Override
    protected String getPrefixForLocalization() {
        return getServerModelClass().getSimpleName();
    }

    @Override
    protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable MG model) {
        // The base hook is called first, so anything it adds comes before the server properties.
        super.addRegularProperties(context, modelOwner, model);

        for (CdProperty serverProperty : serverProperties) {
            setupProperty(context, serverProperty, modelOwner, model);
        }
    }

    private void setupProperty(UxQueryContext context, CdProperty serverProperty, @Nullable Object modelOwner, @Nullable MG model) {
        final UxFieldTypeInfo defaults = getDefaultFieldType(context, serverProperty, modelOwner, model);
        // Filed under the same group id as the aggregation and partitioning properties; the four
        // UI flags come straight from the CdProperty.
        this.addProperty(context, UxBuilderMeasureGroupModelType.GROUP_PROPS,
                serverProperty,
                defaults.type, defaults.completion, defaults.extraActions,
                serverProperty.isEditableUi(), serverProperty.isVisibleInUi(),
                serverProperty.isReadOnlyInUi(), serverProperty.isMandatoryInUI());
    }
}
