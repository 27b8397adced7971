// Stand-in for the OLAP engine's OlapCube: the engine is not part of this build.
package rallemex.iccube.olap.cube;

public class OlapCube {
}
