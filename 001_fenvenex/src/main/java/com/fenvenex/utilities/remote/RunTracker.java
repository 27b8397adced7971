/*
 * Keeps a history of remote request runs, each split into named steps, in an insertion-ordered map
 * keyed by request id. When a directory is set, each run is also kept in one JSON file. init loads
 * saved runs, start creates a run, begin, detail, done and fail move its steps along, finish
 * closes it, and the report methods record later attempts to send the result. Each change bumps a
 * global version, so changesSince returns only the runs changed since a caller's last version.
 * Runs loaded from disk stay frozen as their stored JSON: step calls ignore them, and only the
 * report methods patch that text.
 */
package com.fenvenex.utilities.remote;

import com.fenvenex.server.main.ServerConsoleHandler;

import java.util.LinkedHashMap;

public class RunTracker
{
	public static final int RETAIN_DAYS = 30;
	/**
	 * Longest detail text kept per entry, in characters; longer values are cut in detail.
	 */
	private static final int MAX_DETAIL = 4000;
	/**
	 * Run records keyed by request id, in insertion order; a new start with an existing id
	 * replaces the old record.
	 */
	private static final LinkedHashMap<String, RunRecord> runs = new LinkedHashMap<>();
	/**
	 * Null means history is kept in memory only and no files are written or deleted.
	 */
	private static java.io.File directory = null;
	/**
	 * Arrival counter; changesSince sorts on it, newest first.
	 */
	private static long seq = 0;
	/**
	 * Global change counter; each record stores the value from its last change.
	 */
	private static long version = 0;
	private static final RunTracker LOG = new RunTracker();

	/**
	 * Key and label pairs for each run type. Report is last in every list, which the disk patch in
	 * updateReport relies on.
	 */
	private static final String[][] QUERY_STEPS =
	{ { "received", "Request received" }, { "accepted", "Accepted" }, { "connect", "Connect to database" }, { "extract", "Run query" }, { "encrypt", "Encrypt results" }, { "upload", "Upload to FenveNex" }, { "report", "Report result" } };

	private static final String[][] PUSH_STEPS =
	{ { "received", "Request received" }, { "accepted", "Accepted" }, { "connect", "Connect to database" }, { "download", "Download file" }, { "decrypt", "Decrypt file" }, { "load", "Load into table" }, { "report", "Report result" } };

	private static final String[][] OTHER_STEPS = { { "received", "Request received" }, { "report", "Report result" } };

	private static final String WAITING_MESSAGE = "FenveNex could not be told the result yet, so it still shows this request as running. The adapter keeps trying.";

	/**
	 * Must run before runs are saved to disk; until then directory is null.
	 */
	public static synchronized void init(java.io.File directory)
	{
		RunTracker.directory = directory;

		if (!RunTracker.directory.exists() && !RunTracker.directory.mkdirs())
		{
			ServerConsoleHandler.error(LOG, "Cannot create run directory [" + RunTracker.directory.getAbsolutePath() + "], run history is kept in memory only");
			RunTracker.directory = null;
			return;
		}

		// The cast to long comes before the multiplication because 30*24*60*60*1000 =
		// 2,592,000,000 overflows an int.
		long cutoff = System.currentTimeMillis() - (long) RETAIN_DAYS * 24 * 60 * 60 * 1000;

		java.io.File[] files = RunTracker.directory.listFiles((dir, name) -> name.endsWith(".json"));

		if (files == null)
		{
			return;
		}

		// File names begin with the received time, so loading in name order gives seq values in
		// that order.
		java.util.Arrays.sort(files, java.util.Comparator.comparing(java.io.File::getName));

		for (java.io.File file : files)
		{
			try
			{
				RunRecord record = fromJson(java.nio.file.Files.readString(file.toPath(), java.nio.charset.StandardCharsets.UTF_8));

				// Unparseable files and runs older than the retention period are deleted instead
				// of loaded.
				if (record == null || record.received < cutoff)
				{
					file.delete();
					continue;
				}

				// A run still marked running on disk cannot finish now, so its state becomes
				// interrupted. The stored text is patched only when it begins with the running
				// state.
				if ("running".equals(record.state))
				{
					record.state = "interrupted";
					record.message = "The adapter stopped before this request finished.";
					record.frozenJson = record.frozenJson.replaceFirst("^\\{\"state\":\"running\"", "{\"state\":\"interrupted\"");
					java.nio.file.Files.writeString(file.toPath(), record.frozenJson, java.nio.charset.StandardCharsets.UTF_8);
				}

				record.seq = ++seq;
				record.version = ++version;
				runs.put(record.requestId, record);
			}
			catch (java.io.IOException e)
			{
				ServerConsoleHandler.error(LOG, "Cannot read run file [" + file.getName() + "]: " + e.getMessage());
			}
		}

		ServerConsoleHandler.info(LOG, "Loaded " + runs.size() + " request runs from [" + RunTracker.directory.getAbsolutePath() + "]");
	}

