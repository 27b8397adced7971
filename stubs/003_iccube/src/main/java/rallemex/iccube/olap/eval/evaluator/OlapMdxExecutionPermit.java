// Stand-in for the OLAP engine's OlapMdxExecutionPermit: the engine is not part of this build.
package rallemex.iccube.olap.eval.evaluator;

public class OlapMdxExecutionPermit {
}
