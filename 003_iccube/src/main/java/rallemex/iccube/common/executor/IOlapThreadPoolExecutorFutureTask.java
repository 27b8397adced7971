package rallemex.iccube.common.executor;

import java.util.concurrent.RunnableFuture;

/**
 * Future of a task run by a thread pool whose queue decides which task may start (see
 * OlapThreadPoolExecutorServiceQueue).
 */
public interface IOlapThreadPoolExecutorFutureTask extends RunnableFuture {
}
