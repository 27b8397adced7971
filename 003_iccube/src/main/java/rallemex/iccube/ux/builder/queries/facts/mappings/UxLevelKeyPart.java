/*
 * One column of a level key: its name, an optional translated type label and an optional array of
 * type converter names. Two parts are type-compatible when their labels are equal or, failing
 * that, when their converter arrays share an entry. The create methods build parts from builder
 * column definitions. They look the column up by name among a table's selected columns and fall
 * back to a part with a name only.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.builder.type.IOlapBuilderInputTypeConverter;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.ux.UxSerializable;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxLevelKeyPart
        implements UxSerializable {

    private final String name;
    @Nullable
    private final String type;
    @Nullable
    private final String[] typeConverter;

    public UxLevelKeyPart(String name) {
        this(name, null, null);
    }

    public UxLevelKeyPart(String name, @Nullable String type, @Nullable String[] typeConverter) {
        this.name = name;
        this.type = type;
        this.typeConverter = typeConverter;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public String[] getTypeConverter() {
        return typeConverter;
    }

    public boolean equalsType(@Nullable UxLevelKeyPart other) {
        if (other == null) return false;
        if (this == other) return true;

        // A part with no type never matches another part, not even another untyped one; only the
        // identity check above lets such a part match itself.
        if (type == null && other.type == null) return false;
        if (type == null || other.type == null) return false;

        if (!this.type.equals(other.type)) {
            // different types still match when they share a type converter
            if (typeConverter != null && other.typeConverter != null) {
                // Any equal pair across the two arrays is enough: labels X and Y with converters
                // [a] and [b, a] match on a.
                for (int ii = 0; ii < typeConverter.length; ii++) {
                    String tc = typeConverter[ii];
                    for (int jj = 0; jj < other.typeConverter.length; jj++) {
                        String otc = other.typeConverter[jj];
                        if (tc.equals(otc)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Searches the table's selected columns for one whose name equals the reference's name and
     * delegates to the column-based create. With no table, no selected columns or no match, the
     * part keeps only the name, so its type and converters stay null.
     */
    public static UxLevelKeyPart create(OlapBabylonService babylon,
                                        boolean isTimeWizard,
                                        @Nullable IOlapBuilderTabularDataDef table,
                                        OlapBuilderDataColumnRef columnRef
    ) {
        String name = columnRef.getName();
        if (table != null) {
            List<IOlapBuilderDataColumnDef> columns = table.getSelectedColumns();
            if (columns != null) {
                for (IOlapBuilderDataColumnDef column : columns) {
                    String columnName = column.getName();
                    if (columnName != null && name.equals(columnName)) {
                        return create(babylon, isTimeWizard, column);
                    }
                }
            }
        }
        return new UxLevelKeyPart(name);
    }

    public static UxLevelKeyPart create(OlapBabylonService babylon,
                                        boolean isTimeWizard,
                                        IOlapBuilderDataColumnDef column
    ) {
        String type = null;
        String[] typeConverter = null;

        // With no input type on the column, both the type and the converters stay null.
        OlapBuilderInputType iType = column.getType();
        if (iType != null) {
            type = babylon.translateEnum(OlapBuilderInputType.class, iType.name());

            // Outside the time wizard the array holds the single converter of the column's type.
            // Inside it, the array lists the DATE and DATETIME converter names, so the part
            // matches any part whose converters include either one.
            if (!isTimeWizard) {
                IOlapBuilderInputTypeConverter iTypeConverter = iType.getTypeConverter();
                typeConverter = new String[]{iTypeConverter.getType().getName()};
            } else {
                typeConverter = new String[]{
                        OlapBuilderInputType.DATE.getTypeConverter().getType().getName(),
                        OlapBuilderInputType.DATETIME.getTypeConverter().getType().getName()
                };
            }
        }
        return new UxLevelKeyPart(column.getName(), type, typeConverter);
    }

    /**
     * Returns the bare name, so text output shows no type information.
     */
    @Override
    public String toString() {
        return name;
    }
}
