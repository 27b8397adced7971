/*
 * Describes a small form whose one property is the setup type, shown as an actionable field over
 * the UxBuilderMeasureGroupSetupType values and registered under the persistent id
 * "measureGroupSetupTypeForm".
 */
package rallemex.iccube.ux.builder.queries.facts.modeltypes;

import rallemex.iccube.builder.ux.meta.facts.wizard.UxBuilderMeasureGroupSetupType;
import rallemex.iccube.builder.ux.meta.facts.wizard.UxBuilderMeasureGroupSetupTypeForm;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxBuilderMeasureGroupSetupTypeFormModelType extends UxModelType<UxBuilderMeasureGroupSetupTypeForm> {
    protected UxBuilderMeasureGroupSetupTypeFormModelType() {
        super("measureGroupSetupTypeForm", UxBuilderMeasureGroupSetupTypeForm.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object schema,
                                     @Nullable UxBuilderMeasureGroupSetupTypeForm model) {
        final UxBabylonService babylon = context.getUxBabylonService();
        // The schema and model arguments are not read; the field type is built from the context's
        // babylon service over the setup type enum.
        this.addProperty(context, UxBuilderMeasureGroupSetupTypeForm.SETUP_TYPE,
                UxFieldTypes.ACTIONABLE(babylon, UxBuilderMeasureGroupSetupType.class), true,
                false, true);
    }
}
