// Stand-in for the OLAP engine's IOlapCubePermission: the engine is not part of this build.
package rallemex.iccube.olap.entity.permissions;

/**
 * What a role may access within a cube (its measure groups).
 */
public interface IOlapCubePermission {

    boolean isMeasureGroupAuthorized(String measureGroupName);
}
