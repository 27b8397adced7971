// Stand-in for the OLAP engine's IOlapFactsCellEvaluationTask: the engine is not part of this build.
package rallemex.iccube.olap.eval.facts.cells;

public interface IOlapFactsCellEvaluationTask {
}
