// Stand-in for the OLAP engine's OlapTimeDimension: the engine is not part of this build.
package rallemex.iccube.olap.entity.special.time;

public class OlapTimeDimension {
}
