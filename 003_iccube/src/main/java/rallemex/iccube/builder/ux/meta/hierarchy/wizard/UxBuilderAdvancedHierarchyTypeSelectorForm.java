package rallemex.iccube.builder.ux.meta.hierarchy.wizard;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;

/**
 * The first step of the create hierarchy wizard of an advanced dimension: the type of the
 * hierarchy (class name).
 */
public class UxBuilderAdvancedHierarchyTypeSelectorForm {

    public static final CdProperty TYPE = new CdReadWriteProperty(UxBuilderAdvancedHierarchyTypeSelectorForm.class, "type", CdProperty.Access.FIELD);

    private String type;

    public UxBuilderAdvancedHierarchyTypeSelectorForm() {
    }

    public String getType() {
        return type;
    }
}
