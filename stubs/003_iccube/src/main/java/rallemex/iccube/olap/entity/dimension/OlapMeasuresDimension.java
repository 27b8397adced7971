// Stand-in for the OLAP engine's OlapMeasuresDimension: the engine is not part of this build.
package rallemex.iccube.olap.entity.dimension;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;

/**
 * The [Measures] dimension of a cube.
 */
public abstract class OlapMeasuresDimension extends OlapDimension {

    public abstract List<OlapMeasureMember> getMeasureMembers(@Nullable OlapMemberFilter filter);
}
