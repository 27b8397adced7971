/*
 * Holds whole-run summary figures as plain fields with getters and setters. Times are stored as
 * ready-made strings, and the many counters are int totals. Unset counters read 0, while unset
 * strings and the thread map read null.
 */
package com.zaldetra.model;

import java.util.Map;

public class GeneralStatistics {

	/**
	 * The four time values are Strings, so callers format them before setting and no arithmetic is
	 * done on them here.
	 */
	private String startTime;
	private String endTime;
	private String elapsedTime;
	private String processingTime;
	/**
	 * Counters default to 0 until their setter is called; nothing here adds to them, so each holds
	 * only the last value set.
	 */
	private int totalLines;
	private int apiCount;
	private int sqlCount;
	private int escCount;
	private int filterCount;
	private int formCount;
	private int tableCount;
	private int userCount;
	/**
	 * Total thread count is stored apart from threadCountMap and is not derived from it.
	 */
	private int totalThreadCount;
	/**
	 * The three exception counters pair with apiCount, sqlCount and escCount but are set
	 * separately.
	 */
	private int apiExceptionCount;
	private int sqlExceptionCount;
	private int escExceptionCount;
	/**
	 * Stays null until setThreadCountMap is called.
	 */
	private Map<String, Integer> threadCountMap;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(String elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public int getTotalLines() {
		return totalLines;
	}

	public void setTotalLines(int totalLines) {
		this.totalLines = totalLines;
	}

	public int getApiCount() {
		return apiCount;
	}

	public void setApiCount(int apiCount) {
		this.apiCount = apiCount;
	}

	public int getSqlCount() {
		return sqlCount;
	}

	public void setSqlCount(int sqlCount) {
		this.sqlCount = sqlCount;
	}

	public int getEscCount() {
		return escCount;
	}

	public void setEscCount(int escCount) {
		this.escCount = escCount;
	}

	public int getFormCount() {
		return formCount;
	}

	public void setFormCount(int formCount) {
		this.formCount = formCount;
	}

	public int getTableCount() {
		return tableCount;
	}

	public void setTableCount(int tableCount) {
		this.tableCount = tableCount;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public int getTotalThreadCount() {
		return totalThreadCount;
	}

	public void setTotalThreadCount(int totalThreadCount) {
		this.totalThreadCount = totalThreadCount;
	}

	public int getApiExceptionCount() {
		return apiExceptionCount;
	}

	public void setApiExceptionCount(int apiExceptionCount) {
		this.apiExceptionCount = apiExceptionCount;
	}

	public int getSqlExceptionCount() {
		return sqlExceptionCount;
	}

	public void setSqlExceptionCount(int sqlExceptionCount) {
		this.sqlExceptionCount = sqlExceptionCount;
	}

	public int getEscExceptionCount() {
		return escExceptionCount;
	}

	public void setEscExceptionCount(int escExceptionCount) {
		this.escExceptionCount = escExceptionCount;
	}

	/**
	 * Returns the same map instance passed to the setter, so changes by the caller show here.
	 */
	public Map<String, Integer> getThreadCountMap() {
		return threadCountMap;
	}

	public void setThreadCountMap(Map<String, Integer> threadCountMap) {
		this.threadCountMap = threadCountMap;
	}

	/**
	 * Filter count sits with the other counters, even though its accessors come last.
	 */
	public int getFilterCount() {
		return filterCount;
	}

	public void setFilterCount(int filterCount) {
		this.filterCount = filterCount;
	}

	public String getProcessingTime() {
		return processingTime;
	}

	public void setProcessingTime(String processingTime) {
		this.processingTime = processingTime;
	}

}
