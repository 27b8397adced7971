// Stand-in for the OLAP engine's OlapMemberFilter: the engine is not part of this build.
package rallemex.iccube.olap.eval.filter.dimension;

public class OlapMemberFilter {
}
