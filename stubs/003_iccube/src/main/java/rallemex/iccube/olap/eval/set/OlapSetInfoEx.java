// Stand-in for the OLAP engine's OlapSetInfoEx: the engine is not part of this build.
package rallemex.iccube.olap.eval.set;

public class OlapSetInfoEx {
}
