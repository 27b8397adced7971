// Stand-in for the OLAP engine's OlapScheduledTimeGenerator: the engine is not part of this build.
package rallemex.iccube.olap.executor;

/**
 * When a scheduled task runs next.
 */
public interface OlapScheduledTimeGenerator {

    /**
     * No more run.
     */
    boolean isTerminated();

    /**
     * The time (ms) of the next run after nowMS (-1 for none); runCount runs so far, startup for
     * the first one.
     */
    long generateNextTimeMS(int runCount, boolean startup, long nowMS);
}
