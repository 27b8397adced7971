// Stand-in for the OLAP engine's OlapUserMeasureMember: the engine is not part of this build.
package rallemex.iccube.olap.entity.member;

public class OlapUserMeasureMember {
}
