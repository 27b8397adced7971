/*
 * Aggregates the parsed log lines that share one grouping value into per-key Summary objects, then
 * renders them as a text table. The key is the line's API, SQL action or escalation name,
 * depending on its type. The call order is addLine for every line, then process once; process
 * sorts the summaries and writes one formatted row per summary. It closes the table with a dashed
 * separator and a totals line, and in web mode also fills WebRow objects. Afterwards getOutput,
 * the totals, getSortExecution and apiSort read the values that process accumulated.
 */
package com.zaldetra.model;

import com.zaldetra.ARLogAnalyzer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LineGroup {
	private CharSequence groupValue;
	private CharSequence group = null;//api, sqlAction, escName
	private String sort;

	private CharSequence output;

	private List<WebRow> webRowList = new ArrayList<WebRow>();
	private WebRow summaryRow = new WebRow();

	/**
	 * Cross-summary aggregates, filled only by process; the -1 in minDuration and maxDuration
	 * marks "no summary seen yet".
	 */
	private double sumDuration = 0;
	private double maxAverage = 0;
	private double minDuration = -1;
	private double maxDuration = -1;

	private int totalSuccess = 0;
	private int totalFail = 0;
	private int total = 0;
	/**
	 * The TreeMap keeps summaries in key order, which is the row order whenever process gets a
	 * sort value it does not recognise.
	 */
	private Map<CharSequence, Summary> summaryMap = new TreeMap<CharSequence, Summary>();
	private List<Summary> summaryList = new ArrayList<Summary>();


	/**
	 * A null grouping value becomes an empty string, so equals and String.format never receive
	 * null here.
	 */
	public LineGroup (CharSequence groupValue) {
		if (groupValue != null)
			this.groupValue = groupValue;
		else
			this.groupValue = "";
	}

	public void addLine(Line line){
		// total counts every added line, including lines that end up in no summary because no key
		// was found.
		total++;
		if (line.getType().equals("API"))
			group = line.getApi();
		else if (line.getType().equals("SQL"))
			group = line.getSqlAction();
		else if (line.getType().equals("ESCL"))
			group = line.getEscName();

		// A line whose key is null is only reported on standard output and never reaches any
		// summary.
		if (group != null) {
			Summary summary;
			if (summaryMap.containsKey(group))
				summary = summaryMap.get(group);
			else {
				summary = new Summary(group);
				summaryMap.put( group, summary );
			}
			summary.addLine(line);
		}
		else
			System.out.println("Error processing line for grouping: "+line.getFileName()+" "+line.getLineNumber());

	}

	public CharSequence getGroupValue () {
		return groupValue;
	}

	/**
	 * process appends to summaryList and to the running totals without resetting them, so calling
	 * it twice would duplicate rows and double the totals.
	 */
	public void process(String sort, List<Column> columnList, boolean invert) {
		this.sort = sort;
		summaryList.addAll(summaryMap.values());

		// When invert is set, the ascending comparator is used; otherwise the descending one is.
		// For example, "SUM" without invert puts the summary with the largest summed duration
		// first.
		switch (sort){
		case "COUNT":
			if (invert)
				Collections.sort(summaryList, Summary.apiCountA);
			else
				Collections.sort(summaryList, Summary.apiCountD);
			break;
		case "AVG":
			if (invert)
				Collections.sort(summaryList, Summary.apiAVGExecutionA);
			else
				Collections.sort(summaryList, Summary.apiAVGExecutionD);
			break;
		case "MAX":
			if (invert)
				Collections.sort(summaryList, Summary.apiMAXExecutionA);
			else
				Collections.sort(summaryList, Summary.apiMAXExecutionD);
			break;
		case "MIN":
			if (invert)
				Collections.sort(summaryList, Summary.apiMINExecutionA);
			else
				Collections.sort(summaryList, Summary.apiMINExecutionD);
			break;
		case "SUM":
			if (invert)
				Collections.sort(summaryList, Summary.apiSUMExecutionA);
			else
				Collections.sort(summaryList, Summary.apiSUMExecutionD);
			break;
		}

		StringBuffer sb = new StringBuffer();
		// first is set once before the row loop and is never reset, so only the very first row of
		// the table carries the group value.
		boolean first = true;
		WebRow wr;
		for (Summary summary : summaryList) {
			wr = new WebRow();
			for (Column column : columnList) {
				switch (column.getName()) {
				case "Count":
				case "Total":
					sb.append(" "+String.format(column.getFormat(),summary.getTotalCount()));
					wr.setTotalCount(summary.getTotalCount());
					break;
				case "OK":
					sb.append(" "+String.format(column.getFormat(),summary.getSuccessCount()));
					wr.setSuccessCount(summary.getSuccessCount());
					break;
				case "Fail":
					// A fail count of zero prints as an empty cell rather than "0"; a count of 3
					// prints as "3".
					String failCount = summary.getFailCount() > 0 ? String.valueOf(summary.getFailCount()) : "";
					sb.append(" "+String.format(column.getFormat(),failCount));
					wr.setFailCount(failCount);
					break;
				case "SUM Time":
					sb.append(" "+String.format(column.getFormat(),ARLogAnalyzer.formatSecondsHMS(summary.getSumDuration())));
					wr.setSumTime(ARLogAnalyzer.formatSecondsHMS(summary.getSumDuration()));
					break;
				case "MIN Time":
					sb.append(" "+String.format(column.getFormat(),ARLogAnalyzer.formatSecondsHMS(summary.getMinDuration())));
					wr.setMinTime(ARLogAnalyzer.formatSecondsHMS(summary.getMinDuration()));
					break;
				case "MAX Time":
					sb.append(" "+String.format(column.getFormat(),ARLogAnalyzer.formatSecondsHMS(summary.getMaxDuration())));
					wr.setMaxTime(ARLogAnalyzer.formatSecondsHMS(summary.getMaxDuration()));
					break;
				case "AVG Time":
					sb.append(" "+String.format(column.getFormat(),ARLogAnalyzer.formatSecondsHMS(summary.getAvgDuration())));
					wr.setAvgTime(ARLogAnalyzer.formatSecondsHMS(summary.getAvgDuration()));
					break;
				case "MAX Line":
					sb.append(" "+String.format(column.getFormat(),summary.getMaxLineNumber()));
					// The MAX Line column also fills thread, file, page and parent on the web row, so
					// the row can point at the slowest line even without a MAX File column.
					wr.setMaxLine(summary.getMaxLineNumber());
					wr.setMaxThread(summary.getMaxThreadID());
					wr.setMaxFile(summary.getMaxFile());
					wr.setMaxPage(summary.getMaxPage());
					wr.setMaxParent(summary.getMaxParent());
					break;
				case "MIN Line":
					sb.append(" "+String.format(column.getFormat(),summary.getMinLineNumber()));
					wr.setMinLine(summary.getMinLineNumber());
					wr.setMinThread(summary.getMinThreadID());
					wr.setMinFile(summary.getMinFile());
					wr.setMinPage(summary.getMinPage());
					wr.setMinParent(summary.getMinParent());
					break;
				case "MAX File":
					sb.append(" "+String.format(column.getFormat(),summary.getMaxFile()));
					wr.setMaxFile(summary.getMaxFile());
					break;
				case "MIN File":
					sb.append(" "+String.format(column.getFormat(),summary.getMinFile()));
					wr.setMinFile(summary.getMinFile());
					break;
				case "API":
				case "SQL":
				case "Escalation":
					sb.append(" "+String.format(column.getFormat(),summary.getGroup()));
					wr.setGroup(summary.getGroup());
					break;
				case "Form":
				case "User":
				case "Client":
				case "Client IP":
				case "Table":
				case "Pool":
				case "Queue":
					// Only the first such column in the first summary row shows groupValue, and
					// only that WebRow gets it. Every later cell is blank padding without a
					// leading space, so the group value reads as a heading over its rows.
					if (first) {
						sb.append(String.format(column.getFormat(), groupValue));
						wr.setGroupValue(groupValue);
						first = false;
					}
					else
						sb.append(String.format(column.getFormat(), ""));
					break;
				}
			}
			// WebRow objects are built for every row, but they are kept only in web mode.
			if (ARLogAnalyzer.isWeb())
				this.webRowList.add(wr);

			sb.append(System.lineSeparator());
			totalSuccess += summary.getSuccessCount();
			totalFail += summary.getFailCount();

			sumDuration += summary.getSumDuration();
			if (summary.getAvgDuration() > maxAverage)
				maxAverage = summary.getAvgDuration();
			// The minimum and maximum are taken over the summaries' own extremes, so they match
			// the fastest and slowest single line in the whole group.
			if (minDuration == -1 || summary.getMinDuration() < minDuration)
				minDuration = summary.getMinDuration();
			if (maxDuration == -1 || summary.getMaxDuration() > maxDuration)
				maxDuration = summary.getMaxDuration();
		}

		//separator line: dashes under the totalled columns
		first = true;
		// The separator row puts runLength dashes under each totalled column, for example "-----"
		// for a run length of 5. Other columns get blank padding.
		for (Column column : columnList) {
			switch (column.getName()) {
			case "Count":
			case "Total":
			case "OK":
			case "Fail":
			case "SUM Time":
				sb.append(" "+String.join("", Collections.nCopies(column.getRunLength(), "-")));
				break;
			default:
				// As in the data rows, the first non-totalled column gets no leading space and
				// every later one gets a single space.
				if (!first)
					sb.append(" ");
				else
					first = false;
				sb.append(String.format(column.getFormat(),""));
			}
		}
		sb.append(System.lineSeparator());

		//summary line
		first = true;
		// The totals line sums successes and failures from the summaries, so lines without a key
		// are not counted here, unlike in total.
		for (Column column : columnList) {
			switch (column.getName()) {
			case "Count":
			case "Total":
				sb.append(" "+String.format(column.getFormat(),totalSuccess+totalFail));
				summaryRow.setTotalCount(totalSuccess+totalFail);
				break;
			case "OK":
				sb.append(" "+String.format(column.getFormat(),totalSuccess));
				summaryRow.setSuccessCount(totalSuccess);
				break;
			case "Fail":
				String failCount = totalFail > 0 ? String.valueOf(totalFail) : "";
				sb.append(" "+String.format(column.getFormat(),failCount));
				summaryRow.setFailCount(failCount);
				break;
			case "SUM Time":
				sb.append(" "+String.format(column.getFormat(),ARLogAnalyzer.formatSecondsHMS(sumDuration)));
				summaryRow.setSumTime(ARLogAnalyzer.formatSecondsHMS(sumDuration));
				break;
			default:
				if (!first)
					sb.append(" ");
				else
					first = false;
				sb.append(String.format(column.getFormat(),""));
			}
		}
		sb.append(System.lineSeparator());

		// output stays null until process has run.
		output = sb.toString();
	}

	public List<WebRow> getWebRowList() {
		return webRowList;
	}

	public WebRow getSummaryRow() {
		return summaryRow;
	}

	public double getSumDuration () {
		return this.sumDuration;
	}

	public int getTotalSuccess() {
		return totalSuccess;
	}

	public int getTotalFail() {
		return totalFail;
	}


	/**
	 * Returns the number that apiSort uses to order whole groups. It requires process to have set
	 * sort first, because a switch on a null String throws NullPointerException. COUNT yields
	 * total, and AVG yields the highest average of any one summary in the group.
	 */
	public double getSortExecution() {
		double out = 0.0;
		switch (sort) {
		case "COUNT":
			out = total;
			break;
		case "AVG":
			out = maxAverage;
			break;
		case "MAX":
			out = maxDuration;
			break;
		case "MIN":
			out = minDuration;
			break;
		case "SUM":
			out = sumDuration;
			break;
		}
		return out;
	}

	 @Override
	  public boolean equals(Object o) {
		// Equality depends only on groupValue; the cast assumes the argument is a LineGroup.
		LineGroup compareTo = (LineGroup) o;
	    if (this.groupValue.equals(compareTo.getGroupValue()))
	      return true;
	    else
	      return false;
	  }

	 public CharSequence getOutput() {
		return output;
	 }

	 /**
	  * Orders groups from the largest getSortExecution value down, so a group scoring 12.5 comes
	  * before one scoring 3.0.
	  */
	 public static Comparator<LineGroup> apiSort = new Comparator<LineGroup>() {
		 @Override public int compare(LineGroup l1, LineGroup l2) {
			 return Double.compare(l2.getSortExecution(), l1.getSortExecution());
		 }
	 };
}
