/*
 * Turns one raw log line into a record. The constructor splits the text on its bracket and comment
 * separators and assigns each token to a field by its prefix or position. It also parses the
 * timestamp into epoch milliseconds and reads and updates shared settings on ARLogAnalyzer:
 * prepare and json modes, date formats, locale and language. Later stages fill in further fields
 * through setters; duration comes from start and end times, and delay comes from the escalation
 * schedule. Static comparators and compareTo order lines, while getName and getEndName build
 * anchors into per-thread HTML pages.
 */
package com.zaldetra.model;

import com.zaldetra.ARLogAnalyzer;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Line implements Serializable, Comparable<Line>  {
	
	private static final long serialVersionUID = -7655874554334932497L;

	/**
	 * tID and client start as empty strings rather than null, so toString, the TID comparators and
	 * the anchor paths can concatenate or call toString on them even when the line carried no
	 * thread field.
	 */
	private CharSequence type, trID, api, dateTimeS, tID="", rpcID, queue, clientRPC,
		operation, color, form, full, fileName, using, qText, failMessage,
		client="", clientIP, sqlAction, previousEsc, requestID, escName, pool, 
		parentFolder, filterName, apiSource, action;
	
	private int lineNumber, startLineNumber, endLineNumber, startFileNumber, endFileNumber,
		passedActionCount, failedActionCount, filterCount, filterLevel, concurrentThreads,
		page, endPage, webLineNumber, overlayGroup;
	
	/**
	 * epochTime stays 0 when no timestamp was parsed. startTime and endTime use -1 as "not set",
	 * which setDuration checks before computing anything.
	 */
	private long epochTime = 0, startTime = -1, endTime=-1, escScheduledTime, 
		prevEscEndTime, lineGap = 0, threadGap = 0;
	
	private double queueTime, delay, duration, fps;
	
	private CharSequence user = "", details;
	
	private boolean success = true, isSub = false, errorEncountered = false, escDelayed = false,
		ignoreThreadGap = false;
	
	private Line tmpLineStorage;

	private List<String> sqlTableList = new ArrayList<String>();
	
	public Line() {

	}

	/**
	 * Tokens are read left to right, and i counts only the non-empty ones. The first short token
	 * becomes the type, prefixed tokens fill their fields, and a token at a date position is
	 * parsed as the timestamp. Everything else is gathered into details. When
	 * ARLogAnalyzer.prepare is set, only type, thread ID and timestamp are kept; the raw text is
	 * kept too when prepare or json is set.
	 */
	public Line(String line, LAFile laFile, int lineNumber) {
		this.lineNumber = lineNumber;
		if (laFile != null) {
			this.fileName = laFile.getFileName();
			this.startFileNumber = laFile.getFileNumber();
			this.parentFolder = laFile.getParentFolder();
		}
		if (ARLogAnalyzer.prepare || ARLogAnalyzer.json)
			full = line;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		// The separators remove the angle brackets and the comment markers between fields. For a
		// line starting with "<", the leading match yields an empty first token, which the loop
		// skips. Only lines that do not start with "<" also treat a trailing ">" as a separator.
		String[] tokens = line.trim().split("^<|  <|> <|> /\\* | \\*/ |// :|>  | \\*/" + (line.trim().startsWith("<") ? "" : "|>$"));
		for (String s : tokens) {
			if (!s.trim().isEmpty()) {

				// A first non-empty token shorter than 10 characters is taken as the line type; a
				// later CATEGORY: token overwrites it.
				if (i == 0 && s.length() < 10) {
					type = s.trim();

				} else if (s.startsWith("TrID:")) {
					if (!ARLogAnalyzer.prepare)
						trID = s.trim().substring(5).trim();

				} else if (s.startsWith("TID:")) {
					tID = s.trim().substring(4).trim();
					
				} else if (s.startsWith("RPC ID:")) {
					if (!ARLogAnalyzer.prepare)
						rpcID = s.trim().substring(7).trim();
					
				} else if (s.startsWith("Queue:")) {
					if (!ARLogAnalyzer.prepare)
						queue = s.trim().substring(6).trim();

				} else if (s.startsWith("Client-RPC:")) {
					if (!ARLogAnalyzer.prepare)
						clientRPC = s.trim().substring(11).trim();

				} else if (s.startsWith("USER:")) {
					if (!ARLogAnalyzer.prepare) {
						// An impersonation suffix is cut off so that only the acting user remains;
						// a blank result leaves user at its default "".
						s = s.trim().substring(5).trim();
						if (s.contains(" -- Impersonated by"))
							s = s.substring(0, s.indexOf(" -- Impersonated by"));
						if (!s.trim().isEmpty())
							user = s.trim();
					}
				} else if (s.startsWith("Overlay-Group:")) {
					if (!ARLogAnalyzer.prepare) {
						try {
							// Only the digits are kept, so a value with extra characters still
							// parses. If nothing numeric remains, overlayGroup stays 0.
							overlayGroup = Integer.parseInt(s.trim().substring(14).replaceAll("[^0-9]", "").trim());
						} catch (Exception e) {}
					}

				} else if (s.startsWith("q:") && (type != null && type.equals("API"))) {
					if (!ARLogAnalyzer.prepare) {
						// The raw q: token is saved so that it can be appended back to details
						// after the loop. Then the first word is stripped to digits and dots, with
						// trailing dots removed. For example, "q:0.0012s extra" becomes
						// "q:0.0012s" and then "0.0012", which becomes the queue time.
						qText = s;
						if (s.contains(" "))
							s = s.substring(0, s.indexOf(" "));
						s = s.trim().replaceAll("[^0-9.]", "");
						while (s.endsWith("."))
							s = s.substring(0, s.length() -1);
						queueTime = Float.valueOf(s);
					}
					
				} else if (s.startsWith("THREADID:")) {
					tID = s.trim().substring(9).trim();
					
				} else if (s.startsWith("OPID:")) {
					if (!ARLogAnalyzer.prepare) {
						rpcID = s.trim().substring(5).trim();
					}
					
				} else if (s.startsWith("IMPERSONATEUSER:") || s.startsWith("TENANTID:")) {
				} else if (s.startsWith("CATEGORY:")) {
						type = s.trim().substring(9).trim();
				} else if (s.startsWith("USER-AGENT:")) {
				} else if (s.startsWith("MSG:")) {
					sb.append(s.trim().substring(4).trim());
					
				} else if (((i == tokens.length -3 || i == tokens.length -4)
					|| (tokens.length >= 9 && tokens.length <= 10) && (i == 0))
					&& !s.startsWith("+") && !s.startsWith("-")) {
					try {
						String dateFormat = ARLogAnalyzer.logDateFormat;
						if ((tokens.length >= 9 && tokens.length <= 10) && (i == 0)) {
							// In the 9- to 10-token layout, the last space-separated word of the
							// first token is dropped, and the alternate isLogDateFormat pattern is
							// used for what remains.
							s = s.substring(0, s.lastIndexOf(" "));
							dateFormat = ARLogAnalyzer.isLogDateFormat;
						}

						String dateTime = s;
						// drop an extra fractional-second digit beyond milliseconds
						if (dateTime != null) {
							// Only one character is trimmed. For example, ".1234" becomes ".123",
							// but ".12345" becomes ".1234". With no "." at all, the whole string
							// is checked, and its last character is dropped if it is longer than
							// three characters and has no space.
							String ms = dateTime.substring(dateTime.lastIndexOf(".") + 1);
							if (ms.length() > 3 && !ms.contains(" "))
								dateTime = dateTime.substring(0, dateTime.length() -1);
							// The locale is found once, from the first timestamp seen, and is then
							// shared by every later line. If it cannot be found, the constructor
							// returns at once, leaving details and everything after this token
							// unset.
							if (ARLogAnalyzer.getLocale() == null) {
								String localeS = ARLogAnalyzer.findLocale(dateTime, dateFormat);
								if (localeS == null) {
									System.err.println("Unable to determine locale for date '" 
										+ dateTime + "' with date format \"" + dateFormat + "\".  Please specify manually");
									return;
								}
								ARLogAnalyzer.setLocale(localeS);
								
							}
							Locale localeO = new Locale(ARLogAnalyzer.getLocale());
							SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, localeO);
	                        Date parsedDate = formatter.parse(dateTime);
	                        epochTime = parsedDate.getTime();
	                        dateTimeS = dateTime;
						}
                    } catch (ParseException e) {
                    	// Not a date; keep it as detail text
                    	if (!ARLogAnalyzer.prepare) {
                    		sb.append(s);
                    	}
                    }
				} else {
					if (!ARLogAnalyzer.prepare) {
						sb.append(s);
					}
				}
				i++;
			}
		}
		// details is the concatenation of the unclaimed tokens. Because split removed the
		// separators, adjacent tokens are joined with no space between them.
		details = sb.toString().trim();
		
		if (qText != null && qText.length() > 0) {
			// The " // :" separator that split consumed is put back in front of the saved
			// queue-time text, so details shows it as it appeared in the log.
			details = details + " // :" + qText;
			qText = null;
		}
		
			// A line with no recognised type skips the API source, language and locale-found
			// steps, but keeps whatever fields were filled above.
			if (type == null)
				return;
			// For API lines whose details start with "+" and contain " using ", the word right
			// after " using " is taken. For example, "+XX call using abc def" gives "abc".
			if (type.equals("API") && details.toString().startsWith("+")
				&& details.toString().contains(" using ")) {
				// API source is the word following " using "
				String s = details.toString();
				if (s.contains(" using "))
					s = s.substring(s.indexOf(" using ") + 7);
				if (s.contains(" "))
					s = s.substring(0, s.indexOf(" "));
				apiSource = s;
			}
			// The first FLTR line seen while the shared language is unset is used to detect it.
			// After that, the check is skipped.
			if (getType().equals("FLTR") && ARLogAnalyzer.getLanguage() == null)
				ARLogAnalyzer.findLanguage(getDetails());
			// The shared localeFound flag is set by the first line that produced a real timestamp.
			if (!ARLogAnalyzer.localeFound && epochTime > 0) {
				ARLogAnalyzer.localeFound = true;
			}
	}
	
	public void settID(CharSequence tID) {
		this.tID = tID;
	}

	public void setRpcID(CharSequence rpcID) {
		this.rpcID = rpcID;
	}

	public void setDetails(CharSequence details) {
		this.details = details;
	}
	
	public int getOverlayGroup() {
		return overlayGroup;
	}
	/**
	 * The value is returned as a boxed Long so the time comparators can call compareTo on it
	 * directly.
	 */
	public Long getEpochTime() {
		return epochTime;
	}

	public void setEpochTime(long epochTime) {
		this.epochTime = epochTime;
	}

	public CharSequence getType() {
		return type;
	}

	public CharSequence getTrID() {
		if (trID != null)
			return trID;
		return "";
	}

	public CharSequence getTID() {
		return tID;
	}
	
	public CharSequence getRpcID() {
		return rpcID;
	}
	
	public CharSequence getQueue() {
		if (queue == null)
			return "";
		return queue;
	}
	
	public void setQueue(CharSequence queue) {
		this.queue = queue;
	}
	
	public CharSequence getClientRPC() {
		return clientRPC;
	}
	
	public CharSequence getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public CharSequence getDetails() {
		return details;
	}

	public double getQueueTime() {
		return queueTime;
	}

	/**
	 * The queue time is formatted as hours, minutes and seconds with one decimal place.
	 */
	public String getQueueTimeS() {
		return ARLogAnalyzer.formatSecondsHMS(queueTime, 1);
	}
	
	public void setQueueTime(float queueTime) {
		this.queueTime = queueTime;
	}

	public CharSequence getDuration() {
		return ARLogAnalyzer.formatSecondsHMS(getDurationF());
	}
	
	public double getDurationF() {
		return duration;
	}

	public long getStartTime() {
		return startTime;
	}
	
	public String getStartTimeS() {
		return ARLogAnalyzer.dateFormatter.format(new Date(startTime));
	}

	/**
	 * Setting either end of the interval recomputes duration, so start and end can be set in
	 * either order; the duration appears once both are valid.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
		setDuration();
	}

	public long getEndTime() {
		return endTime;
	}

	public String getEndTimeS() {
		return ARLogAnalyzer.dateFormatter.format(new Date(endTime));
	}
	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
		setDuration();
	}

	/**
	 * Duration is only written when both times are set and the end is strictly later. For example,
	 * a start of 1000 ms and an end of 3500 ms gives 2.5 seconds. Equal or reversed times leave
	 * the previous duration in place.
	 */
	private void setDuration() {
		if (startTime > -1 && endTime > -1 && endTime > startTime)
			duration = (((double) endTime - (double) startTime) / 1000);
	}
	
	public CharSequence getApi() {
		return api;
	}

	public void setApi(CharSequence api) {
		this.api = api;
	}

	public CharSequence getForm() {
		if (form != null) {
			return form;
		}
		return "";
	}

	public void setForm(CharSequence form) {
		this.form = form;
	}

	public CharSequence getDateTime() {
		return dateTimeS;
	}
	
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public CharSequence getFull() {
		return full;
	}

	public CharSequence getSqlAction() {
		return sqlAction;
	}

	public void setSqlAction(CharSequence sqlAction) {
		this.sqlAction = sqlAction;
	}

	/**
	 * The live list is returned, so callers that add to it change this line's tables directly.
	 */
	public List<String> getSqlTableList() {
		return sqlTableList;
	}

	/**
	 * Thread IDs are compared as text, so "10" sorts before "9".
	 */
	public static Comparator<Line> lineTID = new Comparator<Line>(){
		public int compare(Line l1, Line l2) {
	       return (l1.getTID().toString()).compareTo(l2.getTID().toString());
	    }
	};

	public static Comparator<Line> lineTimeA = new Comparator<Line>(){
		public int compare(Line l1, Line l2) {
	       return (l1.getEpochTime()).compareTo(l2.getEpochTime());
	    }
	};

	public static Comparator<Line> lineTimeD = new Comparator<Line>(){
		public int compare(Line l1, Line l2) {
	       return (l2.getEpochTime()).compareTo(l1.getEpochTime());
	    }
	};

	/**
	 * This sorts by line gap, largest first; getLineGap returns a boxed Long for compareTo.
	 */
	public static Comparator<Line> lineLineGapD = new Comparator<Line>(){
		public int compare(Line l1, Line l2) {
	       return (l2.getLineGap()).compareTo(l1.getLineGap());
	    }
	};
	
	public static Comparator<Line> lineThreadGapD = new Comparator<Line>(){
		public int compare(Line l1, Line l2) {
	       return (l2.getThreadGap()).compareTo(l1.getThreadGap());
	    }
	};
	
	public static Comparator<Line> lineQueueTimeA = new Comparator<Line>(){
		public int compare(Line l1, Line l2) {
	       return Double.compare(l1.getQueueTime(), l2.getQueueTime());
	    }
	};

	public static Comparator<Line> lineQueueTimeD = new Comparator<Line>(){
		public int compare(Line l1, Line l2) {
	       return Double.compare(l2.getQueueTime(), l1.getQueueTime());
	    }
	};
	
	public static Comparator<Line> lineDurationA = new Comparator<Line>(){
		public int compare(Line l1, Line l2) {
	       return Double.compare(l1.getDurationF(), l2.getDurationF());
	    }
	};

	public static Comparator<Line> lineDurationD = new Comparator<Line>(){
		public int compare(Line l1, Line l2) {
		   return Double.compare(l2.getDurationF(), l1.getDurationF());
	    }
	};

	/**
	 * Queue, thread ID and epoch time are joined into one string and compared as text. Lines group
	 * by queue and then by thread, but times of different digit lengths order by characters, not
	 * numerically.
	 */
	public static Comparator<Line> lineQueueA = new Comparator<Line>(){
		public int compare(Line l1, Line l2) {
			String o1 = l1.getQueue().toString() + l1.getTID() + l1.getEpochTime();
			String o2 = l2.getQueue().toString() + l2.getTID() + l2.getEpochTime();
			return (o1).compareTo(o2);
	    }
	};

	public static Comparator<Line> lineQueueD = new Comparator<Line>(){
		public int compare(Line l1, Line l2) {
			String o1 = l1.getQueue().toString() + l1.getTID() + l1.getEpochTime();
			String o2 = l2.getQueue().toString() + l2.getTID() + l2.getEpochTime();
			return (o2).compareTo(o1);
	    }
	};
	
	/**
	 * This sorts by escalation delay, longest first.
	 */
	public static Comparator<Line> lineEscDelayD = new Comparator<Line>(){
		public int compare(Line l1, Line l2) {
			return Double.compare(l2.getDelay(), l1.getDelay());
	    }
	};

	@Override
	public String toString() {
		return fileName + ": " + lineNumber + ": [type=" + type + ", tid=" + tID + ", rpcID=" + rpcID + ", dateTime="
				+ getDateTime() + ", detail=" + details + "]";
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getStartLineNumber() {
		return startLineNumber;
	}

	public void setStartLineNumber(int startLineNumber) {
		this.startLineNumber = startLineNumber;
	}

	public boolean isSub() {
		return isSub;
	}

	public void setSub(boolean isSub) {
		this.isSub = isSub;
	}

	public CharSequence getAction() {
		return action;
	}

	public void setAction(CharSequence action) {
		this.action = action;
	}

	public String getPool() {
		if (pool == null)
			return null;
		return pool.toString();
	}

	public void setPool(CharSequence pool) {
		this.pool = pool;
	}

	public CharSequence getEscName() {
		return escName;
	}

	public void setEscName(CharSequence escName) {
		this.escName = escName;
	}

	public void addTable(CharSequence sqlTable) {
		sqlTableList.add(sqlTable.toString());
	}

	public void setSqlTableList(List<String> sqlTableList) {
		this.sqlTableList = sqlTableList;
	}
	
	/**
	 * The backing list is sorted in place before joining, so the stored order changes after this
	 * call. An empty list gives "", and ["b","a"] gives "a, b".
	 */
	public String getSqlTableS() {
		String tables = "";
		Collections.sort(sqlTableList);
		for (CharSequence table : sqlTableList) {
			if (tables.isEmpty()) {
				tables = table.toString();
			} else {
				tables += ", " + table.toString();
			}
		}
		return tables;
	}
	
	@Override
	public boolean equals(Object o) {
		Line compareTo = (Line) o;
		if ((getFileNumber() == compareTo.getFileNumber()) 
			&& (getLineNumber() == compareTo.getLineNumber()))
			return true;
		return false;
	}

	public boolean getErrorEncountered() {
		return errorEncountered;
	}

	public void setErrorEncountered(boolean errorEncountered) {
		this.errorEncountered = errorEncountered;
	}

	public int getEndLineNumber() {
		return endLineNumber;
	}

	public void setEndLineNumber(int endLineNumber) {
		this.endLineNumber = endLineNumber;
	}

	public CharSequence getFileName() {
		return fileName;
	}

	public void setTrID(CharSequence trID) {
		this.trID = trID;
	}

	/**
	 * Returns the TrID when present, otherwise the RPC ID, otherwise "".
	 */
	public CharSequence getTrace() {
		if (trID != null)
			return trID;
		if (rpcID != null)
			return rpcID;
		return "";
	}
	
	public CharSequence getFailMessage() {
		return failMessage;
	}

	public void setFailMessage(CharSequence failMessage) {
		this.failMessage = failMessage;
	}

	public CharSequence getColor() {
		return color;
	}

	public void setColor(CharSequence color) {
		this.color = color;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getFileNumber() {
		return startFileNumber;
	}

	public void setStartFileNumber(int fileNumber) {
		this.startFileNumber = fileNumber;
	}

	public CharSequence getName() {
		if (startLineNumber == 0)
			startLineNumber = lineNumber;
		return "logtext/" + parentFolder + "/" + tID + "-" + page + ".html#" 
			+ startFileNumber + "-" + startLineNumber;
	}
	
	/**
	 * This builds the same anchor form as getName but uses the end page, file and line number,
	 * with no fallback when they are unset.
	 */
	public CharSequence getEndName() {
		return "logtext/" + parentFolder + "/" + tID + "-" + endPage + ".html#" 
			+ endFileNumber + "-" + endLineNumber;
	}
	
	@Override
	public int compareTo(Line o) {
		return (getTID().toString() + getEpochTime() + getFileNumber() + getLineNumber()).compareTo(
			o.getTID().toString() + o.getEpochTime() + o.getFileNumber() + o.getLineNumber());
	}

	/**
	 * A web line number of 0 or less falls back to the line number read from the file.
	 */
	public int getWebLineNumber() {
		if (webLineNumber > 0)
			return webLineNumber;
		return lineNumber;
	}

	public void setWebLineNumber(int webLineNumber) {
		this.webLineNumber = webLineNumber;
	}

	public int getEndFileNumber() {
		return endFileNumber;
	}

	public void setEndFileNumber(int endFileNumber) {
		this.endFileNumber = endFileNumber;
	}

	public int getEndPage() {
		return endPage;
	}

	public void setEndPage(int endPage) {
		this.endPage = endPage;
	}

	public CharSequence getClient() {
		return client;
	}

	public void setClient(CharSequence client) {
		this.client = client;
	}

	public CharSequence getClientIP() {
		return clientIP;
	}

	public void setClientIP(CharSequence clientIP) {
		this.clientIP = clientIP;
	}

	public CharSequence getFilterName() {
		return filterName;
	}

	public void setFilterName(CharSequence filterName) {
		this.filterName = filterName;
	}

	public Line getTmpLineStorage() {
		return tmpLineStorage;
	}

	public void setTmpLineStorage(Line tmpLineStorage) {
		this.tmpLineStorage = tmpLineStorage;
	}

	public int getPassedActionCount() {
		return passedActionCount;
	}

	public void setPassedActionCount(int passedActionCount) {
		this.passedActionCount = passedActionCount;
	}

	public int getFailedActionCount() {
		return failedActionCount;
	}

	public void setFailedActionCount(int failedActionCount) {
		this.failedActionCount = failedActionCount;
	}

	public int getFilterCount() {
		return filterCount;
	}

	public void setFilterCount(int filterCount) {
		this.filterCount = filterCount;
	}

	public int getFilterLevel() {
		return filterLevel;
	}

	public void setFilterLevel(int filterLevel) {
		this.filterLevel = filterLevel;
	}

	public CharSequence getOperation() {
		return operation;
	}

	public void setOperation(CharSequence operation) {
		this.operation = operation;
	}

	public CharSequence getRequestID() {
		return requestID;
	}

	public void setRequestID(CharSequence requestID) {
		this.requestID = requestID;
	}

	public long getEscScheduledTime() {
		return escScheduledTime;
	}

	public String getEscScheduledTimeS() {
		return ARLogAnalyzer.dateFormatter.format(new Date(escScheduledTime));
	}

	/**
	 * The delay is computed from whatever startTime holds at this moment, so the start time must
	 * be set first. For example, a start of 10000 ms scheduled at 7000 ms gives a delay of 3.0
	 * seconds. Any call marks the line as delayed.
	 */
	public void setEscScheduledTime(long escScheduledTime) {
		this.escScheduledTime = escScheduledTime;
		escDelayed = true;
		delay =  ((double)(startTime - escScheduledTime) / 1000);
	}

	public CharSequence getPreviousEsc() {
		return previousEsc;
	}

	public void setPreviousEsc(CharSequence previousEsc) {
		this.previousEsc = previousEsc;
	}
	
	public boolean isDelayed() {
		return escDelayed;		
	}

	public double getDelay() {
		return delay;		
	}
	
	public String getDelayS() {
		return ARLogAnalyzer.formatSecondsHMS(delay);
	}

	public String getPrevEscEndTime() {
		return ARLogAnalyzer.dateFormatter.format(new Date(prevEscEndTime));
	}
	
	public void setPrevEscEndTime(long prevEscEndTime) {
		this.prevEscEndTime = prevEscEndTime;
	}
	
	public void setFps(double fps) {
		this.fps = fps;
	}

	public String getFpsS() {
		return String.format("%.2f", fps);
	}
	
	public Long getLineGap() {
		return lineGap;
	}
	
	/**
	 * The gaps are stored in milliseconds, so they are divided by 1000 before being formatted as
	 * hours, minutes and seconds.
	 */
	public String getLineGapS() {
		return ARLogAnalyzer.formatSecondsHMS((double) getLineGap() / 1000);
	}

	public void setLineGap(long lineGap) {
		this.lineGap = lineGap;
	}

	public Long getThreadGap() {
		return threadGap;
	}

	public String getThreadGapS() {
		return ARLogAnalyzer.formatSecondsHMS((double) getThreadGap() / 1000);
	}
	
	public void setThreadGap(long threadGap) {
		this.threadGap = threadGap;
	}
	
	public boolean ignoreThreadGap() {
		return ignoreThreadGap;
	}

	public void setIgnoreThreadGap(boolean ignoreThreadGap) {
		this.ignoreThreadGap = ignoreThreadGap;
	}

	public CharSequence getParentFolder() {
		return parentFolder;
	}

	public void setParentFolder(CharSequence parentFolder) {
		this.parentFolder = parentFolder;
	}

	/**
	 * Only fields that hold a value are written. Null or empty API source and client, a null type,
	 * and a zero line number or overlay group are all left out of the JSON object.
	 */
	public String getJSON() {
		JSONObject json = new JSONObject();
		if (!(apiSource == null || apiSource.length() == 0))
			json.put("remedy.ar.api_source", apiSource);
		if (type != null)
			json.put("remedy.ar.log_type", type);
		if (!(client == null || client.length() == 0))
			json.put("remedy.ar.client_type", client);
		if (lineNumber != 0)
			json.put("remedy.ar.line_number", lineNumber);		
		if (overlayGroup != 0)
			json.put("remedy.ar.overlay_group", overlayGroup);		
		return json.toString();
	}
	
	public int getConcurrentThreads() {
		return concurrentThreads;
	}

	public void setConcurrentThreads(int concurrentThreads) {
		this.concurrentThreads = concurrentThreads;
	}
	
	public CharSequence getUsing() {
		return using;
	}

	public void setUsing(CharSequence using) {
		this.using = using;
	}
}
