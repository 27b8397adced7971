/*
 * Binds the JSON table form to the file-based JSON table class under the id "dataTableFileJson".
 * All of its fields come from the JSON base descriptor.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.files;

import rallemex.iccube.builder.datasource.file.json.OlapBuilderFileJsonDataTable;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderJsonFileDataTableModelType<DT extends OlapBuilderFileJsonDataTable> extends UxBuilderBaseJsonDataTableModelType<DT> {
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected UxBuilderJsonFileDataTableModelType() {
        this("dataTableFileJson", (Class<DT>) (Class) OlapBuilderFileJsonDataTable.class);
    }

    protected UxBuilderJsonFileDataTableModelType(String persistentId, Class<DT> clazz) {
        super(persistentId, clazz);
    }

    @Override
    protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DT model) {
        // Only delegates to super, so the fields match the JSON base exactly.
        super.addRegularProperties(context, modelOwner, model);
    }
}
