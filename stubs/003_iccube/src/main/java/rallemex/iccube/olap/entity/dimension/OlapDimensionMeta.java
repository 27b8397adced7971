// Stand-in for the OLAP engine's OlapDimensionMeta: the engine is not part of this build.
package rallemex.iccube.olap.entity.dimension;

import java.util.List;

/**
 * A dimension of a cube with the measure groups it is linked to.
 */
public class OlapDimensionMeta {

    public final OlapDimension dimension;
    public final List<String> measureGroupNames;
    public final List<String> measureGroupCaptions;

    public OlapDimensionMeta(final OlapDimension dimension, final List<String> measureGroupNames, final List<String> measureGroupCaptions) {
        this.dimension = dimension;
        this.measureGroupNames = measureGroupNames;
        this.measureGroupCaptions = measureGroupCaptions;
    }
}
