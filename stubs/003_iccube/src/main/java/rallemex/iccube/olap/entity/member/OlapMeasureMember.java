// Stand-in for the OLAP engine's OlapMeasureMember: the engine is not part of this build.
package rallemex.iccube.olap.entity.member;

public class OlapMeasureMember {
}
