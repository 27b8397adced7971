/*
 * Models one transaction collected from log lines. The constructor fixes its ID, thread ID and the
 * line and file number where it was recorded. setLevel and setFilterCount parse text and keep only
 * the highest value seen. setFilterCount also widens the earliest-to-latest epoch window that
 * getFPS divides by. Equality uses the ID alone, and the two static comparators sort highest
 * first.
 */
package com.zaldetra.model;

import java.util.Comparator;

public class Transaction {
	private String transID = "";
	private String operation = "";
	private String form = "";
	private String request = "";
	private String tid;
	CharSequence parentFolder;
	private int level = 0;
	private int filterCount = 0;
	private int lineNumber;
	private int fileNumber;
	/**
	 * -1 means no epoch has been recorded yet, so the first setFilterCount call sets both bounds.
	 */
	private long startEpoch = -1;
	private long endEpoch = -1;

	/**
	 * Both CharSequence arguments become Strings at once, so a null ID or thread ID throws
	 * NullPointerException here.
	 */
	public Transaction(CharSequence transID, int lineNumber, int fileNumber, CharSequence tid) {
		this.transID = transID.toString();
		this.lineNumber = lineNumber;
		this.fileNumber = fileNumber;
		this.tid = tid.toString();
	}

	/**
	 * Non-integer text throws NumberFormatException. Only a larger value replaces the stored one,
	 * so levels 3 then 2 leave 3, and nothing below the initial 0 is kept.
	 */
	public void setLevel(String levelS) {
		int level = Integer.parseInt(levelS);
		if (level > this.level) {
			this.level = level;
		}

	}

	public void setFilterCount(String filterCountS, long epoch) {
		int filterCount = Integer.parseInt(filterCountS);
		if (filterCount > this.filterCount) {
			this.filterCount = filterCount;
		}
		// With epochs 5000, 2000 and 8000 in turn, the window ends up as start 2000 and end 8000.
		if (startEpoch == -1 || epoch < startEpoch) {
			startEpoch = epoch;
		}
		if (endEpoch == -1 || epoch > endEpoch) {
			endEpoch = epoch;
		}
	}

	public String getTransID() {
		return transID;
	}

	public int getLevel() {
		return level;
	}

	public int getFilterCount() {
		return filterCount;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		// The literal "<NULL>" is stored as an empty string. A null argument throws
		// NullPointerException at the equals call.
		if (request.equals("<NULL>")) {
			request = "";
		}
		this.request = request;
	}

	@Override
	public boolean equals(Object o) {
		// Only transID decides equality; level, counts, thread and location are ignored.
		Transaction compareTo = (Transaction) o;
		if (getTransID().equals(compareTo.getTransID())) {
			return true;
		}
		return false;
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

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public double getFPS() {
		// Filters per second: the highest filter count over the span, in seconds, between the
		// earliest and latest epoch seen. With one sample the span is 0 and the division gives
		// NaN or Infinity.
		return filterCount / ((double) (endEpoch - startEpoch) / 1000);
	}
	

	public CharSequence getParentFolder() {
		return parentFolder;
	}

	public void setParentFolder(CharSequence charSequence) {
		this.parentFolder = charSequence;
	}
	
	


	public static Comparator<Transaction> transactionLevel = new Comparator<Transaction>() {
		@Override
		public int compare(Transaction t1, Transaction t2) {
			// The arguments are swapped so higher levels sort first, e.g. 5 before 2.
			return Integer.compare(t2.getLevel(), t1.getLevel());
		}
	};

	public static Comparator<Transaction> transactionFilters = new Comparator<Transaction>() {
		@Override
		public int compare(Transaction t1, Transaction t2) {
			// The same swap puts the largest filter count first.
			return Integer.compare(t2.getFilterCount(), t1.getFilterCount());
		}
	};


}
