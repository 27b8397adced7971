// Stand-in for the OLAP engine's OlapSetFactory: the engine is not part of this build.
package rallemex.iccube.olap.entity.set;

public class OlapSetFactory {
}