	/**
	 * Records the arrival of a request. The run type is lowercased to pick its step list; unknown
	 * or missing types get only the received and report steps. Older finished runs are pruned
	 * here, then the new run is saved.
	 */
	public static synchronized void start(RemoteControlMessage message, FenvenexServerEntry entry, String database)
	{
		RunRecord record = new RunRecord();
		record.requestId = message.requestId;
		record.type = message.requestType == null ? "" : message.requestType.toLowerCase();
		record.server = entry == null ? "" : entry.getEntryname();
		record.database = database;
		record.received = System.currentTimeMillis();
		record.seq = ++seq;

		for (String[] def : "query".equals(record.type) ? QUERY_STEPS : "push".equals(record.type) ? PUSH_STEPS : OTHER_STEPS)
		{
			record.steps.add(new RunRecord.Step(def[0], def[1]));
		}

		runs.put(record.requestId, record);
		prune();
		changed(record);
	}

	/**
	 * Unknown runs, frozen runs and unknown keys are ignored. The step that current() returns is
	 * marked done before the named step starts running.
	 */
	public static synchronized void begin(String requestId, String key)
	{
		RunRecord record = live(requestId);

		if (record == null || record.step(key) == null)
		{
			return;
		}

		RunRecord.Step current = record.current();

		if (current != null)
		{
			finishStep(current);
		}

		RunRecord.Step step = record.step(key);
		step.state = "running";
		step.started = System.currentTimeMillis();
		changed(record);
	}

	public static synchronized void detail(String requestId, String key, String label, Object value)
	{
		RunRecord record = live(requestId);

		if (record == null || record.step(key) == null || value == null)
		{
			return;
		}

		String text = String.valueOf(value);

		// For example, a 4,500-character value keeps its first 4,000 characters followed by " …
		// (500 more characters)".
		if (text.length() > MAX_DETAIL)
		{
			text = text.substring(0, MAX_DETAIL) + " … (" + (text.length() - MAX_DETAIL) + " more characters)";
		}

		record.step(key).details.add(new String[] { label, text });
		changed(record);
	}

	public static synchronized void done(String requestId, String key)
	{
		RunRecord record = live(requestId);

		if (record == null || record.step(key) == null)
		{
			return;
		}

		RunRecord.Step step = record.step(key);

		// A step finished without begin gets a start time equal to its finish time rather than
		// zero.
		if (step.started == 0)
		{
			step.started = System.currentTimeMillis();
		}

		finishStep(step);
		changed(record);
	}

	public static synchronized void fail(String requestId, String key, String error)
	{
		RunRecord record = live(requestId);

		if (record == null)
		{
			return;
		}

		// A null or unknown key falls back to whichever step is current.
		RunRecord.Step step = key != null ? record.step(key) : record.current();

		if (step == null)
		{
			step = record.current();
		}

		long now = System.currentTimeMillis();

		if (step != null)
		{
			if (step.started == 0)
			{
				step.started = now;
			}

			step.state = "error";
			step.finished = now;
			step.error = error;
		}

		for (RunRecord.Step remaining : record.steps)
		{
			// Pending steps are marked skipped, but report stays pending so finish can still
			// record the outcome.
			if ("pending".equals(remaining.state) && !"report".equals(remaining.key))
			{
				remaining.state = "skipped";
			}
		}

		record.state = "error";
		record.message = error == null ? "" : error;
		changed(record);
	}

	/**
	 * Closes a run. The status text comes from the run's state, so a run that failed earlier
	 * reports Error. When the report could not be sent, willRetry chooses between waiting with
	 * reportPending set and a final error.
	 */
	public static synchronized void finish(String requestId, boolean sent, boolean willRetry, String message)
	{
		RunRecord record = live(requestId);

		if (record == null)
		{
			return;
		}

		RunRecord.Step step = record.step("report");

		if (step != null)
		{
			if (step.started == 0)
			{
				step.started = System.currentTimeMillis();
			}

			String status = "error".equals(record.state) ? "Error" : "Success";

			if (sent)
			{
				step.details.add(new String[] { "Status sent", status });
				finishStep(step);
			}
			else
			{
				step.details.add(new String[] { "Status to send", status });
				step.details.add(new String[] { "Attempt 1", "Failed: FenveNex did not accept it (see the server log)" });
				step.finished = System.currentTimeMillis();

				if (willRetry)
				{
					step.state = "waiting";
					step.error = WAITING_MESSAGE;
					record.reportPending = true;
				}
				else
				{
					step.state = "error";
					step.error = "FenveNex could not be told the result. See the server log.";
				}
			}
		}

		// Only a run still running becomes success, so an error set by fail is kept along with its
		// message.
		if ("running".equals(record.state))
		{
			record.state = "success";
			record.message = message == null ? "" : message;
		}

		record.finished = System.currentTimeMillis();
		changed(record);
	}

