package rallemex.iccube.builder.ux.meta.datasource;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;

/**
 * The first step of the create data source wizard: the type (id) of the data source.
 */
public class UxBuilderDataSourceTypeForm {

    public static final CdProperty TYPE = new CdReadWriteProperty(UxBuilderDataSourceTypeForm.class, "type", CdProperty.Access.FIELD);

    private String type;

    public UxBuilderDataSourceTypeForm() {
    }

    public String getType() {
        return type;
    }
}
