/*
 * Schedules server task futures under per-schema reader/writer rules, keeping a FIFO list for each
 * schema, one for all-schema tasks and one for tasks that take no lock. offer files a task by its
 * access mode and schema; peek and poll look only at the head of each list, drop heads that would
 * clash with running tasks, and return the head with the earliest request start date. The executor
 * must call onTaskProcessingStarted and onTaskProcessingCompleted around each run, since those
 * calls keep the running counts that peek relies on. freezeForSchema parks a schema's queued
 * tasks, and all queued all-schema tasks, in separate lists that peek never reads, until
 * unfreezeForSchema with the same request id moves them back.
 */
package rallemex.iccube.server.request.executor;

import rallemex.iccube.common.executor.IOlapThreadPoolExecutorFutureTaskQueue;
import rallemex.iccube.server.request.task.IcCubeServerTask;

import java.lang.reflect.Array;
import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class IcCubeServerTaskPriorityQueue extends AbstractQueue<IcCubeServerTaskRunnableFuture>
		implements IOlapThreadPoolExecutorFutureTaskQueue<IcCubeServerTaskRunnableFuture>
{
	/**
	 * One FIFO list of queued futures plus counts of its running tasks; the type parameter lets
	 * drainToForFreeze move tasks only into the same kind of list.
	 */
	static abstract class TaskInfo<T extends TaskInfo>
	{
		/**
		 * Non-null only for parking lists built by a freeze; its value is the request id that
		 * unfreezeForSchema must match.
		 */
		@Nullable
		final String freezingReqUUID;

		/**
		 * Queued futures, not yet handed out; poll takes from the head and offer or a drain
		 * appends at the tail.
		 */
		final LinkedList<IcCubeServerTaskRunnableFuture>  tasks = new LinkedList<IcCubeServerTaskRunnableFuture>();

		/**
		 * The three running counts rise in onSchemaTaskProcessingStarted and fall in
		 * onSchemaTaskProcessingCompleted; each subclass touches only its own counts (read/write,
		 * or no-lock).
		 */
		int runningReadCount;

		int runningWriteCount;

		int runningNoLockCount;

		TaskInfo(@Nullable String freezingReqUUID)
		{
			this.freezingReqUUID = freezingReqUUID;
		}

		/**
		 * Also zeroes the running counts, so after the queue's clear() any running task is no
		 * longer counted.
		 */
		void clear()
		{
			tasks.clear();
			runningReadCount = 0;
			runningWriteCount = 0;
			runningNoLockCount = 0;
		}

		/**
		 * True when nothing is queued or running; cleanup uses this to drop a schema entry, and
		 * the "<= 0" checks also treat a negative count as done.
		 */
		boolean isDone()
		{
			return tasks.isEmpty() && runningReadCount <= 0 && runningWriteCount <= 0 && runningNoLockCount <= 0;
		}

		boolean isEmpty()
		{
			return tasks.isEmpty();
		}

		int size()
		{
			return tasks.size();
		}

		boolean isFrozen()
		{
			return freezingReqUUID != null;
		}

		/**
		 * Moves every queued task, oldest first, to the tail of the destination, after whatever it
		 * already holds; running counts stay with this object.
		 */
		void drainToForFreeze(Logger logger, T to)
		{
			if (tasks.isEmpty())
				return;
			int count = 0;
			while (!tasks.isEmpty())
			{
				to.addLast(tasks.pollFirst());
				count++;
			}
			// The source's frozen flag gives the direction: a live source is being parked, a
			// frozen source is being released.
			if (logger.isDebugEnabled())
			{
				if (!isFrozen())
					logger.debug("[tasks] parked [" + count + "] active tasks for [" + getSchemaForFreeze() + "]");
				else
					logger.debug("[tasks] un-parked [" + count + "] active tasks for [" + getSchemaForFreeze() + "]");
			}
		}

		abstract String getSchemaForFreeze();

		@Nullable
		IcCubeServerTaskRunnableFuture peek()
		{
			return tasks.peek();
		}

		@Nullable
		IcCubeServerTaskRunnableFuture poll()
		{
			return tasks.poll();
		}

		void addLast(IcCubeServerTaskRunnableFuture task)
		{
			tasks.addLast(task);
		}

		boolean remove(Object o)
		{
			return tasks.remove(o);
		}

		abstract void onSchemaTaskProcessingStarted(IcCubeServerTaskRunnableFuture task);

		abstract void onSchemaTaskProcessingCompleted(IcCubeServerTaskRunnableFuture task);
	}

	/**
	 * List and counts for one named schema; started and completed tasks must carry that same
	 * schema or a RuntimeException is thrown.
	 */
	static class SingleSchemaTaskInfo extends TaskInfo<SingleSchemaTaskInfo>
	{
		final String schema;

		SingleSchemaTaskInfo(@Nullable String freezingReqUUID, String schema)
		{
			super(freezingReqUUID);
			this.schema = schema;
		}

		@Override
		String getSchemaForFreeze()
		{
			return schema;
		}

		@Override
		void onSchemaTaskProcessingStarted(final IcCubeServerTaskRunnableFuture task)
		{
			final IcCubeServerTask icCubeTask = task.getTask();
			final Logger logger = icCubeTask.getLoggers().schemaLock();
			String icCubeTaskSchema = icCubeTask.getSchema();
			// A task whose schema is null also fails this check, because equals on the stored
			// schema returns false.
			if (!schema.equals(icCubeTaskSchema))
				throw new RuntimeException("internal error: schema [" + schema + "] task queue inconsistent usage (received task for schema [" + icCubeTaskSchema + "])");
			if (icCubeTask.isSchemaWriteAccess())
			{
				if (logger.isDebugEnabled())
					logger.debug("[tasks] schema [" + schema + "] acquire WRITE-LOCK [running-write-count:" + runningWriteCount + "]");
				runningWriteCount++;
			}
			else
			{
				if (logger.isDebugEnabled())
					logger.debug("[tasks] schema [" + schema + "] acquire READ-LOCK [running-read-count:" + runningReadCount + "]");
				runningReadCount++;
			}
		}

		@Override
		void onSchemaTaskProcessingCompleted(final IcCubeServerTaskRunnableFuture task)
		{
			final IcCubeServerTask icCubeTask = task.getTask();
			final Logger logger = icCubeTask.getLoggers().schemaLock();
			String icCubeTaskSchema = icCubeTask.getSchema();
			if (!schema.equals(icCubeTaskSchema))
				throw new RuntimeException("internal error: schema [" + schema + "] task queue inconsistent usage (received task for schema [" + icCubeTaskSchema + "])");
			if (icCubeTask.isSchemaWriteAccess())
			{
				if (logger.isDebugEnabled())
					logger.debug("[tasks] schema [" + schema + "] release WRITE-LOCK [running-write-count:" + runningWriteCount + "]");
				runningWriteCount--;
			}
			else
			{
				if (logger.isDebugEnabled())
					logger.debug("[tasks] schema [" + schema + "] release READ-LOCK [running-read-count:" + runningReadCount + "]");
				runningReadCount--;
			}
		}
	}

	/**
	 * List and counts shared by tasks that span all schemas; its running counts block or limit
	 * every single-schema list in peek.
	 */
	static class AllSchemaTaskInfo extends TaskInfo<AllSchemaTaskInfo>
	{
		AllSchemaTaskInfo(@Nullable String freezingReqUUID)
		{
			super(freezingReqUUID);
		}

		@Override
		String getSchemaForFreeze()
		{
			return "all-schemas";
		}

		@Override
		void onSchemaTaskProcessingStarted(final IcCubeServerTaskRunnableFuture task)
		{
			final IcCubeServerTask icCubeTask = task.getTask();
			final Logger logger = icCubeTask.getLoggers().schemaLock();
			// Only tasks marked all-schema may be counted here; a single-schema task reaching this
			// list is an inconsistency.
			if (!icCubeTask.isAllSchema())
				throw new RuntimeException("internal error: all-schema task queue inconsistent usage (received a schema task [" + icCubeTask.getSchema() + "])");
			if (icCubeTask.isSchemaWriteAccess())
			{
				if (logger.isDebugEnabled())
					logger.debug("[tasks] [all-schemas] acquire WRITE-LOCK [running-write-count:" + runningWriteCount + "]");
				runningWriteCount++;
			}
			else
			{
				if (logger.isDebugEnabled())
					logger.debug("[tasks] [all-schemas] acquire READ-LOCK [running-read-count:" + runningReadCount + "]");
				runningReadCount++;
			}
		}

		@Override
		void onSchemaTaskProcessingCompleted(final IcCubeServerTaskRunnableFuture task)
		{
			final IcCubeServerTask icCubeTask = task.getTask();
			final Logger logger = icCubeTask.getLoggers().schemaLock();
			if (!icCubeTask.isAllSchema())
				throw new RuntimeException("internal error: all-schema task queue inconsistent usage (received a schema task [" + icCubeTask.getSchema() + "])");
			if (icCubeTask.isSchemaWriteAccess())
			{
				if (logger.isDebugEnabled())
					logger.debug("[tasks] [all-schemas] release WRITE-LOCK [running-write-count:" + runningWriteCount + "]");
				runningWriteCount--;
			}
			else
			{
				if (logger.isDebugEnabled())
					logger.debug("[tasks] [all-schemas] release READ-LOCK [running-read-count:" + runningReadCount + "]");
				runningReadCount--;
			}
		}
	}

	/**
	 * List for tasks with no schema access; it is never frozen and its only count never blocks any
	 * candidate.
	 */
	static class NoLockSchemaTaskInfo extends TaskInfo<NoLockSchemaTaskInfo>
	{
		NoLockSchemaTaskInfo()
		{
			super(null);
		}

		@Override
		String getSchemaForFreeze()
		{
			return "no-lock";
		}

		@Override
		void onSchemaTaskProcessingStarted(final IcCubeServerTaskRunnableFuture task)
		{
			final IcCubeServerTask icCubeTask = task.getTask();
			final Logger logger = icCubeTask.getLoggers().schemaLock();
			if (logger.isDebugEnabled())
			{
				String info = icCubeTask.isAllSchema() ? "all-schemas" : ( "schema:"+icCubeTask.getSchema() );
				logger.debug("[tasks] [" + info + "] acquire NO-LOCK [running-no-lock-count:" + runningNoLockCount + "]");
			}
			runningNoLockCount++;
		}

		@Override
		void onSchemaTaskProcessingCompleted(final IcCubeServerTaskRunnableFuture task)
		{
			final IcCubeServerTask icCubeTask = task.getTask();
			final Logger logger = icCubeTask.getLoggers().schemaLock();
			if (logger.isDebugEnabled())
			{
				String info = icCubeTask.isAllSchema() ? "all-schemas" : ( "schema:"+icCubeTask.getSchema() );
				logger.debug("[tasks] [" + info + "] release NO-LOCK [running-no-lock-count:" + runningNoLockCount + "]");
			}
			runningNoLockCount--;
		}
	}

	/**
	 * Live schema entries, created on offer or start and removed by cleanup once a schema has
	 * nothing queued or running.
	 */
	private final Map<String, SingleSchemaTaskInfo> singleSchemaTaskInfo = new HashMap<String, SingleSchemaTaskInfo>();

	/**
	 * Parking lists keyed by schema, present only between freezeForSchema and a matching
	 * unfreezeForSchema.
	 */
	private final Map<String, SingleSchemaTaskInfo> singleSchemaTaskInfoFrozen = new HashMap<String, SingleSchemaTaskInfo>();

	private final AllSchemaTaskInfo allSchemaTaskInfo = new AllSchemaTaskInfo(null);

	/**
	 * Built with a fixed non-null id only so isFrozen() reports true; nothing in this class
	 * compares that id.
	 */
	private final AllSchemaTaskInfo allSchemaTaskInfoFrozen = new AllSchemaTaskInfo("fake-all-schemas-request-uuid");

	private final NoLockSchemaTaskInfo noLockSchemaTaskInfo = new NoLockSchemaTaskInfo();

	/**
	 * Checks that the task may start given the current running counts, then counts it as running.
	 * A single-schema writer needs no reader or writer on its schema and none on the all-schema
	 * list; an all-schema writer needs nothing running anywhere; readers need no writer on their
	 * schema or the all-schema list, or on any list for an all-schema reader; no-lock tasks skip
	 * every check.
	 */
	public void onTaskProcessingStarted(final IcCubeServerTaskRunnableFuture future)
	{
		final IcCubeServerTask task = future.getTask();
		if (task.isSchemaWriteAccess())
		{
			if (!task.isAllSchema())
			{
				assertNoRunningForSingleSchemaTask(task.getSchema());
				assertNoRunningForAllSchemaTask();
			}
			else
			{
				assertNoRunning();
			}
		}
		else if (task.isSchemaReadAccess())
		{
			if (!task.isAllSchema())
			{
				assertNoRunningWriteForSingleSchemaTask(task.getSchema());
				assertNoRunningWriteForAllSchemaTask();
			}
			else
			{
				assertNoRunningWrite();
			}
		}
		else if (!task.isSchemaNoneAccess())
			throw new RuntimeException("internal error: schema task queue inconsistency (unexpected started task access mode)");
		task.markAsBusy();
		// false skips the frozen-list lookup, so the count always lands on a live entry, which is
		// created if the schema has none.
		TaskInfo taskInfo = getOrCreateTaskInfo(false, future);
		taskInfo.onSchemaTaskProcessingStarted(future);
	}

	/**
	 * Verifies and undoes the counting done at start, then drops the schema entry if it has become
	 * empty and idle.
	 */
	public void onTaskProcessingCompleted(final IcCubeServerTaskRunnableFuture future)
	{
		final IcCubeServerTask task = future.getTask();
		// The checks run before the decrement, so the completing task is still counted: a
		// finishing writer must be the only writer, with no readers beside it.
		if (task.isSchemaWriteAccess())
		{
			if (!task.isAllSchema())
			{
				assertOneRunningWriteForSingleSchemaTask(task.getSchema());
				assertNoRunningReadForSingleSchemaTask(task.getSchema());
				assertNoRunningForAllSchemaTask();
			}
			else
			{
				assertOneRunningWriteForAllSchemaTask();
				assertNoRunningWriteForSingleTasks();
				assertNoRunningRead();
			}
		}
		else if (task.isSchemaReadAccess())
		{
			if (!task.isAllSchema())
			{
				assertOneAtLeastRunningReadForSingleSchemaTask(task.getSchema());
				assertNoRunningWriteForSingleSchemaTask(task.getSchema());
				assertNoRunningWriteForAllSchemaTask();
			}
			else
			{
				assertOneAtLeastRunningReadForAllSchemaTask();
				assertNoRunningWrite();
			}
		}
		else if (!task.isSchemaNoneAccess())
			throw new RuntimeException("internal error: schema task queue inconsistency (unexpected completed task access mode)");
		// Runs only after the decrement, so a schema whose last running task just ended, with
		// nothing queued, is removed here.
		TaskInfo taskInfo = getOrCreateTaskInfo(false, future);
		taskInfo.onSchemaTaskProcessingCompleted(future);
		if (taskInfo instanceof SingleSchemaTaskInfo)
		{
			cleanup((SingleSchemaTaskInfo)taskInfo);
		}
	}

	/**
	 * Guards the per-schema asserts against a null schema key before any map lookup.
	 */
	private void assertSchema(String schema)
	{
		if (schema == null)
			throw new RuntimeException("internal error: schema task queue inconsistency (missing schema)");
	}

	/**
	 * Checks all-schema and every live schema entry for both readers and writers; used for an
	 * all-schema writer.
	 */
	private void assertNoRunning()
	{
		assertNoRunningRead();
		assertNoRunningWrite();
	}

	private void assertNoRunningRead()
	{
		assertNoRunningReadForAllSchemaTask();
		assertNoRunningReadForSingleTasks();
	}

	private void assertNoRunningReadForSingleTasks()
	{
		for (String schema : singleSchemaTaskInfo.keySet())
		{
			assertNoRunningReadForSingleSchemaTask(schema);
		}
	}

	private void assertNoRunningWrite()
	{
		assertNoRunningWriteForAllSchemaTask();
		assertNoRunningWriteForSingleTasks();
	}

	private void assertNoRunningWriteForSingleTasks()
	{
		for (String schema : singleSchemaTaskInfo.keySet())
		{
			assertNoRunningWriteForSingleSchemaTask(schema);
		}
	}

	private void assertNoRunningForSingleSchemaTask(String schema)
	{
		assertNoRunningReadForSingleSchemaTask(schema);
		assertNoRunningWriteForSingleSchemaTask(schema);
	}

	/**
	 * A schema with no entry counts as having zero running readers, so this passes.
	 */
	private void assertNoRunningReadForSingleSchemaTask(String schema)
	{
		assertSchema(schema);
		SingleSchemaTaskInfo info = singleSchemaTaskInfo.get(schema);
		if (info != null)
		{
			if (info.runningReadCount != 0)
				throw new RuntimeException("internal error: schema task queue inconsistency (running read task for schema [" + schema + "])");
		}
	}

	/**
	 * A schema with no entry fails here, since a completing reader must already have been counted.
	 */
	private void assertOneAtLeastRunningReadForSingleSchemaTask(String schema)
	{
		assertSchema(schema);
		SingleSchemaTaskInfo info = singleSchemaTaskInfo.get(schema);
		if (info != null && info.runningReadCount >= 1)
		{
			return;
		}
		throw new RuntimeException("internal error: schema task queue inconsistency (no running read task for schema [" + schema + "])");
	}

	private void assertNoRunningWriteForSingleSchemaTask(String schema)
	{
		assertSchema(schema);
		SingleSchemaTaskInfo info = singleSchemaTaskInfo.get(schema);
		if (info != null)
		{
			if (info.runningWriteCount != 0)
				throw new RuntimeException("internal error: schema task queue inconsistency (running write task for schema [" + schema + "])");
		}
	}

	/**
	 * Exactly one writer is expected; the start checks never let a second writer in beside the
	 * first.
	 */
	private void assertOneRunningWriteForSingleSchemaTask(String schema)
	{
		assertSchema(schema);
		SingleSchemaTaskInfo info = singleSchemaTaskInfo.get(schema);
		if (info == null)
		{
			throw new RuntimeException("internal error: schema task queue inconsistency ( [0] running write task for schema [" + schema + "])");
		}
		if (info.runningWriteCount != 1)
		{
			throw new RuntimeException("internal error: schema task queue inconsistency ( [" + info.runningWriteCount + "] running write task for schema [" + schema + "])");
		}
	}

	/**
	 * Only the live all-schema counts are read; the parking list has no running tasks.
	 */
	private void assertNoRunningForAllSchemaTask()
	{
		assertNoRunningReadForAllSchemaTask();
		assertNoRunningWriteForAllSchemaTask();
	}

	private void assertNoRunningReadForAllSchemaTask()
	{
		if (allSchemaTaskInfo.runningReadCount != 0)
			throw new RuntimeException("internal error: schema task queue inconsistency (running read task for all-schema)");
	}

	private void assertOneAtLeastRunningReadForAllSchemaTask()
	{
		if (allSchemaTaskInfo.runningReadCount <= 0)
			throw new RuntimeException("internal error: schema task queue inconsistency (no running read task for all-schema)");
	}

	private void assertNoRunningWriteForAllSchemaTask()
	{
		if (allSchemaTaskInfo.runningWriteCount != 0)
			throw new RuntimeException("internal error: schema task queue inconsistency (running write task for all-schema)");
	}

	private void assertOneRunningWriteForAllSchemaTask()
	{
		if (allSchemaTaskInfo.runningWriteCount != 1)
			throw new RuntimeException("internal error: schema task queue inconsistency ( [" + allSchemaTaskInfo.runningWriteCount + "] write task for all-schema)");
	}

	/**
	 * Drops queued and parked tasks and every running count, leaving an empty, unfrozen queue.
	 */
	public void clear()
	{
		singleSchemaTaskInfo.clear();
		singleSchemaTaskInfoFrozen.clear();
		allSchemaTaskInfo.clear();
		allSchemaTaskInfoFrozen.clear();
		noLockSchemaTaskInfo.clear();
	}

	/**
	 * Counts queued tasks in the live lists only; parked and running tasks are not included.
	 */
	public int size()
	{
		int size = 0;
		for (TaskInfo taskInfo: singleSchemaTaskInfo.values())
		{
			size += taskInfo.size();
		}
		size += allSchemaTaskInfo.size();
		size += noLockSchemaTaskInfo.size();
		return size;
	}

	/**
	 * Number of live schema entries, which includes schemas that have only running tasks.
	 */
	public int __getSynchronizedSchemaCount()
	{
		return singleSchemaTaskInfo.size();
	}

	/**
	 * Creates a parking list tagged with reqUUID and moves the schema's queued tasks into it, then
	 * parks all queued all-schema tasks as well; running tasks keep going.
	 */
	public void freezeForSchema(Logger logger, String reqUUID, String schema)
	{
		if (logger.isDebugEnabled())
			logger.debug("[tasks] freeze queue for [" + schema + "]");
		// A second freeze of the same schema before its unfreeze throws.
		SingleSchemaTaskInfo schemaTasksFrozen = singleSchemaTaskInfoFrozen.get(schema);
		if (schemaTasksFrozen != null)
			throw new RuntimeException("internal error: duplicated freeze for schema [" + schema + "]");
		schemaTasksFrozen = new SingleSchemaTaskInfo(reqUUID, schema);
		singleSchemaTaskInfoFrozen.put(schema, schemaTasksFrozen);
		final SingleSchemaTaskInfo schemaTasks = singleSchemaTaskInfo.get(schema);
		if (schemaTasks != null)
		{
			schemaTasks.drainToForFreeze(logger, schemaTasksFrozen);
		}
		allSchemaTaskInfo.drainToForFreeze(logger, allSchemaTaskInfoFrozen);
	}

	/**
	 * Moves parked tasks back to the tail of the live lists once the request id matches; an
	 * unknown schema is a no-op. reqUUID must be non-null, as equals is called on it.
	 */
	public void unfreezeForSchema(Logger logger, String reqUUID, String schema)
	{
		if (logger.isDebugEnabled())
			logger.debug("[tasks] unfreeze queue for schema [" + schema + "]");
		// The frozen entry is removed only after the UUID check, so on a UUID mismatch it stays
		// frozen together with its parked tasks.
		SingleSchemaTaskInfo schemaTasksFrozen = singleSchemaTaskInfoFrozen.get(schema);
		if (schemaTasksFrozen == null)
		{
			logger.debug("[tasks] unfreeze queue for schema [" + schema + "] : nop (unfrozen)");
			return;
		}
		if (!reqUUID.equals(schemaTasksFrozen.freezingReqUUID))
		{
			logger.debug("[tasks] unfreeze queue for schema [" + schema + "] : nop (request-uuid-mismatch)");
			return;
		}
		singleSchemaTaskInfoFrozen.remove(schema);
		SingleSchemaTaskInfo schemaTasks = singleSchemaTaskInfo.get(schema);
		// The live entry may have been removed by cleanup while frozen, so it is recreated to take
		// the parked tasks.
		if (schemaTasks == null)
		{
			schemaTasks = new SingleSchemaTaskInfo(null, schema);
			singleSchemaTaskInfo.put(schema, schemaTasks);
		}
		schemaTasksFrozen.drainToForFreeze(logger, schemaTasks);
		// Every parked all-schema task is released together, whichever schema was frozen.
		allSchemaTaskInfoFrozen.drainToForFreeze(logger, allSchemaTaskInfo);
	}

	/**
	 * Always accepts; the task goes to the tail of the list chosen by getOrCreateTaskInfo, which
	 * may be a parking list.
	 */
	public boolean offer(final IcCubeServerTaskRunnableFuture e)
	{
		TaskInfo taskInfo = getOrCreateTaskInfo(true, e);
		taskInfo.addLast(e);
		final IcCubeServerTask icCubeTask = e.getTask();
		final Logger logger = icCubeTask.getLoggers().schemaLock();
		if (taskInfo.isFrozen() && logger.isDebugEnabled())
		{
			logger.debug("[tasks] offered task frozen for schema [" + taskInfo.getSchemaForFreeze() + "]");
		}
		return true;
	}

	/**
	 * Searches all-schema, then no-lock, then the live schema lists, stopping at the first match;
	 * parked tasks are not searched, so removing one returns false.
	 */
	public boolean remove(Object o)
	{
		if (allSchemaTaskInfo.remove(o))
			return true;
		if (noLockSchemaTaskInfo.remove(o))
			return true;
		SingleSchemaTaskInfo removed = null;
		for (SingleSchemaTaskInfo taskInfo : singleSchemaTaskInfo.values())
		{
			if (taskInfo.remove(o))
			{
				removed = taskInfo;
				break;
			}
		}
		if (removed != null)
			cleanup(removed);
		return removed != null;
	}

	/**
	 * Builds one candidate per live schema (null when blocked), plus the all-schema and no-lock
	 * heads, then picks the earliest. Example: schema A head starting at 5, all-schema head at 3
	 * but blocked by a running writer on A, no-lock head at 7; the candidates are A(5) and
	 * no-lock(7), so A's head is returned.
	 */
	@Nullable
	public IcCubeServerTaskRunnableFuture peek()
	{
		IcCubeServerTaskRunnableFuture[] schemaCandidates = new IcCubeServerTaskRunnableFuture[singleSchemaTaskInfo.size()];
		{
			int idx = 0;
			for (String schema : singleSchemaTaskInfo.keySet())
			{
				schemaCandidates[idx++] = pollSchemaCandidate(schema);
			}
		}
		IcCubeServerTaskRunnableFuture allSchemaCandidate = pollAllSchemaCandidate();
		IcCubeServerTaskRunnableFuture noLockSchemaCandidate = pollNoLockSchemaCandidate();
		List<IcCubeServerTaskRunnableFuture> mergedCandidates = mergeCandidates(schemaCandidates, allSchemaCandidate, noLockSchemaCandidate);
		// Null means every list is empty or its head is blocked by running tasks.
		if (mergedCandidates == null || mergedCandidates.size() == 0)
			return null;
		IcCubeServerTaskRunnableFuture candidate = getEarliest(mergedCandidates);
		return candidate;
	}

	/**
	 * Removes the head chosen by peek from its own live list, then drops that schema entry if it
	 * is now idle.
	 */
	@Nullable
	public IcCubeServerTaskRunnableFuture poll()
	{
		IcCubeServerTaskRunnableFuture task = peek();
		if (task == null)
			return null;
		TaskInfo tasks = getExistingTaskInfo(task);
		IcCubeServerTaskRunnableFuture pTask = tasks.poll();
		// The list's head must be the same object peek chose; a mismatch means the list changed
		// between the two calls.
		if (pTask != task)
			throw new RuntimeException("internal error: schema task queue inconsistent usage (poll vs. peek)");
		if (tasks instanceof SingleSchemaTaskInfo)
			cleanup((SingleSchemaTaskInfo)tasks);
		return task;
	}

	/**
	 * Returns this schema's head without removing it, or null when a writer runs on the schema or
	 * all-schema list, or when readers run there and the head is a writer. A read behind a blocked
	 * writer waits too, since only the head is looked at.
	 */
	@Nullable
	private IcCubeServerTaskRunnableFuture pollSchemaCandidate(String schema)
	{
		TaskInfo tasks = singleSchemaTaskInfo.get(schema);
		if (tasks == null || tasks.isEmpty())
			return null;
		IcCubeServerTaskRunnableFuture candidate = tasks.peek();
		if (candidate == null)
			return null;
		if (tasks.runningWriteCount > 0 || allSchemaTaskInfo.runningWriteCount > 0)
			return null;
		if (tasks.runningReadCount > 0 || allSchemaTaskInfo.runningReadCount > 0)
		{
			IcCubeServerTask task = candidate.getTask();
			if (task.isSchemaWriteAccess()) // otherwise, can add a read task if there is at least one read running
				return null;
		}
		return candidate;
	}

	/**
	 * Same rule as for a single schema, but running tasks on any schema count against the
	 * all-schema head.
	 */
	@Nullable
	private IcCubeServerTaskRunnableFuture pollAllSchemaCandidate()
	{
		IcCubeServerTaskRunnableFuture candidate = allSchemaTaskInfo.peek();
		if (candidate == null)
			return null;
		if (allSchemaTaskInfo.runningWriteCount > 0 || isAnySingleSchemaTaskWrite())
			return null;
		if (allSchemaTaskInfo.runningReadCount > 0 || isAnySingleSchemaTaskRead())
		{
			IcCubeServerTask task = candidate.getTask();
			if (task.isSchemaWriteAccess()) // otherwise, can add a read task if there is at least one read running
				return null;
		}
		return candidate;
	}

	private boolean isAnySingleSchemaTaskWrite()
	{
		for (SingleSchemaTaskInfo taskInfo : singleSchemaTaskInfo.values())
		{
			if (taskInfo.runningWriteCount > 0)
				return true;
		}
		return false;
	}

	private boolean isAnySingleSchemaTaskRead()
	{
		for (SingleSchemaTaskInfo taskInfo : singleSchemaTaskInfo.values())
		{
			if (taskInfo.runningReadCount > 0)
				return true;
		}
		return false;
	}

	/**
	 * True while at least one schema is frozen; offer then sends every all-schema task to the
	 * parking list.
	 */
	private boolean isAnySingleSchemaFrozen()
	{
		return !singleSchemaTaskInfoFrozen.isEmpty();
	}

	/**
	 * The no-lock head is never blocked by running tasks.
	 */
	@Nullable
	private IcCubeServerTaskRunnableFuture pollNoLockSchemaCandidate()
	{
		IcCubeServerTaskRunnableFuture candidate = noLockSchemaTaskInfo.peek();
		if (candidate == null)
			return null;
		return candidate;
	}

	/**
	 * Always throws, so any inherited collection method that walks the iterator throws too.
	 */
	public Iterator<IcCubeServerTaskRunnableFuture> iterator()
	{
		throw new RuntimeException("internal error: schema task queue inconsistent usage (iterator)");
	}

	/**
	 * Removes a schema entry once isDone holds; the entry in the map must be this very object,
	 * otherwise it throws.
	 */
	private void cleanup(SingleSchemaTaskInfo info)
	{
		if (info.isDone())
		{
			if (singleSchemaTaskInfo.remove(info.schema) != info)
				throw new RuntimeException("internal error: schema task queue inconsistent usage (missing info)");
		}
	}

	/**
	 * Always throws; toArray_ gives the copying behaviour instead.
	 */
	public <T> T[] toArray(T[] array)
	{
		throw new RuntimeException("internal error: schema task queue inconsistent usage (toArray)");
	}

	/**
	 * Copies the live queued tasks, schema lists first, then all-schema, then no-lock, the same
	 * set size() counts. A short array is replaced, e.g. size 3 with a length-1 array gives a new
	 * length-3 array; slots past size in a longer array are left as they were.
	 */
	public <T> T[] toArray_(T[] array)
	{
		int size = size();
		if (array.length < size)
		{
			array = (T[]) Array.newInstance(array.getClass().getComponentType(), size);
		}
		int pos = 0;
		for (TaskInfo<?> taskInfo : singleSchemaTaskInfo.values())
		{
			LinkedList<IcCubeServerTaskRunnableFuture> tasks = taskInfo.tasks;
			for (IcCubeServerTaskRunnableFuture task : tasks)
				array[pos++] = (T)task;
		}
		for (IcCubeServerTaskRunnableFuture task : allSchemaTaskInfo.tasks)
			array[pos++] = (T)task;
		for (IcCubeServerTaskRunnableFuture task : noLockSchemaTaskInfo.tasks)
			array[pos++] = (T)task;
		return array;
	}

	/**
	 * Chooses the list for a task: no-lock access first, even for an all-schema task, then
	 * all-schema, then the task's schema. With onOffer true, parked lists can be chosen; with
	 * false, only live entries are returned, created when absent.
	 */
	private TaskInfo getOrCreateTaskInfo(final boolean onOffer, final IcCubeServerTaskRunnableFuture future)
	{
		final IcCubeServerTask task = future.getTask();
		if (task.isSchemaNoneAccess())
		{
			return noLockSchemaTaskInfo;
		}
		if (task.isAllSchema())
		{
			// While any schema is frozen, new all-schema tasks are parked, since they would touch
			// the frozen schema.
			if (onOffer && isAnySingleSchemaFrozen())
				return allSchemaTaskInfoFrozen;
			return allSchemaTaskInfo;
		}
		final String schema = getExistingSchema(future);
		// For a frozen schema, tasks from other requests are parked, while the freezing request's
		// own tasks go to the live list so they can still run. getRequestClientUUID() must be
		// non-null here.
		if (onOffer)
		{
			SingleSchemaTaskInfo taskInfoFrozen = singleSchemaTaskInfoFrozen.get(schema);
			if (taskInfoFrozen != null)
			{
				String reqUUID = task.getRequestClientUUID();
				if (!reqUUID.equals(taskInfoFrozen.freezingReqUUID))
					return taskInfoFrozen;
				else
				{
					final Logger logger = task.getLoggers().schemaLock();
					if (logger.isDebugEnabled())
						logger.debug("[tasks] offered task [w:" + task.isSchemaWriteAccess() + "][r:" + task.isSchemaReadAccess() + "][n:" + task.isSchemaNoneAccess() + "] for frozen schema [" + schema + "]");
				}
			}
		}
		SingleSchemaTaskInfo taskInfo = singleSchemaTaskInfo.get(schema);
		if (taskInfo == null)
		{
			taskInfo = new SingleSchemaTaskInfo(null, schema);
			singleSchemaTaskInfo.put(schema, taskInfo);
		}
		return taskInfo;
	}

	/**
	 * Like getOrCreateTaskInfo with onOffer false but never creates; used by poll, where peek has
	 * just found the entry.
	 */
	private TaskInfo getExistingTaskInfo(IcCubeServerTaskRunnableFuture future)
	{
		final IcCubeServerTask task = future.getTask();
		if (task.isSchemaNoneAccess())
		{
			return noLockSchemaTaskInfo;
		}
		if (task.isAllSchema())
		{
			return allSchemaTaskInfo;
		}
		final String schema = getExistingSchema(future);
		TaskInfo taskInfo = singleSchemaTaskInfo.get(schema);
		if (taskInfo == null)
		{
			throw new RuntimeException("internal error: schema task queue inconsistent usage (missing task info)");
		}
		return taskInfo;
	}

	/**
	 * Throws instead of returning null, so a single-schema task without a schema fails before any
	 * map lookup.
	 */
	private String getExistingSchema(IcCubeServerTaskRunnableFuture e)
	{
		final IcCubeServerTask task = e.getTask();
		String schema = task.getSchema();
		if (schema == null)
			throw new RuntimeException("internal error: schema task queue inconsistent usage (missing schema)");
		return schema;
	}

	/**
	 * Drops null candidates and returns null, not an empty list, when none remain.
	 */
	@Nullable
	private List<IcCubeServerTaskRunnableFuture> mergeCandidates(IcCubeServerTaskRunnableFuture[] candidates, @Nullable IcCubeServerTaskRunnableFuture extraCandidate1, @Nullable IcCubeServerTaskRunnableFuture extraCandidate2) {
		List<IcCubeServerTaskRunnableFuture> merged = null;
		if (candidates != null)
		{
			for (int cc=0; cc<candidates.length; cc++)
				merged = addCandidateToMergedList(merged, candidates[cc]);
		}
		merged = addCandidateToMergedList(merged, extraCandidate1);
		merged = addCandidateToMergedList(merged, extraCandidate2);
		return merged;
	}

	@Nullable
	private List<IcCubeServerTaskRunnableFuture> addCandidateToMergedList(@Nullable List<IcCubeServerTaskRunnableFuture> merged, @Nullable IcCubeServerTaskRunnableFuture candidate) {
		if (candidate != null) {
			if (merged == null)
				merged = new ArrayList<IcCubeServerTaskRunnableFuture> ();
			merged.add(candidate);
		}
		return merged;
	}

	/**
	 * Sorts the fresh list in place by request start date, which must be non-null. The sort is
	 * stable, so on equal dates schema heads (in map order) come before the all-schema head, then
	 * the no-lock head.
	 */
	private IcCubeServerTaskRunnableFuture getEarliest(List<IcCubeServerTaskRunnableFuture> candidates)
	{
		Collections.sort(candidates, new Comparator<IcCubeServerTaskRunnableFuture> () {
			@Override
			public int compare(IcCubeServerTaskRunnableFuture o1, IcCubeServerTaskRunnableFuture o2) {
				IcCubeServerTask t1 = o1.getTask();
				IcCubeServerTask t2 = o2.getTask();
				return t1.getRequestStartDate().compareTo(t2.getRequestStartDate());
			}
		});
		return candidates.get(0);
	}

	/**
	 * Returns a fixed string and does not list queued tasks.
	 */
	public String toString()
	{
		return "...";
	}

}