	public static synchronized void reportSent(String requestId, int attempt)
	{
		updateReport(requestId, "done", null, "Attempt " + attempt, "Sent", false);
	}

	public static synchronized void reportRetried(String requestId, int attempt, long nextTry)
	{
		// The next try is shown as HH:mm:ss in the default time zone.
		updateReport(requestId, "waiting", WAITING_MESSAGE, "Attempt " + attempt, "Failed; next try at " + new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date(nextTry)), true);
	}

	public static synchronized void reportAbandoned(String requestId, int attempts)
	{
		updateReport(requestId, "error", "FenveNex could not be told the result after " + attempts + " attempts. It still shows this request as running.", "Gave up", "After " + attempts + " attempts", false);
	}

	/**
	 * Uses runs.get rather than live, so it also updates runs loaded from disk. Live runs get
	 * their report step changed and are saved through changed. Frozen runs get their stored JSON
	 * edited in place.
	 */
	private static void updateReport(String requestId, String state, String error, String label, String value, boolean replaceAttempt)
	{
		RunRecord record = runs.get(requestId);

		if (record == null)
		{
			return;
		}

		long now = System.currentTimeMillis();
		record.reportPending = "waiting".equals(state);

		if (record.frozenJson == null)
		{
			RunRecord.Step step = record.step("report");

			if (step != null)
			{
				step.state = state;
				step.error = error;
				step.finished = now;

				// Replaces the previous retry line only when the details hold more than two
				// entries. After finish adds "Status to send" and "Attempt 1", the first retry is
				// added, and later retries replace the one before.
				if (replaceAttempt && !step.details.isEmpty() && step.details.get(step.details.size() - 1)[0].startsWith("Attempt ") && step.details.size() > 2)
				{
					step.details.remove(step.details.size() - 1);
				}

				step.details.add(new String[] { label, value });
			}

			changed(record);
			return;
		}

		// Record was loaded from disk: patch the report step directly in the stored JSON
		String json = record.frozenJson;
		// The report step is taken as the text from the last report key up to the last "]}]}",
		// which only works while report is the final step.
		int start = json.lastIndexOf("{\"key\":\"report\"");
		int end = json.lastIndexOf("]}]}");

		if (start < 0 || end < start)
		{
			return;
		}

		String piece = json.substring(start, end);
		piece = piece.replaceFirst("\"state\":\"[a-z]*\"", "\"state\":\"" + state + "\"");
		piece = piece.replaceFirst("\"finished\":\\d+", "\"finished\":" + now);
		// quoteReplacement keeps any $ or \ in the error text from being read as group references.
		piece = piece.replaceFirst("\"error\":(null|\"(?:\\\\.|[^\"\\\\])*\")", java.util.regex.Matcher.quoteReplacement("\"error\":" + RunRecord.q(error)));

		String entry = "[" + RunRecord.q(label) + "," + RunRecord.q(value) + "]";

		if (replaceAttempt)
		{
			// Removes a trailing entry for attempt 2 or higher, so "Attempt 1" is always kept.
			piece = piece.replaceFirst(",\\[\"Attempt (?:[2-9]|\\d\\d+)\",\"(?:\\\\.|[^\"\\\\])*\"\\]$", "");
		}

		// A details array that is still empty ends in '[', so no comma goes before the first
		// entry.
		piece += piece.endsWith("[") ? entry : "," + entry;

		String newJson = json.substring(0, start) + piece + json.substring(end);
		newJson = newJson.replaceFirst("\"reportPending\":(true|false)", "\"reportPending\":" + record.reportPending);

		record.frozenJson = newJson;
		// The frozen text is kept as is, so the run stays frozen after the patch.
		record.version = ++version;

		if (directory != null)
		{
			try
			{
				java.nio.file.Files.writeString(fileFor(record).toPath(), newJson, java.nio.charset.StandardCharsets.UTF_8);
			}
			catch (java.io.IOException e)
			{
				ServerConsoleHandler.error(LOG, "Cannot save run [" + record.requestId + "]: " + e.getMessage());
			}
		}
	}

	/**
	 * The version in the result is the current global counter, which the caller passes back as
	 * since on its next call. At most limit runs are listed, newest arrival first.
	 */
	public static synchronized String changesSince(long since, int limit)
	{
		java.util.List<RunRecord> changed = new java.util.ArrayList<>();

		for (RunRecord record : runs.values())
		{
			if (record.version > since)
			{
				changed.add(record);
			}
		}

		changed.sort((a, b) -> Long.compare(b.seq, a.seq));

		StringBuilder json = new StringBuilder("{\"version\":").append(version).append(",\"runs\":[");

		for (int i = 0; i < changed.size() && i < limit; i++)
		{
			if (i > 0)
			{
				json.append(',');
			}

			json.append(changed.get(i).toSummaryJson());
		}

		return json.append("]}").toString();
	}

	public static synchronized String get(String requestId)
	{
		RunRecord record = runs.get(requestId);
		return record == null ? null : record.toJson();
	}

	private static RunRecord live(String requestId)
	{
		RunRecord record = runs.get(requestId);
		// Frozen runs count as not live, which makes the step methods ignore them.
		return record != null && record.frozenJson == null ? record : null;
	}

	private static void finishStep(RunRecord.Step step)
	{
		step.state = "done";
		step.finished = System.currentTimeMillis();
	}

	/**
	 * Every live change goes through here. It bumps the version, drops any frozen text so toJson
	 * builds from the fields, and rewrites the run's file.
	 */
	private static void changed(RunRecord record)
	{
		record.version = ++version;
		record.frozenJson = null;

		if (directory == null)
		{
			return;
		}

		try
		{
			java.nio.file.Files.writeString(fileFor(record).toPath(), record.toJson(), java.nio.charset.StandardCharsets.UTF_8);
		}
		catch (java.io.IOException e)
		{
			ServerConsoleHandler.error(LOG, "Cannot save run [" + record.requestId + "]: " + e.getMessage());
		}
	}

	private static java.io.File fileFor(RunRecord record)
	{
		// Because received never changes, a run keeps the same file. Characters other than
		// letters, digits and '-' become '_', so "a.b/c" gives "..._a_b_c.json".
		return new java.io.File(directory, record.received + "_" + record.requestId.replaceAll("[^A-Za-z0-9-]", "_") + ".json");
	}

	private static void prune()
	{
		long cutoff = System.currentTimeMillis() - (long) RunTracker.RETAIN_DAYS * 24 * 60 * 60 * 1000;

		runs.values().removeIf(record ->
		{
			// Running runs are kept whatever their age. Pruning happens only when a new run
			// starts.
			if (record.received < cutoff && !"running".equals(record.state))
			{
				if (directory != null)
				{
					fileFor(record).delete();
				}

				return true;
			}

			return false;
		});
	}

	/**
	 * Fills only the top-level fields; steps stay in the frozen text. Returns null when requestId
	 * or state is missing, and init then deletes the file.
	 */
	private static RunRecord fromJson(String json)
	{
		RunRecord record = new RunRecord();
		record.frozenJson = json;
		record.state = str(json, "state");
		record.requestId = str(json, "requestId");
		record.type = str(json, "type");
		record.server = str(json, "server");
		record.database = str(json, "database");
		record.message = str(json, "message");
		record.received = num(json, "received");
		record.finished = num(json, "finished");
		record.reportPending = json.contains("\"reportPending\":true");
		return record.requestId != null && record.state != null ? record : null;
	}

	/**
	 * Returns the first "name": match anywhere in the text, so a record-level field must appear
	 * before any step field with the same name. A JSON null gives a Java null.
	 */
	static String str(String json, String name)
	{
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\"" + name + "\":(null|\"((?:\\\\.|[^\"\\\\])*)\")").matcher(json);

		if (!matcher.find() || matcher.group(2) == null)
		{
			return null;
		}

		String raw = matcher.group(2);

		StringBuilder out = new StringBuilder();

		for (int i = 0; i < raw.length(); i++)
		{
			char c = raw.charAt(i);

			if (c == '\\' && i + 1 < raw.length())
			{
				char next = raw.charAt(++i);

				switch (next)
				{
					case 'n':
						out.append('\n');
						break;
					case 'r':
						out.append('\r');
						break;
					case 't':
						out.append('\t');
						break;
					case 'u':
						out.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16));
						i += 4;
						break;
					default:
						out.append(next);
						break;
				}
			}
			else
			{
				out.append(c);
			}
		}

		return out.toString();
	}

	static long num(String json, String name)
	{
		// Matches only unsigned digits; a missing or non-numeric field gives 0.
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\"" + name + "\":(\\d+)").matcher(json);
		return matcher.find() ? Long.parseLong(matcher.group(1)) : 0;
	}
}
