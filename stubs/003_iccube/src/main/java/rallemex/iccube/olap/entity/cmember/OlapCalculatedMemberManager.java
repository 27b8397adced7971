// Stand-in for the OLAP engine's OlapCalculatedMemberManager: the engine is not part of this build.
package rallemex.iccube.olap.entity.cmember;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.member.OlapUserMeasureMember;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilterHelper;

/**
 * The calculated members of a schema or a cube (visible, invisible) and the user measures. They
 * are created by the MDX scripts the engine runs (not part of this build): none here.
 */
public class OlapCalculatedMemberManager implements IOlapCalculatedMembers {

    private final List<OlapMember> visible = new CopyOnWriteArrayList<>();
    private final List<OlapMember> invisible = new CopyOnWriteArrayList<>();
    private final List<OlapUserMeasureMember> userMeasures = new CopyOnWriteArrayList<>();

    private static <M extends OlapMember> List<M> filter(final List<M> members, @Nullable final OlapMemberFilter filter) {
        final List<M> res = new ArrayList<>();
        for (final M member : members) {
            if (OlapMemberFilterHelper.isAccepting(filter, member)) {
                res.add(member);
            }
        }
        return res;
    }

    @Override
    public List<OlapMember> getVisibleCalculatedMembers(@Nullable final OlapMemberFilter filter) {
        return filter(visible, filter);
    }

    @Override
    public List<OlapMember> getInvisibleCalculatedMembers(@Nullable final OlapMemberFilter filter) {
        return filter(invisible, filter);
    }

    @Override
    public List<OlapUserMeasureMember> getUserMeasures(@Nullable final OlapMemberFilter filter) {
        return filter(userMeasures, filter);
    }
}
