/*
 * Declares the form for picking data-source table names as one required-looking field:
 * TABLE_NAMES, a list of strings. It adds no other property and does not read the model.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes;

import rallemex.iccube.builder.ux.meta.datatable.wizard.UxBuilderDataSourceTableNamesForm;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderDataSourceTableNamesFormModelType extends UxModelType<UxBuilderDataSourceTableNamesForm> {
    protected UxBuilderDataSourceTableNamesFormModelType() {
        super("dataSourceTableNamesSelectorForm", UxBuilderDataSourceTableNamesForm.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable UxBuilderDataSourceTableNamesForm model) {
        // Uses the same three trailing flags as the NAME field of the name-selector form: true,
        // false, true.
        addProperty(context,
                UxBuilderDataSourceTableNamesForm.TABLE_NAMES,
                UxFieldTypes.STRINGS,
                true,
                false,
                true);
    }
}
