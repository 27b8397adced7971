package com.zaldetra;

import com.zaldetra.model.Column;
import com.zaldetra.model.Constants;
import com.zaldetra.model.Filter;
import com.zaldetra.model.GeneralStatistics;
import com.zaldetra.model.GroupWebOutput;
import com.zaldetra.model.LAFile;
import com.zaldetra.model.LAType;
import com.zaldetra.model.Line;
import com.zaldetra.model.LineGroup;
import com.zaldetra.model.QueueSummary;
import com.zaldetra.model.ThreadSummary;
import com.zaldetra.model.Transaction;
import com.zaldetra.model.WebRow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;

/**
 * Analyzes AR server logs (API, SQL, filter and escalation lines) with the model classes and
 * prints what they compute; with -json it prints one JSON object per line instead, with -w it also
 * writes the tables and the per-thread log pages as HTML.
 *
 * Usage: ARLogAnalyzer [-l language] [-json] [-w webFolder] logFile...
 */
public class ARLogAnalyzer {

	/** Read lines for the per-thread log pages only: keep the full text, skip most fields. */
	public static boolean prepare = false;
	public static boolean json = false;
	public static boolean localeFound = false;
	/** Timestamps written as "/* Tue Jul 26 2016 11:23:39.5480 *&#47;". */
	public static String logDateFormat = "EEE MMM dd yyyy HH:mm:ss.SSS";
	/** Leading timestamp of the date-first lines: "2016-07-26 11:23:39.5480 INFO  &lt;THREADID: ...". */
	public static String isLogDateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
	public static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	private static String locale;
	private static String language;
	private static String webFolder;

	/** Key phrases of the filter lines per language: start, end, check, passed, failed. */
	private static final Map<String, String[]> FILTER_PHRASES = Map.of("en", new String[] {
		"Start filter processing", "End of filter processing", "Checking ", "--> Passed", "--> Failed" });
	private static final Pattern SQL_TABLE = Pattern.compile("(?i)\\b(?:FROM|JOIN|INTO|UPDATE)\\s+([\\w$#.]+)");
	private static final Pattern FILTER_ACTION = Pattern.compile("^\\d+: .*");
	static final int PAGE_SIZE = 500;
	static final int TOP = 10;

	final List<Line> lines = new ArrayList<Line>();
	final List<Line> apiList = new ArrayList<Line>();
	final List<Line> sqlList = new ArrayList<Line>();
	final List<Line> escList = new ArrayList<Line>();
	final Map<String, LAType> typeMap = new TreeMap<String, LAType>();
	final Map<String, Transaction> transactionMap = new LinkedHashMap<String, Transaction>();
	final Map<String, Filter> filterMap = new LinkedHashMap<String, Filter>();
	final Map<CharSequence, QueueSummary> queueMap = new TreeMap<CharSequence, QueueSummary>();
	final GeneralStatistics statistics = new GeneralStatistics();
	private final StringBuilder html = new StringBuilder();

