// Stand-in for the OLAP engine's OlapCubeInfo: the engine is not part of this build.
package rallemex.iccube.olap.cube;

/**
 * The name and caption of a cube.
 */
public class OlapCubeInfo {

    private final String name;
    private final String caption;

    public OlapCubeInfo(final String name, final String caption) {
        this.name = name;
        this.caption = caption;
    }

    public String getName() {
        return name;
    }

    public String getCaption() {
        return caption;
    }
}
