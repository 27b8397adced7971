// Stand-in for the OLAP engine's OlapMdxExecutorMonitoring: the engine is not part of this build.
package rallemex.iccube.olap.eval.evaluator.monitoring;

public class OlapMdxExecutorMonitoring {
}
