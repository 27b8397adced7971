/*
 * A table cell with a display value, an optional separate sorting value, a fallback default, a
 * style, a use case and actions. All constructors chain into the six-argument one. compare orders
 * cells for UxTable.sort using getSortingValue. The with methods return modified copies and leave
 * the original unchanged, except setUseCase, which changes the cell itself.
 */
package rallemex.iccube.ux.common.table;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.style.UxStyle;
import rallemex.iccube.ux.common.style.UxStylePresentation;
import rallemex.iccube.ux.common.usecase.UxUseCase;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxTableCell implements UxSerializable {

    @Nullable
    private final Object                value;
    /**
     * Marked transient, so serializers that honour the modifier skip it. It only feeds
     * getSortingValue.
     */
    @Nullable
    private final transient Object      value_;
    @Nullable
    private final Object                defaultValue;
    @Nullable
    private final UxStyle               style;
    /**
     * The only non-final field, because setUseCase may change it after construction.
     */
    @Nullable
    private UxUseCase                   useCase;
    @Nullable
    private final List<UxAction>        actions;

    public UxTableCell(@Nullable Object value) {
        // The cast picks one overload. With a bare null, the (Object, UxUseCase), (Object,
        // UxAction) and (Object, Object) constructors would be ambiguous.
        this(value, (UxUseCase) null);
    }

    public UxTableCell(@Nullable Object value, @Nullable UxUseCase useCase) {
        this(value, null, useCase);
    }

    public UxTableCell(@Nullable Object value, @Nullable UxAction action) {
        this(value, null, action);
    }

    public UxTableCell(@Nullable Object value, @Nullable Object defaultValue) {
        this(value, defaultValue, (UxUseCase) null);
    }

    public UxTableCell(@Nullable Object value, @Nullable Object defaultValue, @Nullable UxUseCase useCase) {
        this(value, null, defaultValue, null, useCase, null);
    }

    public UxTableCell(@Nullable Object value, @Nullable Object defaultValue, @Nullable UxAction action) {
        // A single action becomes an immutable one-element list; a null action gives a null list.
        this(value, null, defaultValue, null, null, action != null ? Collections.singletonList(action) : null);
    }

    public UxTableCell(@Nullable Object value, @Nullable Object value_, @Nullable Object defaultValue, @Nullable UxStyle style, @Nullable UxUseCase useCase, @Nullable List<UxAction> actions) {
        this.value = value;
        this.value_ = value_;
        this.defaultValue = defaultValue;
        this.style = style;
        this.useCase = useCase;
        this.actions = actions;
    }

    /**
     * Null cells sort first, then cells whose sorting value is null. Non-Comparable values are
     * compared by toString. Two strings compare ignoring case, so "apple" comes before "Banana".
     * Other pairs use compareTo, so values in one column need mutually comparable types: an
     * Integer against a String throws ClassCastException.
     */
    public static int compare(@Nullable UxTableCell cellL, @Nullable UxTableCell cellR) {
        if (cellL == null) {
            if (cellR == null) {
                return 0;
            }
            return -1;
        }
        if (cellR == null) {
            return 1;
        }
        Object valueL = cellL.getSortingValue();
        Object valueR = cellR.getSortingValue();
        if (valueL == null) {
            if (valueR == null) {
                return 0;
            }
            return -1;
        }
        if (valueR == null) {
            return 1;
        }
        Comparable cL = valueL instanceof Comparable ? (Comparable) valueL : valueL.toString();
        Comparable cR = valueR instanceof Comparable ? (Comparable) valueR : valueR.toString();
        if (cL instanceof String && cR instanceof String) {
            return ((String) cL).compareToIgnoreCase((String) cR);
        }
        return cL.compareTo(cR);
    }

    public void setUseCase(UxUseCase useCase) {
        this.useCase = useCase;
    }

    @Nullable
    public UxUseCase getUseCase() {
        return useCase;
    }

    @Nullable
    public Object getValue() {
        return value;
    }

    @Nullable
    public Object getSortingValue() {
        // value_ wins over value, and defaultValue is used only when both are null. Example: value
        // "1,200" with value_ 1200 sorts numerically as 1200.
        Object v = value_ != null ? value_ : value;
        return v != null ? v : defaultValue;
    }

    public UxTableCell withoutUseCase() {
        return new UxTableCell(value, value_, defaultValue, style, null, actions);
    }

    /**
     * Only the presentation changes; the existing style level is kept, or INFO when there was no
     * style.
     */
    public UxTableCell withStyle(UxStylePresentation presentation) {
        return new UxTableCell(value, value_, defaultValue, UxStyle.override(style, presentation), useCase, actions);
    }

    public UxTableCell withValue_(Object value_) {
        return new UxTableCell(value, value_, defaultValue, style, useCase, actions);
    }

}
