// Stand-in for the OLAP engine's IOlapDimensionsPermission: the engine is not part of this build.
package rallemex.iccube.olap.entity.permissions;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.component.naming.OlapRequestNamesContext;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;

/**
 * What a role may access within the dimensions (of a cube or a schema).
 */
public interface IOlapDimensionsPermission {

    IOlapDimensionPermission getDimensionPermissions(OlapDimension dimension);

    /**
     * Null when every member is visible.
     */
    @Nullable
    OlapMemberFilter getMemberFilter();

    OlapNameContext getNamingContext(OlapRequestNamesContext requestNamesContext);
}
