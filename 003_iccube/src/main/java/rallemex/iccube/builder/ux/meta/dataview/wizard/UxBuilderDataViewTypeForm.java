package rallemex.iccube.builder.ux.meta.dataview.wizard;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;

/**
 * The first step of the create data view wizard: the type of the view (simple class name).
 */
public class UxBuilderDataViewTypeForm {

    public static final CdProperty TYPE = new CdReadWriteProperty(UxBuilderDataViewTypeForm.class, "type", CdProperty.Access.FIELD);

    private String type;

    public UxBuilderDataViewTypeForm() {
    }

    public String getViewType() {
        return type;
    }
}
