// Stand-in for the OLAP engine's IOlapCubePermission: the engine is not part of this build.
package rallemex.iccube.olap.entity.permissions;

public interface IOlapCubePermission {
}
