// Stand-in for the OLAP engine's IOlapDimensionPermission: the engine is not part of this build.
package rallemex.iccube.olap.entity.permissions;

import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;

public interface IOlapDimensionPermission {

    boolean isHierarchyAuthorized(OlapHierarchy hierarchy);

    IOlapHierarchyPermission getHierarchyPermission(OlapHierarchy hierarchy);
}
