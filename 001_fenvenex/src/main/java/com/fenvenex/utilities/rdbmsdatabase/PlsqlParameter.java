/*
 * Holds one procedure argument: its name, position, type and direction, the input value or values
 * to bind, and the values read back after calls. The constructor maps the direction string to
 * input and output flags once, and PlsqlCallProcedure uses those flags, getValue and
 * setResponseValue to bind and collect.
 */
package com.fenvenex.utilities.rdbmsdatabase;

import com.fenvenex.utilities.string.StringUtil;

import java.util.ArrayList;

public class PlsqlParameter {

	private String paramName = null;
	private int paramNum;
	private String paramType = null;
	
	private boolean input = false;
	private boolean output = false;
	
	private String valueTag = null;
	private Object value = null;
	private ArrayList<String> responseValue = null;

	public PlsqlParameter(String paramName, int paramNum, String inOut, String paramType) {
		this.paramName = paramName;
		this.paramNum = paramNum;
		this.paramType = paramType;
		reconcile(inOut);
	}
	
	/**
	 * "IN", "OUT" and "IN/OUT" match ignoring case; any other text leaves both flags false, so go
	 * neither binds nor registers the parameter, though it still takes a position. A null
	 * direction throws NullPointerException.
	 */
	private void reconcile(String inout) {
		if (inout.equalsIgnoreCase("IN")) {
			input = true;
			output = false;
		}
		else if (inout.equalsIgnoreCase("OUT")){
			input = false;
			output = true;
		}
		else if (inout.equalsIgnoreCase("IN/OUT")){
			input = true;
			output = true;
		}
	}
	
	public String getParamName() {
		return paramName.trim();
	}
	public void setParamName(String paramName) {
		this.paramName = paramName.trim();
	}
	public int getParamNum() {
		return paramNum;
	}
	public void setParamNum(int paramNum) {
		this.paramNum = paramNum;
	}
	/**
	 * Returns null when StringUtil.isValid rejects the stored type, otherwise the trimmed type.
	 */
	public String getParamType() {
		return (StringUtil.isValid(this.paramType)? this.paramType.trim():null);
	}
	public void setParamType(String paramType) {
		this.paramType = paramType.trim();
	}
	public boolean isInput() {
		return input;
	}
	public void setInput(boolean input) {
		this.input = input;
	}
	public boolean isOutput() {
		return output;
	}
	public void setOutput(boolean output) {
		this.output = output;
	}
	public String getValueTag() {
		return valueTag.trim();
	}
	public void setValueTag(String valueTag) {
		this.valueTag = valueTag.trim();
	}
	/**
	 * A String is wrapped in a new one-element list; a list is returned as is, so changes to it
	 * affect this parameter; null or any other type gives null, which go binds as "".
	 */
	public ArrayList<String> getValue() {
		if (value instanceof String) {
			ArrayList<String> tval = new ArrayList<String>();
			tval.add((String)value);
			return tval;
		}
		else if (value instanceof ArrayList<?>) {
			return (ArrayList<String>)value;
		}
		return null;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	
	/**
	 * The list is created on first use and grows with every call, so after several runs it holds
	 * every run's outputs in order; getResponseValue returns null before the first call.
	 */
	public void setResponseValue(String rval) {
		if (responseValue==null) {
			responseValue = new ArrayList<String>();
		}
		responseValue.add(rval);
	}

	public ArrayList<String> getResponseValue() {
		return responseValue;
	}
	
}
