/*
 * Holds one display row of log data, for a single call or for a grouped summary, as text values
 * plus line, file and page numbers. Nearly every member is a plain getter and setter with no
 * checks. A few getters derive values. getTrIDW rewrites the transaction ID, getSuccess gives the
 * flag as text, and getTrace picks the transaction ID or falls back to rpcID. getMinName and
 * getMaxName assemble relative HTML links from the min and max location fields.
 */
package com.zaldetra.model;

public class WebRow {
	private CharSequence api;
	private CharSequence escName;
	private CharSequence form;
	private CharSequence pool;
	private CharSequence queue;
	private CharSequence runtime;
	private CharSequence startTime;
	private CharSequence sqlAction;
	private CharSequence table;
	private CharSequence trID;
	private CharSequence error;
	/**
	 * Timing and count values such as qTime, avgTime, maxTime, minTime, sumTime and failCount are
	 * kept as text, so no arithmetic is done on them here.
	 */
	private CharSequence qTime;
	private CharSequence avgTime;
	private CharSequence group;
	private CharSequence groupValue;
	private CharSequence maxTime;
	private CharSequence minTime;
	private CharSequence sumTime;
	private CharSequence failCount;
	private CharSequence endTime;
	private CharSequence threadID;
	private CharSequence detail;
	private CharSequence rpcID;
	private CharSequence timestamp;
	private CharSequence type;
	private CharSequence user;
	private CharSequence color;
	private CharSequence parentFolder;
	/**
	 * minParent, minThread, minPage, minFile and minLine together feed getMinName; the max fields
	 * feed getMaxName the same way.
	 */
	private CharSequence minParent;
	private CharSequence maxParent;
	/**
	 * Both flags stay false until their setter runs.
	 */
	private boolean change;
	private boolean success;
	private CharSequence maxThread;
	private CharSequence minThread;
	private CharSequence busyPercent;
	private CharSequence qCount;
	/**
	 * lineNumber and page describe this row alone, while the min and max line, file and page
	 * fields bound a range; all of them default to 0.
	 */
	private int lineNumber;
	/**
	 * successCount and totalCount are ints while failCount is text; nothing in this class keeps
	 * them consistent with each other.
	 */
	private int successCount;
	private int totalCount;
	private int maxLine;
	private int minLine;
	private int minFile;
	private int maxFile;
	private int page;
	private int maxPage;
	private int minPage;

	public CharSequence getBusyPercent() {
		return busyPercent;
	}

	public void setBusyPercent(CharSequence busyPercent) {
		this.busyPercent = busyPercent;
	}

	public CharSequence getqCount() {
		return qCount;
	}

	public void setqCount(CharSequence qCount) {
		this.qCount = qCount;
	}

	public CharSequence getApi() {
		return api;
	}

	public void setApi(CharSequence api) {
		this.api = api;
	}

	public CharSequence getEscName() {
		return escName;
	}

	public void setEscName(CharSequence escName) {
		this.escName = escName;
	}

	public CharSequence getForm() {
		return form;
	}

	public void setForm(CharSequence form) {
		this.form = form;
	}

	public CharSequence getPool() {
		return pool;
	}

	public void setPool(CharSequence pool) {
		this.pool = pool;
	}

	public CharSequence getQueue() {
		return queue;
	}

	public void setQueue(CharSequence queue) {
		this.queue = queue;
	}

	public CharSequence getRuntime() {
		return runtime;
	}

	public void setRuntime(CharSequence runtime) {
		this.runtime = runtime;
	}

	public CharSequence getStartTime() {
		return startTime;
	}

	public void setStartTime(CharSequence startTime) {
		this.startTime = startTime;
	}

	public CharSequence getSqlAction() {
		return sqlAction;
	}

	public void setSqlAction(CharSequence sqlAction) {
		this.sqlAction = sqlAction;
	}

	public CharSequence getTable() {
		return table;
	}

	public void setTable(CharSequence table) {
		this.table = table;
	}

	public CharSequence getTrID() {
		return trID;
	}

	/**
	 * Returns a new String with every colon in trID replaced by a hyphen, e.g. "a:b:c" becomes
	 * "a-b-c", and leaves the stored trID unchanged. A null trID throws NullPointerException.
	 */
	public CharSequence getTrIDW() {
		return trID.toString().replace(":", "-");
	}

