package rallemex.iccube.builder.ux.meta.datasource.wizard;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;

/**
 * The name and description of a new data source.
 */
public class UxBuilderDataSourceNameForm {

    public static final CdProperty NAME = new CdReadWriteProperty(UxBuilderDataSourceNameForm.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty DESCRIPTION = new CdReadWriteProperty(UxBuilderDataSourceNameForm.class, "description", CdProperty.Access.FIELD);

    private String name;

    private String description;

    public UxBuilderDataSourceNameForm() {
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
