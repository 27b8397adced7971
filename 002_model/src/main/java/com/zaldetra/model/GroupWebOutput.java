/*
 * Bundles what a grouped web view needs: header labels, rows split into groups, a list of summary
 * rows and one summary row.
 */
package com.zaldetra.model;

import java.util.List;

public class GroupWebOutput {

	private List<String> headerList;
	/**
	 * Nested list: each inner list holds one group's rows.
	 */
	private List<List<WebRow>> webRowList;
	private List<WebRow> summaryList;
	private WebRow summaryRow;

	public List<String> getHeaderList() {
		return headerList;
	}

	public void setHeaderList(List<String> headerList) {
		this.headerList = headerList;
	}

	public List<List<WebRow>> getWebRowList() {
		return webRowList;
	}

	public void setWebRowList(List<List<WebRow>> webRowList) {
		this.webRowList = webRowList;
	}

	public List<WebRow> getSummaryList() {
		return summaryList;
	}

	public void setSummaryList(List<WebRow> summaryList) {
		this.summaryList = summaryList;
	}

	public WebRow getSummaryRow() {
		return summaryRow;
	}

	public void setSummaryRow(WebRow summaryRow) {
		this.summaryRow = summaryRow;
	}
}
