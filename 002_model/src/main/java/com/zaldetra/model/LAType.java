/*
 * Holds a type label with start and end times in epoch milliseconds. The times are -1 until set
 * and are formatted through ARLogAnalyzer.
 */
package com.zaldetra.model;

import com.zaldetra.ARLogAnalyzer;

import java.util.Date;

public class LAType {

	CharSequence type;
	long startDate = -1;
	long endDate = -1;
	
	public LAType(CharSequence charSequence) {
		
		type = charSequence;
	}

	public CharSequence getType() {
		return type;
	}

	public String getStartDateS() {

		return ARLogAnalyzer.dateFormatter.format(new Date(startDate));
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}
	
	public String getEndDateS() {
		
		return ARLogAnalyzer.dateFormatter.format(new Date(endDate));
	}
	
	public long getStartDate() {
		return startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public String getDuration() {
		
		// Milliseconds become seconds before formatting: start 1000 and end 6500 give 5.5.
		return ARLogAnalyzer.formatSecondsHMS((double)(endDate - startDate) / 1000);
	}
}
