// Stand-in for the OLAP engine's OlapFactsCellEvaluationTaskFactory: the engine is not part of this build.
package rallemex.iccube.olap.eval.facts.cells;

public class OlapFactsCellEvaluationTaskFactory {
}
