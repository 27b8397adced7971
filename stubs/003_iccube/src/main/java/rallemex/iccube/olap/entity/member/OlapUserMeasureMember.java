// Stand-in for the OLAP engine's OlapUserMeasureMember: the engine is not part of this build.
package rallemex.iccube.olap.entity.member;

/**
 * A measure defined by a user (in a session) on top of a cube.
 */
public abstract class OlapUserMeasureMember extends OlapMember {
}
