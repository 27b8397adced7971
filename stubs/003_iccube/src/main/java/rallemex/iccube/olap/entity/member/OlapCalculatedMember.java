// Stand-in for the OLAP engine's OlapCalculatedMember: the engine is not part of this build.
package rallemex.iccube.olap.entity.member;

public class OlapCalculatedMember {
}
