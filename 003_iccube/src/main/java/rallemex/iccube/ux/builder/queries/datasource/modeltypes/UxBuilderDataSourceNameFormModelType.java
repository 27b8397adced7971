/*
 * Model type for the data source name form. It exposes the form's NAME and DESCRIPTION as string
 * properties, with no group, and with the same boolean flags the abstract data source type uses
 * for name and description when NAME_WRITE is not set.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes;

import rallemex.iccube.builder.ux.meta.datasource.wizard.UxBuilderDataSourceNameForm;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderDataSourceNameFormModelType extends UxModelType<UxBuilderDataSourceNameForm> {

    protected UxBuilderDataSourceNameFormModelType() {
        super("dataSourceNameForm", UxBuilderDataSourceNameForm.class);
    }

    @Override
    protected void doSetupProperties(final UxQueryContext context, final @Nullable Object modelOwner, final @Nullable UxBuilderDataSourceNameForm model) {
        addProperty(context, UxBuilderDataSourceNameForm.NAME, UxFieldTypes.STRING, true, false, true);
        addProperty(context, UxBuilderDataSourceNameForm.DESCRIPTION, UxFieldTypes.STRING, true, false, false);
    }
}
