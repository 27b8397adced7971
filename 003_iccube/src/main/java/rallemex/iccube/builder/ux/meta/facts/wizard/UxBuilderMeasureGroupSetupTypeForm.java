package rallemex.iccube.builder.ux.meta.facts.wizard;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;

/**
 * The first step of the create measure group wizard: the measures set up by hand or from the
 * numeric columns of the facts table.
 */
public class UxBuilderMeasureGroupSetupTypeForm {

    public static final CdProperty SETUP_TYPE = new CdReadWriteProperty(UxBuilderMeasureGroupSetupTypeForm.class, "setupType", CdProperty.Access.FIELD);

    private UxBuilderMeasureGroupSetupType setupType = UxBuilderMeasureGroupSetupType.MANUAL;

    public UxBuilderMeasureGroupSetupTypeForm() {
    }

    public UxBuilderMeasureGroupSetupType getSetupType() {
        return setupType;
    }
}