	public void setTrID(CharSequence trID) {
		this.trID = trID;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public CharSequence getError() {
		return error;
	}

	public void setError(CharSequence error) {
		this.error = error;
	}

	/**
	 * Returns the flag as the text "true" or "false" rather than a boolean.
	 */
	public String getSuccess() {
		return String.valueOf(success);
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public CharSequence getqTime() {
		return qTime;
	}

	public void setqTime(CharSequence qTime) {
		this.qTime = qTime;
	}

	public CharSequence getAvgTime() {
		return avgTime;
	}

	public void setAvgTime(CharSequence avgTime) {
		this.avgTime = avgTime;
	}

	public CharSequence getGroup() {
		return group;
	}

	public void setGroup(CharSequence group) {
		this.group = group;
	}

	public CharSequence getGroupValue() {
		return groupValue;
	}

	public void setGroupValue(CharSequence groupValue) {
		this.groupValue = groupValue;
	}

	public CharSequence getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(CharSequence maxTime) {
		this.maxTime = maxTime;
	}

	public CharSequence getMinTime() {
		return minTime;
	}

	public void setMinTime(CharSequence minTime) {
		this.minTime = minTime;
	}

	public CharSequence getSumTime() {
		return sumTime;
	}

	public void setSumTime(CharSequence sumTime) {
		this.sumTime = sumTime;
	}

	public CharSequence getFailCount() {
		return failCount;
	}

	public void setFailCount(CharSequence failCount) {
		this.failCount = failCount;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getMaxLine() {
		return maxLine;
	}

	public void setMaxLine(int maxLine) {
		this.maxLine = maxLine;
	}

	public int getMinLine() {
		return minLine;
	}

	public void setMinLine(int minLine) {
		this.minLine = minLine;
	}

	public int getMaxFile() {
		return maxFile;
	}

	public void setMaxFile(int maxFile) {
		this.maxFile = maxFile;
	}

	public int getMinFile() {
		return minFile;
	}

	public void setMinFile(int minFile) {
		this.minFile = minFile;
	}

	public CharSequence getEndTime() {
		return endTime;
	}

	public void setEndTime(CharSequence endTime) {
		this.endTime = endTime;
	}

	public CharSequence getThreadID() {
		return threadID;
	}

	public void setThreadID(CharSequence threadID) {
		this.threadID = threadID;
	}

	public CharSequence getDetail() {
		return detail;
	}

	public void setDetail(CharSequence detail) {
		this.detail = detail;
	}

	public CharSequence getRpcID() {
		return rpcID;
	}

	public void setRpcID(CharSequence rpcID) {
		this.rpcID = rpcID;
	}

	public CharSequence getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(CharSequence timestamp) {
		this.timestamp = timestamp;
	}

	public CharSequence getType() {
		return type;
	}

	public void setType(CharSequence type) {
		this.type = type;
	}

	public CharSequence getUser() {
		return user;
	}

	public void setUser(CharSequence user) {
		this.user = user;
	}

	public CharSequence getColor() {
		return color;
	}

	public void setColor(CharSequence color) {
		this.color = color;
	}

	/**
	 * Builds a link of the form logtext/parent/thread-page.html#file-line. With minParent p,
	 * minThread t1, minPage 2, minFile 0 and minLine 15 the result is logtext/p/t1-2.html#0-15.
	 * Unset text fields appear as "null" because string concatenation renders null that way.
	 */
	public CharSequence getMinName() {
		return "logtext/" + minParent + "/" + minThread + "-" + minPage + ".html#" + minFile + "-" + minLine;
	}

	/**
	 * Uses the same layout as getMinName but reads the max fields, so the two links mark the two
	 * ends of the row's range.
	 */
	public CharSequence getMaxName() {
		return "logtext/" + maxParent + "/" + maxThread + "-" + maxPage + ".html#" + maxFile + "-" + maxLine;
	}

	public boolean isChange() {
		return change;
	}

	public void setChange(boolean change) {
		this.change = change;
	}

	public CharSequence getMaxThread() {
		return maxThread;
	}

	public void setMaxThread(CharSequence maxThread) {
		this.maxThread = maxThread;
	}

	public CharSequence getMinThread() {
		return minThread;
	}

	public void setMinThread(CharSequence minThread) {
		this.minThread = minThread;
	}

	/**
	 * Returns trID when it is non-null and not equal to the empty string. Otherwise it returns
	 * rpcID, which may itself be null.
	 */
	public CharSequence getTrace() {
		if (trID != null && !trID.equals("")) {
			return trID;
		}
		return rpcID;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getMaxPage() {
		return maxPage;
	}

	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}

	public int getMinPage() {
		return minPage;
	}

	public void setMinPage(int minPage) {
		this.minPage = minPage;
	}

	public CharSequence getParentFolder() {
		return parentFolder;
	}

	/**
	 * parentFolder is separate from minParent and maxParent; getMinName and getMaxName read only
	 * those two.
	 */
	public void setParentFolder(CharSequence parentFolder) {
		this.parentFolder = parentFolder;
	}

	public CharSequence getMinParent() {
		return minParent;
	}

	public void setMinParent(CharSequence minParent) {
		this.minParent = minParent;
	}

	public CharSequence getMaxParent() {
		return maxParent;
	}

	public void setMaxParent(CharSequence maxParent) {
		this.maxParent = maxParent;
	}

}
