package rallemex.iccube.builder.model.impl.table;

import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTableRow;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A row read from a table: the raw values (as read) of the columns, in the order of the columns.
 */
public class OlapBuilderBaseDataTableRow implements IOlapBuilderTableRow {

    private final List<IOlapBuilderDataColumnDef> columns;

    private final List<Object> values;

    public OlapBuilderBaseDataTableRow(List<IOlapBuilderDataColumnDef> columns, List<Object> values) {
        this.columns = columns;
        this.values = values;
    }

    public List<Object> values() {
        return values;
    }

    @Override
    public @Nullable Comparable<?> getJavaNativeDataValue(IOlapBuilderDataColumnDef column) {
        final int pos = columns.indexOf(column);
        if (pos < 0 || pos >= values.size()) {
            return null;
        }
        final Object value = column.getType().getTypeConverter().toJavaNativeValue(column.getName(), values.get(pos));
        return value instanceof Comparable<?> c ? c : value != null ? value.toString() : null;
    }
}
