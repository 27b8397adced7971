package rallemex.iccube.builder.ux.meta.dimension.wizard;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;

/**
 * The first step of the create dimension wizard: the type of the dimension (class name).
 */
public class UxBuilderDimensionTypeSelectorForm {

    public static final CdProperty TYPE = new CdReadWriteProperty(UxBuilderDimensionTypeSelectorForm.class, "type", CdProperty.Access.FIELD);

    private String type;

    public UxBuilderDimensionTypeSelectorForm() {
    }

    public String getType() {
        return type;
    }
}
