// Stand-in for the OLAP engine's OlapFactMeasureGroupBaseManager: the engine is not part of this build.
package rallemex.iccube.olap.facts;

public class OlapFactMeasureGroupBaseManager {
}
