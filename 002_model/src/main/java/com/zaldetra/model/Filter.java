package com.zaldetra.model;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class Filter {

	private String name; // name of the filter
	private String transID; // transID
	private int passCount; // count of filters that pass
	private int failCount; // count of filters that fail
	private int lineNumber;
	private int fileNumber;
	private Map<CharSequence, Integer> passedTransMap = new HashMap<CharSequence, Integer>(); // storing all the passed
																								// transactions count
	private Map<CharSequence, Integer> failedTransMap = new HashMap<CharSequence, Integer>(); // storing all the failed
																								// transactions count

	public Filter(String name) {

		this.name = name;
	}

	// method that is used to increment the count in the map if it already exists,
	// otherwise putting the transid in map, and set the value to 1
	public void incrementPassed(CharSequence transID) {

		// Keys are CharSequence, so matching uses the key's own equals and hashCode. A
		// StringBuilder key matches only that same instance, and changing it after insertion
		// strands its entry.
		if (passedTransMap.containsKey(transID)) {

			passedTransMap.put(transID, (passedTransMap.get(transID) + 1));
		} else {

			passedTransMap.put(transID, 1);
		}
	}

	// method to add the passed filters count
	public void addPassed(int passed) {

		// passCount is kept apart from passedTransMap, so addPassed leaves the per-transaction
		// counts untouched.
		passCount += passed;
	}

	// method to add the failed filters count
	public void addFailed(int failed) {

		failCount += failed;
	}

	// method that is used to increment the count in the map if it already exists,
	// otherwise putting the transid in map, and set the value to 1
	public void incrementFailed(CharSequence transID) {

		if (failedTransMap.containsKey(transID)) {

			failedTransMap.put(transID, (failedTransMap.get(transID) + 1));
		} else {

			failedTransMap.put(transID, 1);
		}

	}

	// returns the total sum of passed action counts
	public int getPassedActionCount() {
		// Sums the counts across all transIDs, e.g. {A=2, B=3} gives 5. An empty map gives 0.
		return passedTransMap.values().stream().collect(Collectors.summingInt(Integer::intValue));
	}

	// returns the total sum of failed action counts
	public int getFailedActionCount() {
		return failedTransMap.values().stream().collect(Collectors.summingInt(Integer::intValue));
	}

	public String getName() {
		return name;
	}

	public Map<CharSequence, Integer> getPassedTransMap() {
		return passedTransMap;
	}

	public Map<CharSequence, Integer> getFailedTransMap() {
		return failedTransMap;
	}

	/**
	 * Filters are equal when their names match, with both null also counting as a match. The
	 * argument must be a non-null Filter, or the cast or getName() throws.
	 */
	@Override
	public boolean equals(Object o) {

		// cast to filter
		Filter compareTo = (Filter) o;

		// compare name
		if (Objects.equals(getName(), compareTo.getName())) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getName());
	}

	public int getPassCount() {
		return passCount;
	}

	public void setPassCount(int passCount) {
		this.passCount = passCount;
	}

	public int getFailCount() {
		return failCount;
	}

	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	public String getTransID() {
		return transID;
	}

	public void setTransID(String transID) {
		this.transID = transID;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int getFileNumber() {
		return fileNumber;
	}

	public void setFileNumber(int fileNumber) {
		this.fileNumber = fileNumber;
	}

	// comparator to sort the filters by count.
	// for this total count of all the passed transIDs are summed.
	// the same is done for failed.
	// and the "f2" sum counts and "f1" sum counts are compared.
	public static Comparator<Filter> executionCount = new Comparator<Filter>() {

		@Override
		public int compare(Filter f1, Filter f2) {

			int l1count = f1.getPassedActionCount() + f1.getFailedActionCount();
			int l2count = f2.getPassedActionCount() + f2.getFailedActionCount();

			// descending order
			return Integer.compare(l2count, l1count);
		}
	};

	// comparator to sort the individual filters by count.
	// the passed and failed count is summed up, and then compared across the list
	public static Comparator<Filter> executionCountIndividualFilter = new Comparator<Filter>() {

		@Override
		public int compare(Filter f1, Filter f2) {

			int l1count = f1.getPassCount() + f1.getFailCount();
			int l2count = f2.getPassCount() + f2.getFailCount();

			// descending order
			return Integer.compare(l2count, l1count);
		}
	};

}
