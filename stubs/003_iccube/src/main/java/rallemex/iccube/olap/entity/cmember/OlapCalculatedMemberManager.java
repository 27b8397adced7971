// Stand-in for the OLAP engine's OlapCalculatedMemberManager: the engine is not part of this build.
package rallemex.iccube.olap.entity.cmember;

public class OlapCalculatedMemberManager {
}
