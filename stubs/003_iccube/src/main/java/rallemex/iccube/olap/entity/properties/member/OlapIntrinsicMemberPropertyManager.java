// Stand-in for the OLAP engine's OlapIntrinsicMemberPropertyManager: the engine is not part of this build.
package rallemex.iccube.olap.entity.properties.member;

public class OlapIntrinsicMemberPropertyManager {
}
