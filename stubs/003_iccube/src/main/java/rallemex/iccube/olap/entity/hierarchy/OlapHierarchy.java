// Stand-in for the OLAP engine's OlapHierarchy: the engine is not part of this build.
package rallemex.iccube.olap.entity.hierarchy;

public class OlapHierarchy {
}
