// Stand-in for the OLAP engine's OlapMemberFilterHelper: the engine is not part of this build.
package rallemex.iccube.olap.eval.filter.dimension;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.entity.member.OlapMember;

public final class OlapMemberFilterHelper {

    private OlapMemberFilterHelper() {
    }

    /**
     * No filter accepts every member.
     */
    public static boolean isAccepting(@Nullable final OlapMemberFilter filter, final OlapMember member) {
        return filter == null || filter.accept(member);
    }
}
