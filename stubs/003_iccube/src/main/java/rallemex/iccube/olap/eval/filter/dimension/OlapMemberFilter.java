// Stand-in for the OLAP engine's OlapMemberFilter: the engine is not part of this build.
package rallemex.iccube.olap.eval.filter.dimension;

import rallemex.iccube.olap.entity.member.OlapMember;

/**
 * The members a role may see.
 */
public interface OlapMemberFilter {

    boolean accept(OlapMember member);
}
