package rallemex.iccube.common.executor;

/**
 * Future of a task run by a thread pool whose queue decides which task may start (see
 * OlapThreadPoolExecutorServiceQueue). Implemented by FutureTask subclasses: it extends Runnable
 * only, so that they keep their own Future type argument.
 */
public interface IOlapThreadPoolExecutorFutureTask extends Runnable {
}
