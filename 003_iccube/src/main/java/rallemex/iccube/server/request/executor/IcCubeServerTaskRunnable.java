/*
 * Adapts a server task to Runnable: run executes the task, and onCancelFuture lets the enclosing
 * future pass a cancellation on to the task.
 */
package rallemex.iccube.server.request.executor;

import rallemex.iccube.server.request.task.IcCubeServerTask;

public class IcCubeServerTaskRunnable implements Runnable {

    private final IcCubeServerTask task;

    public IcCubeServerTaskRunnable(final IcCubeServerTask task) {
        this.task = task;
    }

    public IcCubeServerTask getTask() {
        return task;
    }

    public void onCancelFuture() {
        task.onCancelFuture();
    }

    @Override
    public void run() {
        task.execute();
    }

}
