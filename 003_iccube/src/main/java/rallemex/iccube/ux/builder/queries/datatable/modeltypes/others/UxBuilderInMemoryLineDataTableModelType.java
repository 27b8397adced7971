/*
 * Describes the editable model type for in-memory line data tables, registered under the key
 * dataTableInMemory and bound to OlapBuilderInMemoryLineDataTable. It keeps every property of the
 * line data table model type and adds one more: the table's data held as text and edited in place.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.others;

import rallemex.iccube.builder.datasource.memory.OlapBuilderInMemoryLineDataTable;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.lines.UxBuilderLineDataTableModelType;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderInMemoryLineDataTableModelType
        extends UxBuilderLineDataTableModelType<OlapBuilderInMemoryLineDataTable> {

    /**
     * Property group under which the in-memory data text field is listed.
     */
    public static final String GROUP_DATA = "group.tableData";

    // ----------------------------------------------------------------------------------------------------------------

    protected UxBuilderInMemoryLineDataTableModelType() {
        super("dataTableInMemory", OlapBuilderInMemoryLineDataTable.class);
    }

    // ----------------------------------------------------------------------------------------------------------------

    @Override
    protected void addRegularProperties(UxQueryContext context,
                                        @Nullable Object modelOwner, @Nullable OlapBuilderInMemoryLineDataTable model) {
        // Inherited properties are added first, so the data text property follows them in the
        // sheet.
        super.addRegularProperties(context, modelOwner, model);

        // in-place edited table data
        addProperty(context, GROUP_DATA, OlapBuilderInMemoryLineDataTable.DATA_AS_STRING,
                UxFieldTypes.TEXT, UxFieldEditorMeta.createForInPlace(), true, false, true);
    }

}
