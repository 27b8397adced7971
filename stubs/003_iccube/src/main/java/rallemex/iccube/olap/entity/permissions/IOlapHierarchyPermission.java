// Stand-in for the OLAP engine's IOlapHierarchyPermission: the engine is not part of this build.
package rallemex.iccube.olap.entity.permissions;

import rallemex.iccube.olap.entity.level.OlapLevel;

public interface IOlapHierarchyPermission {

    boolean isLevelAuthorized(OlapLevel level);
}
