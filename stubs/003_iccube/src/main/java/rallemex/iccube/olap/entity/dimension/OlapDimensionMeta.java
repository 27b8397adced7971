// Stand-in for the OLAP engine's OlapDimensionMeta: the engine is not part of this build.
package rallemex.iccube.olap.entity.dimension;

public class OlapDimensionMeta {
}
