// Stand-in for the OLAP engine's OlapMemberFilterHelper: the engine is not part of this build.
package rallemex.iccube.olap.eval.filter.dimension;

public class OlapMemberFilterHelper {
}
