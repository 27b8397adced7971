package com.zaldetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldetra.model.Filter;
import com.zaldetra.model.LAFile;
import com.zaldetra.model.Line;
import com.zaldetra.model.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs on samples/arserver.log; the build runs tests with -Duser.timezone=UTC (escalation epochs). */
class ARLogAnalyzerTest {

	static final String SAMPLE = "samples/arserver.log";

	static String run(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			ARLogAnalyzer.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	static Line op(List<Line> ops, int startLine) {
		return ops.stream().filter(l -> l.getLineNumber() == startLine).findFirst().get();
	}

	@Test
	void readsLinesIntoOperations() throws Exception {
		ARLogAnalyzer.setLocale(null);
		ARLogAnalyzer analyzer = new ARLogAnalyzer();
		analyzer.analyze(ARLogAnalyzer.read(List.of(new LAFile(new File(SAMPLE), 1))));
		assertEquals("en", ARLogAnalyzer.getLocale());
		assertEquals("en", ARLogAnalyzer.getLanguage());

		Line ge = op(analyzer.apiList, 1), dateFirst = op(analyzer.apiList, 26);
		assertEquals(List.of("GE", "HPD:Help Desk", "Mid-tier", "10.1.1.1", "Demo", "Fast", "0000000336"), List.of(ge.getApi(),
			ge.getForm(), ge.getClient(), ge.getClientIP(), ge.getUser(), ge.getQueue(), ge.getTID()));
		assertEquals(0.5, ge.getDurationF(), 1e-9);
		assertEquals(16, ge.getEndLineNumber());
		assertEquals(List.of("SE", "CTM:People", "0000000401", "Allen"),
			List.of(dateFirst.getApi(), dateFirst.getForm(), dateFirst.getTID(), dateFirst.getUser()));
		assertEquals(0.7, dateFirst.getDurationF(), 1e-9);
		assertEquals(0.1, dateFirst.getQueueTime(), 1e-6);
		assertEquals(5, analyzer.apiList.size());
		assertFalse(op(analyzer.apiList, 12).isSuccess());
		assertEquals(1, analyzer.apiList.stream().filter(l -> !l.isSuccess()).count());

		assertEquals(5, analyzer.sqlList.size());
		Line failedSql = op(analyzer.sqlList, 13);
		assertEquals(List.of("SELECT", "T2000", "0000000337"), List.of(failedSql.getSqlAction(), failedSql.getSqlTableS(), failedSql.getTID()));
		assertTrue(failedSql.getFailMessage().toString().startsWith("*** ERROR ***"));
		assertEquals(0.2, failedSql.getDurationF(), 1e-9);

		assertEquals(3, analyzer.escList.size());
		Line notify = op(analyzer.escList, 22), late = op(analyzer.escList, 46);
		assertEquals(60.85, notify.getDurationF(), 1e-9);
		assertTrue(late.isDelayed() && !late.isSuccess());
		assertEquals(2.0, late.getDelay(), 1e-9);
		assertEquals("HPD:INC-Notify", late.getPreviousEsc());

		Transaction nested = analyzer.transactionMap.get("AbCdEf0002");
		assertEquals(List.of(1, 2), List.of(nested.getLevel(), nested.getFilterCount()));
		assertEquals(20.0, nested.getFPS(), 1e-9);
		Filter validate = analyzer.filterMap.get("HPD:HD-Validate");
		assertEquals(List.of(1, 1, 1, 1), List.of(validate.getPassCount(), validate.getFailCount(),
			validate.getPassedActionCount(), validate.getFailedActionCount()));
		// a request "<NULL>" is blank in both line formats
		ARLogAnalyzer nullRequest = new ARLogAnalyzer();
		nullRequest.analyze(List.of(new Line("<FLTR> <TrID: NullReq001> <TID: 0000000900> /* Tue Jul 26 2016 11:23:39.6000 */ "
			+ "Start filter processing (phase 1) -- Operation - CREATE on SHR:Test - <NULL>", null, 1),
			new Line("2016-07-26 11:23:41.1230 INFO  <THREADID: 0000000901> <OPID: NullReq002> <IMPERSONATEUSER: > <TENANTID: > "
			+ "<CATEGORY: FLTR> <USER: Allen> <USER-AGENT: Mid-tier> <MSG: Start filter processing (phase 1) -- "
			+ "Operation - CREATE on SHR:Test - <NULL>>", null, 2)));
		assertEquals(List.of("", ""), List.of(nullRequest.transactionMap.get("NullReq001").getRequest(),
			nullRequest.transactionMap.get("NullReq002").getRequest()));
		// actions after a nested filter run count for the outer filter; a delay of hours keeps its milliseconds
		List<Line> more = new java.util.ArrayList<>();
		for (String text : List.of("<FLTR> <TrID: X1> <TID: 0000000100> /* Tue Jul 26 2016 10:01:05.0000 */ Start filter processing (phase 1) -- Operation - SET on F1 - 1",
				"<FLTR> <TrID: X1> <TID: 0000000100> /* Tue Jul 26 2016 10:01:05.0100 */ Checking A (100)",
				"<FLTR> <TrID: X1> <TID: 0000000100> /* Tue Jul 26 2016 10:01:05.0200 */    --> Passed -- perform actions",
				"<FLTR> <TrID: X1> <TID: 0000000100> /* Tue Jul 26 2016 10:01:05.0400 */ Start filter processing (phase 1) -- Operation - CREATE on F3 - 2",
				"<FLTR> <TrID: X1> <TID: 0000000100> /* Tue Jul 26 2016 10:01:05.0500 */ Checking B (200)",
				"<FLTR> <TrID: X1> <TID: 0000000100> /* Tue Jul 26 2016 10:01:05.0600 */    --> Failed qualification -- perform else actions",
				"<FLTR> <TrID: X1> <TID: 0000000100> /* Tue Jul 26 2016 10:01:05.0700 */ End of filter processing (phase 1) -- Operation - CREATE on F3 - 2",
				"<FLTR> <TrID: X1> <TID: 0000000100> /* Tue Jul 26 2016 10:01:05.0800 */         1: Set Fields",
				"<ESCL> <TID: 0000000300> <Queue: Escalation> /* Tue Jul 26 2016 05:00:00.0000 */ Checking E1 (enabled -- next time 1469509201)",
				"<ESCL> <TID: 0000000300> <Queue: Escalation> /* Tue Jul 26 2016 10:00:01.0010 */ Checking E1 (enabled -- next time 1469527202)",
				"<ESCL> <TID: 0000000300> <Queue: Escalation> /* Tue Jul 26 2016 10:00:03.0000 */         0: Set Fields"))
			more.add(new Line(text, null, more.size() + 1));
		ARLogAnalyzer inner = new ARLogAnalyzer();
		inner.analyze(more);
		assertEquals(List.of(1, 0), List.of(inner.filterMap.get("A").getPassedActionCount(), inner.filterMap.get("B").getFailedActionCount()));
		assertEquals("5:00:00.001", op(inner.escList, 10).getDelayS());

		Line runProcess = op(analyzer.lines, 45);
		assertEquals(List.of(58500L, 60650L), List.of(runProcess.getLineGap(), runProcess.getThreadGap()));
		assertTrue(op(analyzer.lines, 41).ignoreThreadGap());
	}

	@Test
	void printsStatistics() throws Exception {
		String out = run(SAMPLE);
		for (String expected : new String[] {
			"Elapsed time:      0:01:02.652",
			"API calls:         5 (1 failed)",
			"SQL statements:    5 (1 failed)",
			"Escalations:       3 (1 failed)",
			"Threads per queue: {=1, Escalation=1, Fast=1, List=1}",
			"ESCL   2016-07-26 11:23:40.000 2016-07-26 11:24:42.200 0:01:02.200",
			"CTM:People    GLEWF     2     1     1 0:00:00.400 0:00:00.500 0:00:00.450 0:00:00.900       41       12",
			"                        3     2     1                                     0:00:01.600",
			"T2000 SELECT     2     1     1 0:00:00.100 0:00:00.200 0:00:00.150 0:00:00.300       42       13",
			"Fast         0000000336       2       1   0:00:00.2 0:00:01.500 0:00:00.952     0:00:02   61.2",
			"HPD:HD-Validate                               1      1              1              1",
			"AbCdEf0001     0000000336        2 GET    HPD:Help Desk        INC000000000001        0       2     40.0",
			"0:00:02.000 2016-07-26 11:24:40.000 HPD:INC-Notify 2016-07-26 11:24:41.900  2016-07-26 11:24:42.000  arserver.log:46",
			"0:01:00.650  2016-07-26 11:24:41.900  arserver.log:45  0000000338  0: Run Process" })
			assertTrue(out.contains(expected), expected);
		assertTrue(out.indexOf("CTM:People    GLEWF") < out.indexOf("HPD:Help Desk SE"), "groups sorted by SUM time");
	}

	@Test
	void writesJsonPerLine() throws Exception {
		String[] out = run("-json", SAMPLE).split("\\R");
		assertEquals(48, out.length);
		JSONObject first = new JSONObject(out[0]);
		assertEquals("API", first.get("remedy.ar.log_type"));
		assertEquals("RPC", first.get("remedy.ar.api_source"));
		assertEquals("Mid-tier", first.get("remedy.ar.client_type"));
		assertEquals(1, first.get("remedy.ar.line_number"));
		assertTrue(first.getString("message").startsWith("<API > <TID: 0000000336>"));
		assertEquals("SQL", new JSONObject(out[35]).get("remedy.ar.log_type"));
	}

	@Test
	void writesWebPagesWithWorkingLinks(@TempDir Path dir) throws Exception {
		// a second file whose thread fills more than one page: its API call lies on page 1
		Path longLog = Files.createDirectories(dir.resolve("long")).resolve("ar.log");
		List<String> text = new ArrayList<String>();
		String prefix = "<%s> <TID: 0000000500> <RPC ID: 0000000001> <Queue: Fast> <Client-RPC: 390620> <USER: Demo> "
			+ "<Overlay-Group: 1> /* Tue Jul 26 2016 11:30:%02d.%04d */ %s";
		for (int i = 0; i < ARLogAnalyzer.PAGE_SIZE + 10; i++)
			text.add(String.format(prefix, "SQL ", i / 100, i % 100 * 100, "COMMIT TRANSACTION"));
		text.add(String.format(prefix, "API ", 58, 0, "+GE     ARGetEntry -- schema X from Mid-tier (protocol 26) at IP address 10.1.1.1 using RPC // :q:0.0s"));
		text.add(String.format(prefix, "API ", 59, 0, "-GE     OK"));
		Files.write(longLog, text);

		Path web = dir.resolve("web");
		run("-w", web.toString(), SAMPLE, longLog.toString());
		String index = Files.readString(web.resolve("index.html"));
		assertTrue(index.contains("<h2>API by form</h2>") && index.contains("<td>CTM:People</td><td>GLEWF</td><td>2</td>"));
		assertTrue(index.contains("href=\"logtext/long/0000000500-1.html#2-511\""), "max line link on its page");
		Matcher link = Pattern.compile("href=\"([^\"#]+)#([^\"]+)\"").matcher(index);
		int links = 0;
		while (link.find()) {
			Path page = web.resolve(link.group(1));
			assertTrue(Files.exists(page), link.group());
			assertTrue(Files.readString(page).contains("<a name=\"" + link.group(2) + "\">"), link.group());
			links++;
		}
		assertTrue(links > 50);
		assertTrue(Files.readString(web.resolve("logtext/samples/0000000401-0.html")).contains("&lt;CATEGORY: API&gt;"));
		assertFalse(Files.exists(web.resolve("logtext/samples/0000000401-1.html")));
	}

	@Test
	void skipsFilterLinesOfAnotherLanguage(@TempDir Path dir) throws Exception {
		Path log = Files.writeString(dir.resolve("ar.log"), "<FLTR> <TrID: X1> <TID: 0000000100> /* Tue Jul 26 2016 10:01:05.0000 */ "
			+ "Beginn der Filterverarbeitung (Phase 1) -- Operation - SET on F1 - 1\n");
		assertTrue(run(log.toString()).contains("Elapsed time:"));
	}
}
