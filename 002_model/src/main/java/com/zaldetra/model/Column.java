/*
 * Holds one output column's header name, its configured width and a separate run width. The run
 * width sets the padding in the printf-style pattern from getFormat. reset widens the run width to
 * fit the header name.
 */
package com.zaldetra.model;

public class Column {

	private String name;
	
	/**
	 * Stays empty unless a constructor gets a non-null value, so getFormat then emits no flag.
	 */
	private String allignment = "";

	private String summaryCharacter = "";
	
	private int length;
	
	private int runLength;
	
	public Column(String name, int length) {
		
		this.name = name;
		this.length = length;
		// The run width starts equal to the configured width; only reset or setRunLength change it
		// afterwards.
		runLength = length;
		
	}
	
	public Column(String name, int length, String allignment) {
		
		this.name = name;
		this.length = length;
		runLength = length;
		
		if (allignment != null) {
			
			this.allignment = allignment;
		}
	}
	
	public Column(String name, int length, String allignment, String summaryCharacter) {
		
		this.name = name;
		this.length = length;
		runLength = length;
		
		if (allignment != null) {
			
			this.allignment = allignment;
		}
		
		if (summaryCharacter != null) {
			
			this.summaryCharacter = summaryCharacter;
		}
		
	}
	
	public void setName(String name) {
		
		this.name = name;
	}
	
	public String getName() {
		
		return name;
	}

	public String getAllignment() {
		return allignment;
	}
	
	public String getSummaryCharacter() {
		return summaryCharacter;
	}

	public void setSummaryCharacter(String summaryCharacter) {
		this.summaryCharacter = summaryCharacter;
	}

	public String getFormat() {
		
		// For example, allignment "-" and runLength 10 give "%-10s".
		return new StringBuilder("%").append(allignment).append(runLength).append("s").toString();
	}

	public int getRunLength() {
		return runLength;
	}

	public void setRunLength(int runLength) {
		this.runLength = runLength;
	}
	
	public void reset() {
		
		// Run width becomes the larger of header length and configured width: name "Transaction"
		// (11 chars) with length 8 gives 11. setName alone does not change the run width until
		// reset runs.
		if (name.length() > length) {
			
			runLength = name.length();
		}
		else {
			
			runLength = length;
		}
	}
	
	
}
