// Stand-in for the OLAP engine's OlapCubeInfo: the engine is not part of this build.
package rallemex.iccube.olap.cube;

public class OlapCubeInfo {
}
