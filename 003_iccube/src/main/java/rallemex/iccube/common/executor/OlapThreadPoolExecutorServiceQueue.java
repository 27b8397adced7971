package rallemex.iccube.common.executor;

import java.util.AbstractQueue;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Blocking queue of a thread pool over a task queue that may hold tasks back: a worker waits until
 * the task queue hands out a task (which is then marked as started); the pool reports each
 * completed task through onAfterExecute, which may release held-back tasks.
 */
public class OlapThreadPoolExecutorServiceQueue<F extends IOlapThreadPoolExecutorFutureTask>
    extends AbstractQueue<Runnable> implements BlockingQueue<Runnable> {

    private final IOlapThreadPoolExecutorFutureTaskQueue<F> queue;

    private final ReentrantLock lock = new ReentrantLock();
    private final Condition changed = lock.newCondition();

    public OlapThreadPoolExecutorServiceQueue(IOlapThreadPoolExecutorFutureTaskQueue<F> queue) {
        this.queue = queue;
    }

    public void freezeForSchema(Logger logger, String reqUUID, String schema) {
        lock.lock();
        try {
            queue.freezeForSchema(logger, reqUUID, schema);
            changed.signalAll();
        } finally {
            lock.unlock();
        }
    }

    public void unfreezeForSchema(Logger logger, String reqUUID, String schema) {
        lock.lock();
        try {
            queue.unfreezeForSchema(logger, reqUUID, schema);
            changed.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called by the pool once a task taken from this queue has run.
     */
    public void onAfterExecute(F future) {
        lock.lock();
        try {
            queue.onTaskProcessingCompleted(future);
            changed.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean offer(Runnable runnable) {
        lock.lock();
        try {
            final boolean added = queue.offer((F) runnable);
            changed.signalAll();
            return added;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void put(Runnable runnable) {
        offer(runnable);
    }

    @Override
    public boolean offer(Runnable runnable, long timeout, TimeUnit unit) {
        return offer(runnable);
    }

    /**
     * Must hold the lock: the next task allowed to start, marked as started.
     */
    @Nullable
    private F pollUnsafe() {
        final F future = queue.poll();
        if (future != null) {
            queue.onTaskProcessingStarted(future);
        }
        return future;
    }

    @Nullable
    @Override
    public Runnable poll() {
        lock.lock();
        try {
            return pollUnsafe();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Runnable take() throws InterruptedException {
        lock.lockInterruptibly();
        try {
            F future;
            while ((future = pollUnsafe()) == null) {
                changed.await();
            }
            return future;
        } finally {
            lock.unlock();
        }
    }

    @Nullable
    @Override
    public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            F future;
            while ((future = pollUnsafe()) == null) {
                if (nanos <= 0) {
                    return null;
                }
                nanos = changed.awaitNanos(nanos);
            }
            return future;
        } finally {
            lock.unlock();
        }
    }

    @Nullable
    @Override
    public Runnable peek() {
        lock.lock();
        try {
            return queue.peek();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean remove(Object o) {
        lock.lock();
        try {
            return queue.remove(o);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        lock.lock();
        try {
            return queue.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int remainingCapacity() {
        return Integer.MAX_VALUE;
    }

    /**
     * A snapshot: the pool only reads it (e.g. on shutdown).
     */
    @Override
    public Iterator<Runnable> iterator() {
        lock.lock();
        try {
            return Arrays.asList(queue.toArray_(new Runnable[0])).iterator();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int drainTo(Collection<? super Runnable> c) {
        return drainTo(c, Integer.MAX_VALUE);
    }

    /**
     * Drains the pending tasks that the queue hands out (used by the pool's shutdownNow); the task
     * queue is read through poll(), so the tasks it holds back stay (the pool then copies them through iterator()).
     */
    @Override
    public int drainTo(Collection<? super Runnable> c, int maxElements) {
        lock.lock();
        try {
            int n = 0;
            F future;
            while (n < maxElements && (future = queue.poll()) != null) {
                c.add(future);
                n++;
            }
            return n;
        } finally {
            lock.unlock();
        }
    }
}
