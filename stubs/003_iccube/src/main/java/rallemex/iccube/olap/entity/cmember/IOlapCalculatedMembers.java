// Stand-in for the OLAP engine's IOlapCalculatedMembers: the engine is not part of this build.
package rallemex.iccube.olap.entity.cmember;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.member.OlapUserMeasureMember;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;

/**
 * The calculated members (of a schema or a cube) seen through a member filter.
 */
public interface IOlapCalculatedMembers {

    List<OlapMember> getVisibleCalculatedMembers(@Nullable OlapMemberFilter filter);

    List<OlapMember> getInvisibleCalculatedMembers(@Nullable OlapMemberFilter filter);

    List<OlapUserMeasureMember> getUserMeasures(@Nullable OlapMemberFilter filter);
}
