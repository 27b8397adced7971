// Stand-in for the OLAP engine's OlapFactsCellEvaluationTaskFactory: the engine is not part of this build.
package rallemex.iccube.olap.eval.facts.cells;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.eval.select.context.OlapMdxStatementWithCubeSelectExecutionContext;

/**
 * Hands out the tasks of the evaluation of the cells of an MDX request (null when done).
 */
public abstract class OlapFactsCellEvaluationTaskFactory {

    private final OlapMdxStatementWithCubeSelectExecutionContext context;

    protected OlapFactsCellEvaluationTaskFactory(final OlapMdxStatementWithCubeSelectExecutionContext context) {
        this.context = context;
    }

    public OlapMdxStatementWithCubeSelectExecutionContext getContext() {
        return context;
    }

    @Nullable
    protected abstract IOlapFactsCellEvaluationTask nextTask();

    @Nullable
    public final synchronized IOlapFactsCellEvaluationTask next() {
        return nextTask();
    }
}
