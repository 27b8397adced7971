package rallemex.iccube.request.request;

import java.util.concurrent.CountDownLatch;

/**
 * Completes once every task generated for a request is done.
 */
public class IcCubeRequestCompletionFuture {

    private final CountDownLatch remaining;

    public IcCubeRequestCompletionFuture(int taskCount) {
        this.remaining = new CountDownLatch(taskCount);
    }

    public void onTaskDone() {
        remaining.countDown();
    }

    public boolean isDone() {
        return remaining.getCount() == 0;
    }

    /**
     * Returns early (keeping the interrupt flag) when the waiting thread is interrupted.
     */
    public void waitForAllTasksCompletion() {
        try {
            remaining.await();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
