package rallemex.iccube.builder.ux.meta.datatable.wizard;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;

/**
 * The data source a new table is created in (by name).
 */
public class UxBuilderDataSourceNameSelectorForm {

    public static final CdProperty NAME = new CdReadWriteProperty(UxBuilderDataSourceNameSelectorForm.class, "name", CdProperty.Access.FIELD);

    private String name;

    public UxBuilderDataSourceNameSelectorForm() {
    }

    public String getName() {
        return name;
    }
}
