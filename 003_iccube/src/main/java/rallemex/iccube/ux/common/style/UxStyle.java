/*
 * Immutable pair of a level and a presentation. The one-argument constructors default the missing
 * part to INFO or NONE. The static override methods return a new style that changes one part and
 * keeps the other.
 */
package rallemex.iccube.ux.common.style;

import rallemex.iccube.ux.UxSerializable;

import org.jetbrains.annotations.Nullable;

public class UxStyle implements UxSerializable {

    private final UxStyleLevel          level;
    private final UxStylePresentation   presentation;

    public UxStyle(UxStyleLevel level) {
        this(level, UxStylePresentation.NONE);
    }

    public UxStyle(UxStylePresentation presentation) {
        this(UxStyleLevel.INFO, presentation);
    }

    public UxStyle(UxStyleLevel level, UxStylePresentation presentation) {
        this.level = level;
        this.presentation = presentation;
    }

    /**
     * Only ERROR counts; CANCELLED is not an error here.
     */
    public boolean isOnError() {
        return level == UxStyleLevel.ERROR;
    }

    /**
     * Example: override(null, ERROR) gives ERROR with NONE; override(a PRE style at INFO, ERROR)
     * gives ERROR with PRE.
     */
    public static UxStyle override(@Nullable UxStyle style, UxStyleLevel level) {
        if (style == null) {
            return new UxStyle(level);
        }
        return new UxStyle(level, style.presentation);
    }

    /**
     * A null style gets INFO as its level; otherwise the existing level is kept.
     */
    public static UxStyle override(@Nullable UxStyle style, UxStylePresentation presentation) {
        if (style == null) {
            return new UxStyle(presentation);
        }
        return new UxStyle(style.level, presentation);
    }

}
