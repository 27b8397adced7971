// Stand-in for the OLAP engine's OlapSetInfoEx: the engine is not part of this build.
package rallemex.iccube.olap.eval.set;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * What is known of a named set: its estimated size and its dimensionality (hierarchies).
 */
public class OlapSetInfoEx {

    @Nullable
    public final Long estimatedSize;
    @Nullable
    public final List<String> dimensionality;

    public OlapSetInfoEx(@Nullable final Long estimatedSize, @Nullable final List<String> dimensionality) {
        this.estimatedSize = estimatedSize;
        this.dimensionality = dimensionality;
    }
}
