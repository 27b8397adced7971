/*
 * Holds table-level settings: an integer attrs, an optional editable action, a search-text flag
 * and optional filter metadata. Each public constructor sets only part of them and routes through
 * the private one, leaving the rest false, zero or null; for example UxTableMeta(5) has attrs 5,
 * no search text, no filter and no action.
 */
package rallemex.iccube.ux.common.table;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.filter.UxFilterMetas;

import org.jetbrains.annotations.Nullable;

public class UxTableMeta implements UxSerializable
{
    private final int      attrs;
    @Nullable
    private final UxAction editableAction;
    private boolean        withSearchText;

    @Nullable
    private final UxFilterMetas filter;

    public UxTableMeta(
        final int attrs ) {

        this(false, null, attrs, null);
    }

    public UxTableMeta(
        final boolean withSearchText, final UxFilterMetas filter ) {

        this(withSearchText, filter, 0, null);
    }

    public UxTableMeta(
        final boolean withSearchText, @Nullable final UxFilterMetas filter, final UxAction editableAction ) {

        this(withSearchText, filter, 0, editableAction);
    }

    /**
     * The single place where all four fields are assigned; only withSearchText is not final.
     */
    private UxTableMeta(
        final boolean withSearchText, @Nullable final UxFilterMetas filter, final int attrs, @Nullable final UxAction editableAction ) {

        this.attrs = attrs;
        this.editableAction = editableAction;
        this.withSearchText = withSearchText;
        this.filter = filter;
    }
}
