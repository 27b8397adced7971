// Stand-in for the OLAP engine's OlapLevel: the engine is not part of this build.
package rallemex.iccube.olap.entity.level;

public class OlapLevel {
}
