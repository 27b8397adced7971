/*
 * Represents one table row: a list of cells plus optional style, tooltip, use case and server-side
 * data. The constructors taking only cells move a use case from the cells up to the row when
 * exactly one cell has one, while the constructor taking a use case stores everything as given.
 * The withStyle and withTooltip methods return new rows that share the same cell list, and the
 * static factories build name/value rows from plain values.
 */
package rallemex.iccube.ux.common.table;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.style.UxStyle;
import rallemex.iccube.ux.common.style.UxStyleLevel;
import rallemex.iccube.ux.common.style.UxStylePresentation;
import rallemex.iccube.ux.common.usecase.UxUseCase;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxTableRow implements UxSerializable
{
    /**
     * associa a tutta la riga stessa, un dato arbitrario usato dall'applicazione server
     * NOTA --> PER FAVORE NON FARE USO DI QUESTO METODO
     */
    @Nullable
    private transient Object data;

    /**
     * associa a tutta la riga stessa, un caso d'uso arbitrario
     * NOTA --> PER FAVORE NON FARE USO DI QUESTO METODO
     */
    @Nullable
    private UxUseCase        useCase;

    private final List<UxTableCell> cells;
    @Nullable
    private final UxStyle           style;
    @Nullable
    private final String            tooltip;

    public UxTableRow(
        final List<UxTableCell> cells ) {

        this(cells, null);
    }

    public UxTableRow(
        final List<UxTableCell> cells, @Nullable final UxStyle style ) {

        this(cells, style, null);
    }

    /**
     * With exactly one cell carrying a use case, that use case becomes the row's and every cell is
     * replaced by its withoutUseCase form inside the given list, so the list must be modifiable.
     * With zero, or two or more, the row gets no use case and the cells keep theirs. For example
     * three cells where only the second has U give a row with U and three cells without use cases.
     */
    public UxTableRow(
        final List<UxTableCell> cells, @Nullable final UxStyle style, @Nullable final String tooltip ) {

        UxUseCase useCase = null;

        int useCaseCount = 0;

        for (final UxTableCell cell : cells)
        {
            final UxUseCase cellUseCase = cell.getUseCase();

            if (cellUseCase != null)
            {
                useCase = cellUseCase;
                ++useCaseCount;
            }
        }
        if (useCaseCount == 1)
        {
            cells.replaceAll(UxTableCell::withoutUseCase);
        }
        else
        {
            useCase = null;
        }

        this.useCase = useCase;
        this.cells = cells;
        this.style = style;
        this.tooltip = tooltip;
    }

    public UxTableRow(
        @Nullable final UxUseCase useCase,
        final List<UxTableCell> cells ) {

        this(useCase, cells, null, null);
    }

    /**
     * Stores the arguments unchanged with no use case hoisting; the with* copies go through here,
     * so their cells are not reprocessed.
     */
    public UxTableRow(
        @Nullable final UxUseCase useCase,
        final List<UxTableCell> cells,
        @Nullable final UxStyle style,
        @Nullable final String tooltip ) {

        this.useCase = useCase;
        this.cells = cells;
        this.style = style;
        this.tooltip = tooltip;
    }

    public boolean isOnError() {

        return style != null && style.isOnError();
    }

    /**
     * Unchecked cast: a mismatch between T and the stored object shows up as ClassCastException
     * where the caller uses the result. The field is transient, so Java serialization leaves it
     * out and it reads back as null after deserialization.
     */
    @Nullable
    public <T> T getData() {

        return (T) data;
    }

    /***************************
     * set non javadocati.
     * PER FAVORE NON USARE: questo metodo dovrebbe stare dentro i plugin come metodo protetto.
     *
     *****/
    public void setData(
        @Nullable final Object data ) {

        this.data = data;
    }

    public void setUseCase(
        @Nullable final UxUseCase useCase ) {

        this.useCase = useCase;
    }


    public List<UxTableCell> getCells() {

        return cells;
    }

    /**
     * The new style comes from UxStyle.override applied to the current style and the level; the
     * result is a new row and this one is left unchanged.
     */
    public UxTableRow withStyle(
        @Nullable final UxStyleLevel level ) {
        // @formatter:off
        return new UxTableRow(
            useCase,
            cells,
            UxStyle.override(style, level),
            tooltip);
        // @formatter:on
    }

    public UxTableRow withStyle(
        final UxStylePresentation presentation ) {
        // @formatter:off
        return new UxTableRow(
            useCase,
            cells,
            UxStyle.override(style, presentation),
            tooltip);
        // @formatter:on
    }

    /**
     * E' possibile specificare il tooltip di una riga, senza imporre al client di leggere il tooltip
     * di tutte le celle della riga.
     */
    public UxTableRow withTooltip(
        final String tooltip ) {
        // @formatter:off
        return new UxTableRow(
            useCase,
            cells,
            style,
            tooltip);
        // @formatter:on
    }

    public static UxTableRow create(
        final String name, final String value ) {

        return create_(name, value);
    }

    /**
     * create_ gives exactly two cells, name then value; both get the PRE presentation, and the
     * two-argument constructor runs use case hoisting again on the new list.
     */
    public static UxTableRow createAsPre(
        final String name, final String value ) {

        final UxTableRow row = create_(name, value);

        final List<UxTableCell> cells = new ArrayList<>();
        cells.add(row.cells.get(0).withStyle(UxStylePresentation.PRE));
        cells.add(row.cells.get(1).withStyle(UxStylePresentation.PRE));

        return new UxTableRow(cells, row.style);
    }

    /**
     * Only the value cell at index 1 gets PRE; the name cell is reused as it is.
     */
    public static UxTableRow createAsPreValue(
        final String name, final String value ) {

        final UxTableRow row = create_(name, value);

        final List<UxTableCell> cells = new ArrayList<>();
        cells.add(row.cells.get(0));
        cells.add(row.cells.get(1).withStyle(UxStylePresentation.PRE));

        return new UxTableRow(cells, row.style);
    }

    /**
     * Each element becomes one cell, in order; a null or empty elements array throws
     * RuntimeException, and the resulting row carries no style.
     */
    @SuppressWarnings("all")
    private static UxTableRow create_(
        final Object... elements ) {

        if (elements == null || elements.length == 0)
        {
            throw new RuntimeException("internal error: unexpected empty row");
        }

        final List<UxTableCell> cells = new ArrayList<>();

        for (int ii = 0; ii < elements.length; ii++)
        {
            final Object element = elements[ii];
            cells.add(new UxTableCell(element));
        }

        return new UxTableRow(cells, null);
    }
}
