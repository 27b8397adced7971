// Stand-in for the OLAP engine's IOlapDimensionPermission: the engine is not part of this build.
package rallemex.iccube.olap.entity.permissions;

public interface IOlapDimensionPermission {
}
