// Stand-in for the OLAP engine's MdxDrillthroughTidyTableColumn: the engine is not part of this build.
package rallemex.iccube.tidytable.drillthrough;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.entity.scalar.OlapScalarEntity;

/**
 * A column of a tidy table: its name, the type of its values (inferred) and its values; serialized
 * as is (JSON, Gson: the non transient fields).
 */
public class MdxDrillthroughTidyTableColumn {

    private final String name;
    @Nullable
    private String type;
    private List<Object> values = new ArrayList<>();
    private transient boolean frozen;

    public MdxDrillthroughTidyTableColumn(final String name) {
        this.name = name;
    }

    public void addScalarEntity(final OlapScalarEntity entity) {
        addValue(entity.getValue());
    }

    public void addValue(@Nullable final Object value) {
        if (frozen) {
            throw new IllegalStateException("tidy table column [" + name + "] : frozen");
        }
        values.add(value);
    }

    /**
     * boolean, number or string (a column of nulls is a string one).
     */
    public void inferType() {
        boolean allBoolean = true;
        boolean allNumber = true;
        boolean any = false;
        for (final Object value : values) {
            if (value != null) {
                any = true;
                allBoolean &= value instanceof Boolean;
                allNumber &= value instanceof Number;
            }
        }
        type = !any ? "string" : allBoolean ? "boolean" : allNumber ? "number" : "string";
        if ("string".equals(type)) {
            values.replaceAll(value -> value == null || value instanceof String ? value : String.valueOf(value));
        }
    }

    public void compact() {
        if (values instanceof final ArrayList<Object> list) {
            list.trimToSize();
        }
    }

    public void freeze() {
        frozen = true;
        values = Collections.unmodifiableList(values);
    }

    /**
     * For a JSON output: NaN (and infinite) numbers are written as null.
     */
    public void setNaN() {
        final List<Object> copy = new ArrayList<>(values);
        copy.replaceAll(value -> value instanceof final Double d && (d.isNaN() || d.isInfinite())
            || value instanceof final Float f && (f.isNaN() || f.isInfinite()) ? null : value);
        values = frozen ? Collections.unmodifiableList(copy) : copy;
    }
}
