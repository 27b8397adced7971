/*
 * Accumulates statistics for one key within a LineGroup, as each line is passed to addLine. It
 * counts successes and failures and keeps the running sum and average duration. For the shortest
 * and the longest line it also records where that line came from. The static comparators order
 * summaries by count, average, maximum, minimum or summed duration; the A variants sort ascending
 * and the D variants descending, and LineGroup.process chooses one of them.
 */
package com.zaldetra.model;

import java.util.Comparator;

public class Summary {
	private CharSequence group = null;
	private int successCount = 0;
	private int failCount = 0;
	/**
	 * These location fields always describe the line that produced the current minimum or maximum
	 * duration, and they are replaced together with it.
	 */
	private int minLineNumber = 0;
	private int maxLineNumber = 0;
	private int minFile;
	private int maxFile;
	private int minPage;
	private int maxPage;
	private CharSequence minThreadID;
	private CharSequence maxThreadID;
	private CharSequence minParent;
	private CharSequence maxParent;
	/**
	 * -1 means "no line yet", so the duration getters return -1 until the first addLine call.
	 */
	private double minDuration = -1;
	private double maxDuration = -1;
	private double avgDuration = 0;
	private double sumDuration = 0;

	public Summary(CharSequence group) {
		this.group = group;
	}

	public void addLine(Line line){
		if (line.isSuccess())
			successCount++;
		else
			failCount++;

		// Strict comparisons mean that, when durations tie, the earliest added line keeps its
		// place as the minimum or maximum.
		if (minDuration == -1 || line.getDurationF() < minDuration) {
			minDuration = line.getDurationF();
			minLineNumber = line.getStartLineNumber();
			minFile = line.getFileNumber();
			minPage = line.getPage();
			minThreadID = line.getTID();
			minParent = line.getParentFolder();
		}
		if (maxDuration == -1 || line.getDurationF() > maxDuration) {
			maxDuration = line.getDurationF();
			maxLineNumber = line.getStartLineNumber();
			maxFile = line.getFileNumber();
			maxPage = line.getPage();
			maxThreadID = line.getTID();
			maxParent = line.getParentFolder();
		}

		sumDuration += line.getDurationF();
		// The average is recomputed after every line; durations 2.0 and then 4.0 give a sum of 6.0
		// and an average of 3.0. The count is at least 1 here, so the division never divides by
		// zero.
		avgDuration = sumDuration / (successCount + failCount);
	}

	public CharSequence getGroup() {
		return group;
	}

	public void setGroup(CharSequence group) {
		this.group = group;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public int getTotalCount() {
		return successCount + failCount;
	}

	public int getFailCount() {
		return failCount;
	}

	public int getMinLineNumber() {
		return minLineNumber;
	}

	public int getMaxLineNumber() {
		return maxLineNumber;
	}

	/**
	 * The primitive doubles are boxed on return; Double.compare in the comparators unboxes them
	 * again.
	 */
	public Double getMinDuration() {
		return minDuration;
	}

	public Double getMaxDuration() {
		return maxDuration;
	}

	public Double getAvgDuration() {
		return avgDuration;
	}

	public Double getSumDuration() {
		return sumDuration;
	}

	 @Override
	  public boolean equals(Object o) {
		Summary compareTo = (Summary) o;
	    if (this.group.equals(compareTo.getGroup()))
	      return true;
	    else
	      return false;
	  }

	 //comparators
	public static Comparator<Summary> apiAVGExecutionA = new Comparator<Summary>() {
		// The ascending comparator compares o1 to o2; each D counterpart swaps the arguments to
		// reverse the order.
		@Override public int compare(Summary o1, Summary o2) {
			return Double.compare(o1.getAvgDuration(), o2.getAvgDuration());
		}
	};

	public static Comparator<Summary> apiAVGExecutionD = new Comparator<Summary>() {
		@Override public int compare(Summary o1, Summary o2) {
			return Double.compare(o2.getAvgDuration(), o1.getAvgDuration());
		}
	};

	public static Comparator<Summary> apiCountA = new Comparator<Summary>() {
		@Override public int compare(Summary o1, Summary o2) {
			// The integer counts are widened to double, which is exact for int values.
			return Double.compare(o1.getTotalCount(), o2.getTotalCount());
		}
	};

	public static Comparator<Summary> apiCountD = new Comparator<Summary>() {
		@Override public int compare(Summary o1, Summary o2) {
			return Double.compare(o2.getTotalCount(), o1.getTotalCount());
		}
	};

	public static Comparator<Summary> apiMAXExecutionA = new Comparator<Summary>() {
		@Override public int compare(Summary o1, Summary o2) {
			return Double.compare(o1.getMaxDuration(), o2.getMaxDuration());
		}
	};

	public static Comparator<Summary> apiMAXExecutionD = new Comparator<Summary>() {
		@Override public int compare(Summary o1, Summary o2) {
			return Double.compare(o2.getMaxDuration(), o1.getMaxDuration());
		}
	};

	public static Comparator<Summary> apiMINExecutionA = new Comparator<Summary>() {
		@Override public int compare(Summary o1, Summary o2) {
			return Double.compare(o1.getMinDuration(), o2.getMinDuration());
		}
	};

	public static Comparator<Summary> apiMINExecutionD = new Comparator<Summary>() {
		@Override public int compare(Summary o1, Summary o2) {
			return Double.compare(o2.getMinDuration(), o1.getMinDuration());
		}
	};

	public static Comparator<Summary> apiSUMExecutionA = new Comparator<Summary>() {
		@Override public int compare(Summary o1, Summary o2) {
			return Double.compare(o1.getSumDuration(), o2.getSumDuration());
		}
	};

	public static Comparator<Summary> apiSUMExecutionD = new Comparator<Summary>() {
		@Override public int compare(Summary o1, Summary o2) {
			return Double.compare(o2.getSumDuration(), o1.getSumDuration());
		}
	};

	public int getMinFile() {
		return minFile;
	}

	public int getMaxFile() {
		return maxFile;
	}

	public int getMinPage() {
		return minPage;
	}

	public int getMaxPage() {
		return maxPage;
	}

	public CharSequence getMinThreadID() {
		return minThreadID;
	}

	public CharSequence getMaxThreadID() {
		return maxThreadID;
	}

	public CharSequence getMinParent() {
		return minParent;
	}

	public CharSequence getMaxParent() {
		return maxParent;
	}
}
