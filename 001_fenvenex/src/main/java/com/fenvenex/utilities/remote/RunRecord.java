package com.fenvenex.utilities.remote;

import java.util.ArrayList;

/** The record of one request, kept while it runs. */
public class RunRecord {

	/* the run */
	public static final String RUNNING="running";
	public static final String SUCCESS="success";
	public static final String ERROR="error";
	public static final String INTERRUPTED="interrupted";

	/* a step */
	public static final String STEP_PENDING="pending";
	public static final String STEP_RUNNING="running";
	public static final String STEP_DONE="done";
	public static final String STEP_ERROR="error";
	public static final String STEP_SKIPPED="skipped";
	public static final String STEP_WAITING="waiting";

	/** one step of the run, and what was learned while it ran */
	public static class Step {
		String key;
		String label;
		/**
		 * A step starts pending; at most one step is expected to be running, and current() returns
		 * the first one found.
		 */
		String state=STEP_PENDING;
		long started;
		long finished;
		String error;
		ArrayList<String[]> details=new ArrayList<String[]>();

		Step(String pKey, String pLabel) {
			this.key=pKey;
			this.label=pLabel;
		}
	}

	String state=RUNNING;
	String requestId;
	String type;
	String server;
	String database;
	String message="";
	long received;
	long finished;
	/**
	 * seq and version are written as they are; this class never changes them.
	 */
	long seq;
	long version;
	boolean reportPending;

	ArrayList<Step> steps=new ArrayList<Step>();

	/** when set, toJson returns this text as it is */
	String frozenJson;

	Step step(String key) {
		for (Step s : steps) {
			if (s.key.equals(key)) return s;
		}
		return null;
	}

	/** the step that is running now */
	Step current() {
		for (Step s : steps) {
			if (STEP_RUNNING.equals(s.state)) return s;
		}
		return null;
	}

	/** all of it, with the steps and their details */
	String toJson() {
		if (frozenJson!=null) return frozenJson;
		StringBuilder sb=new StringBuilder();
		summary(sb, false);
		sb.append(",\"steps\":[");
		for (int i=0; i<steps.size(); i++) {
			Step s=steps.get(i);
			if (i>0) sb.append(',');
			sb.append("{\"key\":").append(q(s.key));
			sb.append(",\"label\":").append(q(s.label));
			sb.append(",\"state\":").append(q(s.state));
			sb.append(",\"started\":").append(s.started);
			sb.append(",\"finished\":").append(s.finished);
			sb.append(",\"error\":").append(q(s.error));
			sb.append(",\"details\":[");
			for (int d=0; d<s.details.size(); d++) {
				if (d>0) sb.append(',');
				// Each detail is written as a two-item array of label and value.
				sb.append('[').append(q(s.details.get(d)[0])).append(',');
				sb.append(q(s.details.get(d)[1])).append(']');
			}
			sb.append("]}");
		}
		sb.append("]}");
		return sb.toString();
	}

	/** a trimmed record, with the label of the running step */
	String toSummaryJson() {
		StringBuilder sb=new StringBuilder();
		summary(sb, true);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * The summary flag adds currentStep only; the caller closes the object.
	 */
	private void summary(StringBuilder sb, boolean summary) {
		sb.append("{\"state\":").append(q(state));
		sb.append(",\"requestId\":").append(q(requestId));
		sb.append(",\"type\":").append(q(type));
		sb.append(",\"server\":").append(q(server));
		sb.append(",\"database\":").append(q(database));
		sb.append(",\"message\":").append(q(message));
		sb.append(",\"received\":").append(received);
		sb.append(",\"finished\":").append(finished);
		sb.append(",\"seq\":").append(seq);
		sb.append(",\"version\":").append(version);
		sb.append(",\"reportPending\":").append(reportPending);
		if (summary) {
			Step c=current();
			// currentStep is JSON null when no step is running.
			sb.append(",\"currentStep\":").append(q(c==null ? null : c.label));
		}
	}

	/** a string as a json string value, with the angle brackets and ampersand
	    made safe for a web page too */
	public static String q(String in) {
		if (in==null) return "null";
		StringBuilder sb=new StringBuilder();
		sb.append('"');
		for (char c : in.toCharArray()) {
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c<0x20 || c=='<' || c=='>' || c=='&') {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		sb.append('"');
		return sb.toString();
	}
}
