// Stand-in for the OLAP engine's OlapMdxExecutionPermit: the engine is not part of this build.
package rallemex.iccube.olap.eval.evaluator;

/**
 * The right to run an MDX request (the number running at the same time is bounded); a cancelled
 * permit was not granted (the request was cancelled while waiting).
 */
public final class OlapMdxExecutionPermit {

    private final boolean cancelled;

    OlapMdxExecutionPermit(final boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
