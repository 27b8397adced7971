package rallemex.iccube.builder2.cruncher;

import org.jetbrains.annotations.Nullable;

/**
 * The analysis of a table: the distinct values (when asked) and the relations (when asked).
 */
public class UxCruncherResult {

    @Nullable
    public final UxCruncherFlatReport distincts;

    @Nullable
    public final UxCruncherHierarchicalReport relations;

    public UxCruncherResult(@Nullable UxCruncherFlatReport distincts, @Nullable UxCruncherHierarchicalReport relations) {
        this.distincts = distincts;
        this.relations = relations;
    }
}
