package rallemex.iccube.builder.model.impl.table;

import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTableRow;

import java.util.ArrayList;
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

    /**
     * The values as text (null stays null), in the order of the columns.
     */
    public List<String> values() {
        final List<String> texts = new ArrayList<>(values.size());
        for (Object value : values) {
            texts.add(value != null ? value.toString() : null);
        }
        return texts;
    }

    public List<Object> rawValues() {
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
