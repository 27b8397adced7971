/*
 * Collects the lines handled by one named queue and splits them into a ThreadSummary per parent
 * folder and thread ID. Each ThreadSummary then accumulates that thread's busy, queued and idle
 * time.
 */
package com.zaldetra.model;

import java.util.Map;
import java.util.TreeMap;

public class QueueSummary {

	private CharSequence queueName;
	private Map<CharSequence, ThreadSummary> threadMap = new TreeMap<CharSequence, ThreadSummary>();

	public QueueSummary (CharSequence queueName) {
		this.queueName = queueName;
	}

	public void addLine (Line line) {
		// The key joins folder and thread ID with a colon. The same thread ID under two folders
		// therefore gets two separate summaries, and the TreeMap iterates them in key order.
		ThreadSummary threadSummary = threadMap.get(line.getParentFolder() + ":" + line.getTID());
		if (threadSummary == null) {
			threadSummary = new ThreadSummary(line.getParentFolder(), line.getTID());
			threadMap.put(line.getParentFolder() + ":" + line.getTID(), threadSummary);
		}
		threadSummary.addLine(line);
	}

	public CharSequence getQueueName () {
		return queueName;
	}

	 @Override
	  public boolean equals(Object o) {
		 // Equality depends only on the queue name.
		 QueueSummary compareTo = (QueueSummary) o;
		 if (this.queueName.equals(compareTo.getQueueName()))
			 return true;
		 else
			 return false;
	}

	public Map<CharSequence, ThreadSummary> getThreadMap() {
		return threadMap;
	}
}