	public static void main(String[] args) throws IOException {
		long begin = System.currentTimeMillis();
		locale = null;
		language = null;
		webFolder = null;
		json = false;
		prepare = false;
		localeFound = false;
		List<LAFile> files = new ArrayList<LAFile>();
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "-l":
				locale = args[++i];
				break;
			case "-json":
				json = true;
				break;
			case "-w":
				webFolder = args[++i];
				break;
			default:
				files.add(new LAFile(new File(args[i]), files.size() + 1));
			}
		}
		if (files.isEmpty()) {
			System.err.println("Usage: ARLogAnalyzer [-l language] [-json] [-w webFolder] logFile...");
			System.exit(2);
		}
		ARLogAnalyzer analyzer = new ARLogAnalyzer();
		if (json) {
			for (Line line : read(files)) {
				String text = Objects.toString(line.getDetails(), "");
				if ("API".equals(Objects.toString(line.getType(), "")) && text.startsWith("+"))
					line.setClient(after(text, " from ", " (protocol", " at IP address"));
				System.out.println(new JSONObject(line.getJSON()).put("message", line.getFull()));
			}
			return;
		}
		if (isWeb()) {
			prepare = true;
			analyzer.writeLogPages(read(files));
			prepare = false;
		}
		analyzer.analyze(read(files));
		analyzer.statistics.setProcessingTime(formatSecondsHMS((System.currentTimeMillis() - begin) / 1000.0));
		analyzer.report(System.out);
		if (!localeFound)
			System.err.println("No line with a readable date was found");
	}

	public static String getLocale() {
		return locale;
	}

	public static void setLocale(String localeS) {
		locale = localeS;
	}

	/**
	 * The language code whose locale parses the whole date text with the given pattern: the default
	 * language first, then English, then every available one; null when none does.
	 */
	public static String findLocale(String dateTime, String dateFormat) {
		Set<String> languages = new LinkedHashSet<String>();
		languages.add(Locale.getDefault().getLanguage());
		languages.add("en");
		for (Locale available : Locale.getAvailableLocales())
			languages.add(available.getLanguage());
		for (String candidate : languages) {
			if (candidate.isEmpty())
				continue;
			SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, new Locale(candidate));
			formatter.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			if (formatter.parse(dateTime, position) != null && position.getIndex() == dateTime.length())
				return candidate;
		}
		return null;
	}

	public static String getLanguage() {
		return language;
	}

	/** Sets the language of the filter messages when the text holds one of its key phrases. */
	public static void findLanguage(CharSequence text) {
		for (Map.Entry<String, String[]> phrases : FILTER_PHRASES.entrySet())
			for (String phrase : phrases.getValue())
				if (text.toString().contains(phrase)) {
					language = phrases.getKey();
					return;
				}
	}

	public static String formatSecondsHMS(double seconds) {
		return formatSecondsHMS(seconds, 3);
	}

	/** Seconds as H:MM:SS with the given number of decimals, e.g. 3725.5 gives "1:02:05.500". */
	public static String formatSecondsHMS(double seconds, int decimals) {
		long scale = (long) Math.pow(10, decimals);
		long units = Math.round(Math.abs(seconds) * scale);
		long whole = units / scale;
		return (seconds < 0 ? "-" : "") + String.format("%d:%02d:%02d", whole / 3600, whole / 60 % 60, whole % 60)
			+ (decimals > 0 ? String.format(".%0" + decimals + "d", units % scale) : "");
	}

	public static boolean isWeb() {
		return webFolder != null;
	}

	/** Reads every file into lines; each line gets its page among the lines of its thread. */
	static List<Line> read(List<LAFile> files) throws IOException {
		List<Line> lines = new ArrayList<Line>();
		for (LAFile file : files) {
			try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(file.getFile()), StandardCharsets.UTF_8))) {
				String text;
				int lineNumber = 0;
				while ((text = reader.readLine()) != null) {
					lineNumber++;
					if (!text.trim().isEmpty())
						lines.add(new Line(text, file, lineNumber));
				}
			}
		}
		Map<String, Integer> threadLines = new HashMap<String, Integer>();
		for (Line line : lines)
			line.setPage((threadLines.merge(threadKey(line), 1, Integer::sum) - 1) / PAGE_SIZE);
		return lines;
	}

	private static String threadKey(Line line) {
		return line.getParentFolder() + ":" + line.getTID();
	}

	/** Turns the lines into API, SQL and escalation operations, filter transactions, spans and gaps. */
	void analyze(List<Line> read) {
		Map<String, Line> openApi = new HashMap<String, Line>();
		Map<String, Line> openSql = new HashMap<String, Line>();
		Map<String, Line> openEsc = new HashMap<String, Line>();
		Map<String, Line> lastEsc = new HashMap<String, Line>();
		Map<String, Long> nextEscTime = new HashMap<String, Long>();
		Map<String, Line> lastOnThread = new HashMap<String, Line>();
		Map<String, Filter> currentFilter = new HashMap<String, Filter>();
		Map<String, Boolean> filterPassed = new HashMap<String, Boolean>();
		Map<String, Integer> filterDepth = new HashMap<String, Integer>();
		Line previous = null;
		for (Line line : read) {
			if (line.getType() == null || line.getDetails() == null || line.getEpochTime() <= 0)
				continue;
			lines.add(line);
			String type = line.getType().toString(), key = threadKey(line), text = line.getDetails().toString();
			long time = line.getEpochTime();

			LAType laType = typeMap.computeIfAbsent(type, LAType::new);
			if (laType.getStartDate() == -1 || time < laType.getStartDate())
				laType.setStartDate(time);
			if (time > laType.getEndDate())
				laType.setEndDate(time);

			if (previous != null && previous.getFileNumber() == line.getFileNumber())
				line.setLineGap(time - previous.getEpochTime());
			previous = line;
			Line last = lastOnThread.put(key, line);
			if (last != null) {
				line.setThreadGap(time - last.getEpochTime());
				// after the end of an API call the thread waits for the next one: idle, not a gap
				line.setIgnoreThreadGap(last.getType().equals("API") && last.getDetails().toString().startsWith("-"));
			}

			switch (type) {
			case "API":
				if (text.startsWith("+")) {
					line.setApi(firstWord(text.substring(1)));
					line.setForm(after(text, " schema ", " entryId ", " from "));
					line.setClient(after(text, " from ", " (protocol", " at IP address"));
					line.setClientIP(after(text, " at IP address ", " "));
					start(line);
					openApi.put(key, line);
				} else if (text.startsWith("-")) {
					Line op = openApi.get(key);
					if (op != null && op.getApi().equals(firstWord(text.substring(1)))) {
						openApi.remove(key);
						end(op, line, !text.endsWith("FAIL"));
						apiList.add(op);
					}
				}
				break;
			case "SQL":
				String word = firstWord(text).toUpperCase();
				String wordClass = Constants.sqlWordMap.get(word);
				if ("S".equals(wordClass)) {
					// a statement without its own OK line ends where the thread's next one starts
					Line op = openSql.remove(key);
					if (op != null) {
						end(op, line, true);
						sqlList.add(op);
					}
					line.setSqlAction(word);
					Matcher matcher = SQL_TABLE.matcher(text);
					while (matcher.find())
						if (!line.getSqlTableList().contains(matcher.group(1)))
							line.addTable(matcher.group(1));
					start(line);
					openSql.put(key, line);
				} else if ("CS".equals(wordClass) || "CF".equals(wordClass)) {
					Line op = openSql.remove(key);
					if (op != null) {
						if ("CF".equals(wordClass))
							op.setFailMessage(text);
						end(op, line, "CS".equals(wordClass));
						sqlList.add(op);
					}
				}
				break;
			case "ESCL":
				if (text.startsWith("Checking ")) {
					String name = after(text, "Checking ", " (");
					line.setEscName(name);
					start(line);
					end(line, line, true);
					Long scheduled = nextEscTime.remove(name);
					String next = after(text, "next time ", ")");
					if (next.matches("\\d+"))
						nextEscTime.put(name, Long.parseLong(next) * 1000);
					Line prev = lastEsc.put(key, line);
					if (scheduled != null) {
						line.setEscScheduledTime(scheduled);
						if (prev != null) {
							line.setPreviousEsc(prev.getEscName());
							line.setPrevEscEndTime(prev.getEndTime());
						}
					}
					openEsc.put(key, line);
					escList.add(line);
				} else {
					Line op = openEsc.get(key);
					if (op != null)
						end(op, line, op.isSuccess() && !text.startsWith("ERROR"));
				}
				break;
			case "FLTR":
				String[] phrase = language == null ? null : FILTER_PHRASES.get(language);
				if (phrase == null)
					break;
				String trace = line.getTrace().toString();
				text = text.trim();
				Transaction transaction = transactionMap.get(trace);
				// the filter being checked, per transaction and nesting depth: a nested run leaves the outer one's
				String slot = trace + ":" + filterDepth.get(trace);
				if (text.startsWith(phrase[0])) {
					if (transaction == null) {
						transaction = new Transaction(trace, line.getLineNumber(), line.getFileNumber(), line.getTID());
						transaction.setParentFolder(line.getParentFolder());
						transaction.setOperation(after(text, "Operation - ", " on "));
						transaction.setForm(after(text, " on ", " - "));
						transaction.setRequest(text.substring(text.lastIndexOf(" - ") + 3));
						transactionMap.put(trace, transaction);
					}
					transaction.setLevel(String.valueOf(filterDepth.merge(trace, 1, Integer::sum) - 1));
					transaction.setFilterCount(String.valueOf(transaction.getFilterCount()), time);
				} else if (text.startsWith(phrase[1])) {
					filterDepth.merge(trace, -1, Integer::sum);
					if (transaction != null)
						transaction.setFilterCount(String.valueOf(transaction.getFilterCount()), time);
				} else if (text.startsWith(phrase[2])) {
					String name = after(text, phrase[2], " (");
					Filter filter = filterMap.get(name);
					if (filter == null) {
						filter = new Filter(name);
						filter.setTransID(trace);
						filter.setLineNumber(line.getLineNumber());
						filter.setFileNumber(line.getFileNumber());
						filterMap.put(name, filter);
					}
					currentFilter.put(slot, filter);
					if (transaction != null)
						transaction.setFilterCount(String.valueOf(transaction.getFilterCount() + 1), time);
				} else if (currentFilter.containsKey(slot)) {
					Filter filter = currentFilter.get(slot);
					if (text.startsWith(phrase[3])) {
						filter.addPassed(1);
						filterPassed.put(slot, true);
					} else if (text.startsWith(phrase[4])) {
						filter.addFailed(1);
						filterPassed.put(slot, false);
					} else if (FILTER_ACTION.matcher(text).matches()) {
						if (filterPassed.getOrDefault(slot, true))
							filter.incrementPassed(trace);
						else
							filter.incrementFailed(trace);
					}
				}
				break;
			}
		}

		List<Line> threadOps = new ArrayList<Line>(apiList);
		threadOps.addAll(escList);
		Collections.sort(threadOps, Line.lineQueueA);
		for (Line op : threadOps)
			queueMap.computeIfAbsent(op.getQueue(), QueueSummary::new).addLine(op);

		List<Line> ops = new ArrayList<Line>(apiList);
		ops.addAll(sqlList);
		ops.addAll(escList);
		if (!lines.isEmpty()) {
			long first = Collections.min(lines, Line.lineTimeA).getEpochTime();
			long lastTime = Collections.max(lines, Line.lineTimeA).getEpochTime();
			statistics.setStartTime(dateFormatter.format(new Date(first)));
			statistics.setEndTime(dateFormatter.format(new Date(lastTime)));
			statistics.setElapsedTime(formatSecondsHMS((lastTime - first) / 1000.0));
		}
		statistics.setTotalLines(read.size());
		statistics.setApiCount(apiList.size());
		statistics.setSqlCount(sqlList.size());
		statistics.setEscCount(escList.size());
		statistics.setApiExceptionCount((int) apiList.stream().filter(l -> !l.isSuccess()).count());
		statistics.setSqlExceptionCount((int) sqlList.stream().filter(l -> !l.isSuccess()).count());
		statistics.setEscExceptionCount((int) escList.stream().filter(l -> !l.isSuccess()).count());
		statistics.setFilterCount(filterMap.values().stream().mapToInt(f -> f.getPassCount() + f.getFailCount()).sum());
		statistics.setFormCount(distinct(apiList, l -> Stream.of(l.getForm().toString())));
		statistics.setTableCount(distinct(sqlList, l -> l.getSqlTableList().stream()));
		statistics.setUserCount(distinct(ops, l -> Stream.of(l.getUser().toString())));
		statistics.setTotalThreadCount(distinct(lines, l -> Stream.of(threadKey(l))));
		Map<String, Integer> threadCountMap = new TreeMap<String, Integer>();
		for (QueueSummary queue : queueMap.values())
			threadCountMap.put(queue.getQueueName().toString(), queue.getThreadMap().size());
		statistics.setThreadCountMap(threadCountMap);
	}

	private static void start(Line op) {
		op.setStartTime(op.getEpochTime());
		op.setStartLineNumber(op.getLineNumber());
	}

	private static void end(Line op, Line endLine, boolean success) {
		op.setEndTime(endLine.getEpochTime());
		op.setEndLineNumber(endLine.getLineNumber());
		op.setEndFileNumber(endLine.getFileNumber());
		op.setEndPage(endLine.getPage());
		op.setSuccess(success);
	}

	private static String firstWord(String text) {
		return text.trim().split("\\s+")[0];
	}

	/** The text after start, cut at the first of the ends found; empty when start is missing. */
	private static String after(String text, String start, String... ends) {
		int index = text.indexOf(start);
		if (index < 0)
			return "";
		String value = text.substring(index + start.length());
		for (String end : ends)
			if (value.contains(end))
				value = value.substring(0, value.indexOf(end));
		return value.trim();
	}

	private static int distinct(List<Line> list, Function<Line, Stream<String>> values) {
		return (int) list.stream().flatMap(values).filter(s -> !s.isEmpty()).distinct().count();
	}

	void report(PrintStream out) throws IOException {
		out.println("General statistics");
		out.println("  Start time:        " + statistics.getStartTime());
		out.println("  End time:          " + statistics.getEndTime());
		out.println("  Elapsed time:      " + statistics.getElapsedTime());
		out.println("  Processing time:   " + statistics.getProcessingTime());
		out.println("  Lines:             " + statistics.getTotalLines());
		out.println("  API calls:         " + statistics.getApiCount() + " (" + statistics.getApiExceptionCount() + " failed)");
		out.println("  SQL statements:    " + statistics.getSqlCount() + " (" + statistics.getSqlExceptionCount() + " failed)");
		out.println("  Escalations:       " + statistics.getEscCount() + " (" + statistics.getEscExceptionCount() + " failed)");
		out.println("  Filters checked:   " + statistics.getFilterCount());
		out.println("  Forms:             " + statistics.getFormCount());
		out.println("  Tables:            " + statistics.getTableCount());
		out.println("  Users:             " + statistics.getUserCount());
		out.println("  Threads:           " + statistics.getTotalThreadCount());
		out.println("  Threads per queue: " + statistics.getThreadCountMap());
		out.println();
		out.println(String.format("%-6s %-23s %-23s %s", "Type", "Start", "End", "Duration"));
		for (LAType type : typeMap.values())
			out.println(String.format("%-6s %-23s %-23s %s", type.getType(), type.getStartDateS(), type.getEndDateS(), type.getDuration()));
		out.println();

		html.append("<html><head><meta charset=\"UTF-8\"><title>AR log analysis</title></head><body>\n");
		groupTable(out, "API by form", apiList, "API", "Form", l -> List.of(l.getForm().toString()));
		groupTable(out, "API by user", apiList, "API", "User", l -> List.of(l.getUser().toString()));
		groupTable(out, "API by client", apiList, "API", "Client", l -> List.of(l.getClient().toString()));
		groupTable(out, "API by client IP", apiList, "API", "Client IP", l -> List.of(Objects.toString(l.getClientIP(), "")));
		groupTable(out, "API by queue", apiList, "API", "Queue", l -> List.of(l.getQueue().toString()));
		groupTable(out, "SQL by table", sqlList, "SQL", "Table", l -> l.getSqlTableList());
		groupTable(out, "SQL by user", sqlList, "SQL", "User", l -> List.of(l.getUser().toString()));
		groupTable(out, "Escalations by queue", escList, "Escalation", "Queue", l -> List.of(l.getQueue().toString()));

		out.println("Queues and threads");
		out.println(String.format("%-12s %-12s %5s %7s %11s %11s %11s %11s %6s", "Queue", "Thread", "Count", "Q Count",
			"Q Time", "Active Time", "Idle Time", "Total Time", "Busy %"));
		for (QueueSummary queue : queueMap.values())
			for (ThreadSummary thread : queue.getThreadMap().values()) {
				double span = (thread.getLastThreadReference() - thread.getFirstThreadReference()) / 1000.0;
				out.println(String.format("%-12s %-12s %5d %7d %11s %11s %11s %11s %6s", queue.getQueueName(),
					thread.getThreadID(), thread.getCount(), thread.getQueueCount(), formatSecondsHMS(thread.getQueueTime(), 1),
					formatSecondsHMS(thread.getActiveTime()), formatSecondsHMS(thread.getIdleTime()),
					formatSecondsHMS(thread.getTotalTime(), 0), span > 0 ? String.format("%.1f", thread.getActiveTime() * 100 / span) : ""));
			}
		out.println();

		filters(out, "Filters by executions", Filter.executionCountIndividualFilter);
		filters(out, "Filters by actions", Filter.executionCount);
		transactions(out, "Filter transactions by filter count", Transaction.transactionFilters);
		transactions(out, "Filter transactions by level", Transaction.transactionLevel);

		top(out, "Longest API calls", apiList, Line.lineDurationD, l -> l.getDuration().toString());
		top(out, "Longest SQL statements", sqlList, Line.lineDurationD, l -> l.getDuration().toString());
		top(out, "Longest escalations", escList, Line.lineDurationD, l -> l.getDuration().toString());
		top(out, "Longest API queue times", apiList, Line.lineQueueTimeD, Line::getQueueTimeS);
		top(out, "Escalation delays (scheduled, previous escalation on the thread and its end)",
			escList.stream().filter(Line::isDelayed).collect(Collectors.toList()), Line.lineEscDelayD,
			l -> l.getDelayS() + " " + l.getEscScheduledTimeS() + " "
				+ (l.getPreviousEsc() == null ? "-" : l.getPreviousEsc() + " " + l.getPrevEscEndTime()));
		top(out, "Largest gaps between lines", lines, Line.lineLineGapD, Line::getLineGapS);
		top(out, "Largest gaps within a thread", lines.stream().filter(l -> !l.ignoreThreadGap()).collect(Collectors.toList()),
			Line.lineThreadGapD, Line::getThreadGapS);

		if (isWeb())
			write("index.html", html.append("</body></html>\n"));
	}

	private void groupTable(PrintStream out, String title, List<Line> ops, String opColumn, String groupColumn,
		Function<Line, List<String>> groupValues) {
		Map<String, LineGroup> groupMap = new TreeMap<String, LineGroup>();
		for (Line op : ops)
			for (String value : groupValues.apply(op))
				groupMap.computeIfAbsent(value, LineGroup::new).addLine(op);
		if (groupMap.isEmpty())
			return;
		int groupWidth = groupMap.keySet().stream().mapToInt(String::length).max().getAsInt();
		int opWidth = ops.stream().flatMap(l -> Stream.of(l.getApi(), l.getSqlAction(), l.getEscName()))
			.filter(Objects::nonNull).mapToInt(CharSequence::length).max().getAsInt();
		List<Column> columns = List.of(new Column(groupColumn, groupWidth, "-"), new Column(opColumn, opWidth, "-"),
			new Column("Count", 5), new Column("OK", 5), new Column("Fail", 5), new Column("MIN Time", 11),
			new Column("MAX Time", 11), new Column("AVG Time", 11), new Column("SUM Time", 11),
			new Column("MIN Line", 8), new Column("MAX Line", 8));
		List<String> headerList = new ArrayList<String>();
		StringBuilder header = new StringBuilder();
		for (Column column : columns) {
			column.reset();
			headerList.add(column.getName());
			header.append(header.length() == 0 ? "" : " ").append(String.format(column.getFormat(), column.getName()));
		}
		List<LineGroup> groups = new ArrayList<LineGroup>(groupMap.values());
		for (LineGroup group : groups)
			group.process("SUM", columns, false);
		Collections.sort(groups, LineGroup.apiSort);

		out.println(title);
		out.println(header);
		for (LineGroup group : groups)
			out.print(group.getOutput());
		out.println();

		if (isWeb()) {
			GroupWebOutput table = new GroupWebOutput();
			table.setHeaderList(headerList);
			table.setWebRowList(groups.stream().map(LineGroup::getWebRowList).collect(Collectors.toList()));
			table.setSummaryList(groups.stream().map(LineGroup::getSummaryRow).collect(Collectors.toList()));
			WebRow total = new WebRow();
			int success = groups.stream().mapToInt(LineGroup::getTotalSuccess).sum();
			int fail = groups.stream().mapToInt(LineGroup::getTotalFail).sum();
			total.setGroupValue("Total");
			total.setTotalCount(success + fail);
			total.setSuccessCount(success);
			total.setFailCount(fail > 0 ? String.valueOf(fail) : "");
			total.setSumTime(formatSecondsHMS(groups.stream().mapToDouble(LineGroup::getSumDuration).sum()));
			table.setSummaryRow(total);
			htmlTable(title, table);
		}
	}

	private void htmlTable(String title, GroupWebOutput table) {
		html.append("<h2>").append(escape(title)).append("</h2>\n<table border=\"1\">\n<tr>");
		for (String header : table.getHeaderList())
			html.append("<th>").append(escape(header)).append("</th>");
		html.append("</tr>\n");
		for (int i = 0; i < table.getWebRowList().size(); i++) {
			for (WebRow row : table.getWebRowList().get(i))
				htmlRow(table.getHeaderList(), row, "td");
			htmlRow(table.getHeaderList(), table.getSummaryList().get(i), "th");
		}
		htmlRow(table.getHeaderList(), table.getSummaryRow(), "th");
		html.append("</table>\n");
	}

	private void htmlRow(List<String> headerList, WebRow row, String cell) {
		html.append("<tr>");
		for (String header : headerList) {
			String value;
			switch (header) {
			case "API":
			case "SQL":
			case "Escalation":
				value = escape(row.getGroup());
				break;
			case "Count":
				value = row.getTotalCount() > 0 ? String.valueOf(row.getTotalCount()) : "";
				break;
			case "OK":
				value = row.getTotalCount() > 0 ? String.valueOf(row.getSuccessCount()) : "";
				break;
			case "Fail":
				value = escape(row.getFailCount());
				break;
			case "MIN Time":
				value = escape(row.getMinTime());
				break;
			case "MAX Time":
				value = escape(row.getMaxTime());
				break;
			case "AVG Time":
				value = escape(row.getAvgTime());
				break;
			case "SUM Time":
				value = escape(row.getSumTime());
				break;
			case "MIN Line":
				value = row.getMinThread() == null ? "" : link(row.getMinName(), row.getMinLine());
				break;
			case "MAX Line":
				value = row.getMaxThread() == null ? "" : link(row.getMaxName(), row.getMaxLine());
				break;
			default:
				value = escape(row.getGroupValue());
			}
			html.append('<').append(cell).append('>').append(value).append("</").append(cell).append('>');
		}
		html.append("</tr>\n");
	}

	private void filters(PrintStream out, String title, Comparator<Filter> order) {
		if (filterMap.isEmpty())
			return;
		List<Filter> filters = new ArrayList<Filter>(filterMap.values());
		Collections.sort(filters, order);
		String format = "%-40s %6s %6s %14s %14s";
		out.println(title);
		out.println(String.format(format, "Filter", "Passed", "Failed", "Passed actions", "Failed actions"));
		for (Filter filter : filters.subList(0, Math.min(TOP, filters.size())))
			out.println(String.format(format, filter.getName(), filter.getPassCount(), filter.getFailCount(),
				filter.getPassedActionCount(), filter.getFailedActionCount()));
		out.println();
	}

	private void transactions(PrintStream out, String title, Comparator<Transaction> order) {
		if (transactionMap.isEmpty())
			return;
		List<Transaction> transactions = new ArrayList<Transaction>(transactionMap.values());
		Collections.sort(transactions, order);
		String format = "%-14s %-12s %6s %-6s %-20s %-18s %5s %7s %8s";
		out.println(title);
		out.println(String.format(format, "Transaction", "Thread", "Line", "Op", "Form", "Request", "Level", "Filters", "FPS"));
		for (Transaction t : transactions.subList(0, Math.min(TOP, transactions.size())))
			out.println(String.format(format, t.getTransID(), t.getTid(), t.getLineNumber(), t.getOperation(), t.getForm(),
				t.getRequest(), t.getLevel(), t.getFilterCount(), String.format("%.1f", t.getFPS())));
		out.println();
	}

	private void top(PrintStream out, String title, List<Line> list, Comparator<Line> order, Function<Line, String> value) {
		if (list.isEmpty())
			return;
		List<Line> sorted = new ArrayList<Line>(list);
		Collections.sort(sorted, order);
		sorted = sorted.subList(0, Math.min(TOP, sorted.size()));
		out.println(title);
		if (isWeb())
			html.append("<h2>").append(escape(title)).append("</h2>\n<table border=\"1\">\n");
		for (Line line : sorted) {
			String time = dateFormatter.format(new Date(line.getEpochTime()));
			out.println(String.format("%s  %s  %s:%d  %s  %s", value.apply(line), time, line.getFileName(),
				line.getLineNumber(), line.getTID(), line.getDetails()));
			if (isWeb())
				html.append("<tr><td>").append(escape(value.apply(line))).append("</td><td>").append(time).append("</td><td>")
					.append(link(line.getName(), line.getFileName() + ":" + line.getLineNumber())).append("</td><td>")
					.append(escape(line.getTID())).append("</td><td>").append(escape(line.getDetails())).append("</td></tr>\n");
		}
		if (isWeb())
			html.append("</table>\n");
		out.println();
	}

	/** Writes each thread's lines as pages logtext/folder/TID-page.html with an anchor file-line per line. */
	void writeLogPages(List<Line> read) throws IOException {
		Map<String, StringBuilder> pages = new LinkedHashMap<String, StringBuilder>();
		for (Line line : read) {
			if (line.getTID() == null || line.getTID().length() == 0)
				continue;
			String name = line.getName().toString();
			pages.computeIfAbsent(name.substring(0, name.indexOf('#')), page -> new StringBuilder("<html><body><pre>\n"))
				.append("<a name=\"").append(name.substring(name.indexOf('#') + 1)).append("\"></a>")
				.append(escape(line.getFull())).append('\n');
		}
		for (Map.Entry<String, StringBuilder> page : pages.entrySet())
			write(page.getKey(), page.getValue().append("</pre></body></html>\n"));
	}

	private static void write(String name, CharSequence content) throws IOException {
		Path path = Paths.get(webFolder, name);
		Files.createDirectories(path.getParent());
		Files.write(path, content.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String link(CharSequence href, Object text) {
		return "<a href=\"" + escape(href) + "\">" + escape(String.valueOf(text)) + "</a>";
	}

	private static String escape(CharSequence text) {
		if (text == null)
			return "";
		return text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
