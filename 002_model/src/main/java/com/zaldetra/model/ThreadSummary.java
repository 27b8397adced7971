/*
 * Tracks one thread's activity from its lines. It records the earliest start and the latest end,
 * the sum of positive line durations, the queue time of lines that reported one, and the idle gaps
 * between consecutive lines. The idle gap is measured from the previously added line's end, so the
 * result depends on the order in which lines arrive.
 */
package com.zaldetra.model;

public class ThreadSummary {

	private CharSequence threadID;
	private CharSequence parentFolder = null;
	private int count;
	private int queueCount;
	/**
	 * -1 marks an unset reference; each of these is set by the first line.
	 */
	private long firstThreadReference = -1;
	private long lastThreadReference = -1;
	private long previousThreadTime = -1;

	private double activeTime;
	private double queueTime;
	private double idleTime;

	public ThreadSummary (CharSequence parentFolder, CharSequence threadID) {
		this.parentFolder = parentFolder;
		this.threadID = threadID;
	}

	public void addLine(Line line){
		//thread firstThreadRef for idle times
		if (firstThreadReference == -1 || line.getStartTime() < firstThreadReference)
			firstThreadReference = line.getStartTime();

		if (lastThreadReference == -1 || line.getEndTime() > lastThreadReference)
			lastThreadReference = line.getEndTime();

		//first line seeds the previous end time
		if (previousThreadTime == -1)
			previousThreadTime = line.getEndTime();

		// Only lines with a positive queue time count toward queueCount and queueTime.
		if (line.getQueueTime() > 0) {
			queueCount++;
			queueTime += line.getQueueTime();
		}

		// Only a positive gap after the previous line's end adds idle time, so overlapping lines
		// add nothing. A line ending at 1000 followed by one starting at 1500 adds 500.
		if (line.getStartTime() > previousThreadTime) {
			long difference = line.getStartTime() - previousThreadTime;
			if (difference > 0)
				idleTime += difference;
		}
		previousThreadTime = line.getEndTime();
		count++;

		// Zero or negative durations are left out of the active time.
		if (line.getDurationF() > 0) 
			activeTime += line.getDurationF();
	}

	public CharSequence getThreadID() {
		return threadID;
	}

	public int getCount() {
		return count;
	}

	public double getActiveTime() {
		return activeTime;
	}

	public int getQueueCount() {
		return queueCount;
	}

	public double getQueueTime() {
		return queueTime;
	}

	public long getFirstThreadReference() {
		return firstThreadReference;
	}

	public long getLastThreadReference() {
		return lastThreadReference;
	}

	public long getTotalTime () {
		// Integer division truncates, so a span of 2999 becomes 2.
		return (lastThreadReference - firstThreadReference)/1000;
	}

	public double getIdleTime () {
		// Divides the accumulated gaps by 1000, so the earlier 500 becomes 0.5.
		return idleTime / 1000.0;
	}

	public CharSequence getParentFolder() {
		return parentFolder;
	}

	public void setParentFolder(CharSequence parentFolder) {
		this.parentFolder = parentFolder;
	}
}
