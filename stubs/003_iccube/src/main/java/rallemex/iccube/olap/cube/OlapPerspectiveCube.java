// Stand-in for the OLAP engine's OlapPerspectiveCube: the engine is not part of this build.
package rallemex.iccube.olap.cube;

/**
 * A perspective (a view) on a cube.
 */
public abstract class OlapPerspectiveCube extends OlapCube {
}
