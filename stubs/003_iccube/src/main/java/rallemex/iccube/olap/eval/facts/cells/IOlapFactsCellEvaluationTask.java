// Stand-in for the OLAP engine's IOlapFactsCellEvaluationTask: the engine is not part of this build.
package rallemex.iccube.olap.eval.facts.cells;

/**
 * A task of the evaluation of the cells of an MDX request.
 */
@FunctionalInterface
public interface IOlapFactsCellEvaluationTask {

    void execute();
}
