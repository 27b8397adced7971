// Stand-in for the OLAP engine's OlapSchemaInfo: the engine is not part of this build.
package rallemex.iccube.olap.schema;

import java.util.List;

import rallemex.iccube.olap.cube.OlapCubeInfo;

/**
 * The name of a loaded schema and its cubes.
 */
public class OlapSchemaInfo {

    private final String name;
    private final List<OlapCubeInfo> cubes;

    public OlapSchemaInfo(final String name, final List<OlapCubeInfo> cubes) {
        this.name = name;
        this.cubes = cubes;
    }

    public String getName() {
        return name;
    }

    public List<OlapCubeInfo> getCubes() {
        return cubes;
    }

    public boolean hasNoCube() {
        return cubes.isEmpty();
    }
}
