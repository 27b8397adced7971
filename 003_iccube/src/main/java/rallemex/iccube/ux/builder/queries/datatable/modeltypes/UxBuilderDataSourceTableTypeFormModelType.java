/*
 * Builds the choice list for the data-source table-type form from the model's discover type and
 * create types, and registers it as the TABLE_TYPE property. Each type string becomes an option
 * whose caption and help text are translations of that string. The discover type, when present, is
 * put in front of the create types.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes;

import rallemex.iccube.builder.ux.meta.datatable.wizard.UxBuilderDataSourceTableTypeForm;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxHelpText;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.type.UxEnumValue;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBuilderDataSourceTableTypeFormModelType extends UxModelType<UxBuilderDataSourceTableTypeForm> {
    protected UxBuilderDataSourceTableTypeFormModelType() {
        super("dataSourceTableTypeForm", UxBuilderDataSourceTableTypeForm.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable UxBuilderDataSourceTableTypeForm model) {
        // A null model gives no discover type and an empty create list, so the field is added with
        // no options.
        String discoverType = model != null ? model.getDiscoverType() : null;
        List<String> createTypes = model != null ? model.getCreateTypes() : Collections.emptyList();
        List<UxEnumValue> eValues = setupEnumValues(context, discoverType, createTypes);

        addProperty(context,
                UxBuilderDataSourceTableTypeForm.TABLE_TYPE,
                UxFieldTypes.ACTIONABLE(String.class, eValues),
                true,
                false,
                true);
    }

    private List<UxEnumValue> setupEnumValues(UxQueryContext context, @Nullable String discoverType, List<String> createTypes) {
        List<UxEnumValue> eValues = new ArrayList<>();

        // Create types keep their list order. Duplicates are not removed, so each entry gives its
        // own option.
        for (String createType : createTypes) {
            eValues.add(setupEnumValue(context, createType));
        }
        if (discoverType != null) {
            // Inserting at index 0 puts the discover type first even though it is added last.
            // Create types ["a","b"] with discover type "d" give ["d","a","b"].
            eValues.add(0, setupEnumValue(context, discoverType));
        }

        return eValues;
    }

    /**
     * The raw type string stays the value. The caption comes from translate and the help text from
     * translateModelPropertyDescription, both looked up with that same string.
     */
    private UxEnumValue setupEnumValue(UxQueryContext context, String type) {
        UxBabylonService babylon = context.getUxBabylonService();
        String value = type;
        String caption = babylon.translate(type);
        UxHelpText description = babylon.translateModelPropertyDescription(type);
        return new UxEnumValue(value, caption, description);
    }
}
