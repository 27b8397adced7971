/*
 * Binds a filter name and caption to a filter type and to a getter that pulls the tested value out
 * of a row. Without an explicit type, the filter defaults to the CONTAINS kind.
 */
package rallemex.iccube.ux.common.filter;

import rallemex.iccube.ux.UxSerializable;

import org.jetbrains.annotations.Nullable;

public class UxFilterMeta<ROW> implements UxSerializable {
    private final String name;
    private final String caption;
    private final UxFilterType type;
    /**
     * The field is transient, so field-based serialization leaves the getter out.
     */
    private final transient UxFilterGetter<ROW> getter;

    public UxFilterMeta(String name, String caption, UxFilterGetter<ROW> getter) {
        this(name,caption,new UxMatchesFilterType(),getter);
    }

    public UxFilterMeta(String name, String caption, UxFilterType type, UxFilterGetter<ROW> getter) {
        this.name = name;
        this.caption = caption;
        this.type = type;
        this.getter = getter;
    }

    public String getName() {
        return name;
    }

    public @Nullable Object getValue(ROW row) {
        return getter.getValue(row);
    }
}
