// Stand-in for the OLAP engine's IOlapSchemaPermission: the engine is not part of this build.
package rallemex.iccube.olap.entity.permissions;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.cube.OlapCube;

/**
 * What a role may access within a schema.
 */
public interface IOlapSchemaPermission {

    String getUuid();

    IOlapCubePermission getCubePermissions(OlapCube cube);

    /**
     * The dimensions of the cube (of the schema when null).
     */
    IOlapDimensionsPermission getDimensionsPermissions(@Nullable OlapCube cube);
}
