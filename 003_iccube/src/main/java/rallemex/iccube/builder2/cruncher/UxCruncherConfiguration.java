package rallemex.iccube.builder2.cruncher;

/**
 * What the analysis of a table computes: on at most maxRowCount rows (all when not positive), the
 * distinct values of the columns and / or the relations between columns.
 */
public class UxCruncherConfiguration {

    public final int maxRowCount;

    public final boolean withDistincts;

    public final boolean withRelations;

    public UxCruncherConfiguration(int maxRowCount, boolean withDistincts, boolean withRelations) {
        this.maxRowCount = maxRowCount;
        this.withDistincts = withDistincts;
        this.withRelations = withRelations;
    }
}
