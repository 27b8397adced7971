// Stand-in for the OLAP engine's OlapDrillthroughCollection: the engine is not part of this build.
package rallemex.iccube.olap.goodies.drillthrough;

public class OlapDrillthroughCollection {
}
