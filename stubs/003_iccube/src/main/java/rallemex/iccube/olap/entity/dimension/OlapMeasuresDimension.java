// Stand-in for the OLAP engine's OlapMeasuresDimension: the engine is not part of this build.
package rallemex.iccube.olap.entity.dimension;

public class OlapMeasuresDimension {
}
