// Stand-in for the OLAP engine's OlapMdxExecutors: the engine is not part of this build.
package rallemex.iccube.olap.eval.evaluator;

public class OlapMdxExecutors {
}
