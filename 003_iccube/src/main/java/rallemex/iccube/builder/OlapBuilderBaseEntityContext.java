package rallemex.iccube.builder;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;

/**
 * The progress of the loading or unloading of schema entities (partitions, measure groups) for one
 * request: the task being run.
 */
public abstract class OlapBuilderBaseEntityContext {

    private final OlapEngineRequestContext requestContext;

    private final OlapBuilderContextMode mode;

    private volatile int currentTask;

    protected OlapBuilderBaseEntityContext(OlapEngineRequestContext requestContext, OlapBuilderContextMode mode) {
        this.requestContext = requestContext;
        this.mode = mode;
    }

    public OlapEngineRequestContext getRequestContext() {
        return requestContext;
    }

    public OlapBuilderContextMode getMode() {
        return mode;
    }

    public int getCurrentTask() {
        return currentTask;
    }

    public void setCurrentTask(int currentTask) {
        this.currentTask = currentTask;
    }
}
