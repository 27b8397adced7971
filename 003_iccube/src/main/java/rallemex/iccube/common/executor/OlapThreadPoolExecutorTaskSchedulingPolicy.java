package rallemex.iccube.common.executor;

/**
 * Order in which the queued tasks of a thread pool are taken: as submitted (PRE_ORDER) or the
 * latest first (POST_ORDER), i.e. depth-first when tasks submit sub-tasks.
 */
public enum OlapThreadPoolExecutorTaskSchedulingPolicy {

    PRE_ORDER,
    POST_ORDER,
}
