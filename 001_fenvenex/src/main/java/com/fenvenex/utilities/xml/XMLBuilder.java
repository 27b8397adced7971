/*
 * Builds an in-memory element tree, each node holding a name, a text value, an attribute map and
 * an ordered child list, and renders it as indented XML text. Callers create a root and add
 * attributes through the typed add*Attribute helpers, which reduce each input to a stored value
 * with fallbacks for null or failing input, then attach children. getFormattedString walks the
 * tree recursively. The static buildExceptionChild* helpers turn a throwable's type, message and
 * stack frames into an Exception element with a traces subtree.
 */
package com.fenvenex.utilities.xml;

import com.fenvenex.utilities.string.Base64Util;
import com.fenvenex.utilities.string.StringUtil;

import java.nio.ByteBuffer;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class XMLBuilder {
	String name;
	String value = "";
	/**
	 * Keyed by attribute name, so a repeated name keeps only its last value; HashMap iteration
	 * order, not insertion order, decides the printed order.
	 */
	HashMap<String, Object> attributes = new HashMap<String, Object>();
	ArrayList<XMLBuilder> children = new ArrayList<XMLBuilder>();

	public XMLBuilder(String name) {
		this.name = name;
	}

	public XMLBuilder(String name, String value) {
		this.name = name;
		this.value = value == null ? "" : value;
	}

	/**
	 * Wraps the bytes in CDATA markers, appending each byte as one char: bytes 0x00 to 0x7F keep
	 * their character, while a negative byte is sign-extended, e.g. 0xC3 becomes U+FFC3.
	 */
	public XMLBuilder(String name, byte[] value) {
		this.name = name;
		this.value = "<![CDATA[";
		for (byte b : value)
			this.value += (char) b;
		this.value+="]]>";
	}

	public void addValue(String value) {
		this.value = value == null ? "" : value.toString();
	}

	public void addValue(byte[] value) {
		// On a non-null array this stores the array's contents decoded as text.
		this.value = value == null ? "" : new String(value);
	}

	public void addBoolAttribute(String name, boolean value) {
		if (value == true)
			addAttribute(name, "true");
		else
			addAttribute(name, "false");
	}

	public void addIntAttribute(String name, int value) {
		try {
			addAttribute(name, Integer.valueOf(value));
		} catch (Exception e) {
			addAttribute(name, "-1");
		}
	}

	public void addLongAttribute(String name, long value) {
		try {
			addAttribute(name, Long.valueOf(value));
		} catch (Exception e) {
			addAttribute(name, "-1");
		}
	}

	/**
	 * A null Double goes to the Object overload and is stored as "", not "-1".
	 */
	public void addDoubleAttribute(String name, Double value) {
		try {
			addAttribute(name, value);
		} catch (Exception e) {
			addAttribute(name, "-1");
		}
	}

	public void addBytesAttribute(String name, byte[] value) {
		try {
			// A null array makes the String constructor throw, and the attribute is then stored as
			// "" via the null branch of addAttribute.
			addAttribute(name, new String(value));
		} catch (Exception e) {
			addAttribute(name, null);
		}
	}

	public void addDateAttribute(String name, Date value) {
		try {
			addAttribute(name, value);
		} catch (Exception e) {
			addAttribute(name, "-1");
		}
	}

	/**
	 * Stored as epoch milliseconds text; a null Time makes getTime() throw and the catch stores
	 * "-1".
	 */
	public void addTimeAttribute(String name, Time value) {
		try {
			addAttribute(name, Long.toString(value.getTime()));
		} catch (Exception e) {
			addAttribute(name, "-1");
		}
	}

	public void addAttribute(String name, String value) {
		attributes.put(name, value == null ? "" : value);
	}

	/**
	 * A bare null argument resolves to the String overload; both overloads store "" in place of
	 * null.
	 */
	public void addAttribute(String name, Object value) {
		attributes.put(name, value == null ? "" : value);
	}

	/**
	 * Whitespace in each key becomes '_', e.g. "first name" gives "first_name"; values are copied
	 * as given, so a null value stays null and prints as the text null.
	 */
	public void addAttributes(HashMap<String, String> attributes) {
		for (String at : attributes.keySet())
			this.attributes.put(at.replaceAll("\\s", "_"), attributes.get(at));
	}

	public void addChild(XMLBuilder child) {
		children.add(child);
	}

	public void addChild(String name, String value) {
		children.add(new XMLBuilder(name, value));
	}

	public void addChild(String name, byte[] value) {
		children.add(new XMLBuilder(name, value));
	}

	private String getIndent(int indent) {
		String idt = "  ";
		for (int i = 0; i < indent; i++)
			idt += "  ";
		return idt;
	}

	public String getFormattedString(int indent) {
		return getFormattedString(indent, 0);
	}

	/**
	 * Start tags are prefixed by StringUtil.rpad(" ", spaces, " ") and children are rendered with
	 * spaces + indent, so toString()'s indent of 2 gives spaces 0 at the root, 2 for children and
	 * 4 for grandchildren. Attribute names and values are written without escaping.
	 */
	private String getFormattedString(int indent, int spaces) {
		String ret = StringUtil.rpad(" ", spaces, " ") + "<" + name;
		for (String at : attributes.keySet()) {
			ret += " " + at;
			ret += "=\"" + attributes.get(at) + "\"";
		}
		// When any children exist, value is not written.
		if (children.size() > 0) {
			ret += ">\n";
			for (XMLBuilder child : children)
				ret += child.getFormattedString(indent, spaces + indent);
			ret += StringUtil.rpad(" ", spaces, " ") + "</" + name + ">\n";
		} else {
			// A value accepted by StringUtil.isValid goes on its own unindented line; otherwise an
			// empty <name></name> pair is written.
			if (StringUtil.isValid(value))
				ret += ">\n" + value + "\n" + StringUtil.rpad(" ", spaces, " ") + "</" + name + ">\n";
			else
				ret += "></" + name + ">\n";
		}
		return ret;
	}

	public String toString() {
		return getFormattedString(2);
	}

	public String toString(int indent) {
		return toString(indent, true);
	}

	/**
	 * With indent 0 every level gets the same spaces argument; each run of CR or LF characters
	 * then becomes a backslash followed by n, so the result is a single line.
	 */
	public String toString(int indent, boolean pack) {
		return getFormattedString(0).replaceAll("(\\r|\\n|\\r\\n)+", "\\\\n");
	}

	/**
	 * The message is stored as Base64Util.encode64 output, and a null message gets a placeholder.
	 * Each stack frame becomes a trace child holding its zero-based index and its text.
	 */
	public static XMLBuilder buildExceptionChild(Exception e) {
		XMLBuilder child = new XMLBuilder("Exception");
		child.addAttribute("type", e.getClass().getSimpleName());
		if (e != null && e.getMessage() != null)
			child.addAttribute("message", Base64Util.encode64(e.getMessage()));
		else if (e != null)
			child.addAttribute("message", "--- null message ---");
		else
			child.addAttribute("message", "--- empty exception ---");
			
		XMLBuilder traces = new XMLBuilder("traces");
		StackTraceElement[] trcs = e.getStackTrace();
		for (int i = 0; i < trcs.length; i++) {
			StackTraceElement trce = trcs[i];
			XMLBuilder trace = new XMLBuilder("trace");
			trace.addAttribute("sequence", Integer.toString(i));
			// Angle brackets are dropped, e.g. a constructor frame's <init> becomes init.
			trace.addAttribute("line", trce.toString().replaceAll("<", "").replaceAll(">", ""));
			traces.addChild(trace);
		}
		child.addChild(traces);
		return child;
	}
	public static XMLBuilder buildExceptionChild(Throwable e) {
		XMLBuilder child = new XMLBuilder("Exception");
		child.addAttribute("type", e.getClass().getSimpleName());
		if (e != null && e.getMessage() != null)
			child.addAttribute("message", Base64Util.encode64(e.getMessage()));
		else if (e != null)
			child.addAttribute("message", "--- null message ---");
		else
			child.addAttribute("message", "--- empty exception ---");
			
		XMLBuilder traces = new XMLBuilder("traces");
		StackTraceElement[] trcs = e.getStackTrace();
		for (int i = 0; i < trcs.length; i++) {
			StackTraceElement trce = trcs[i];
			XMLBuilder trace = new XMLBuilder("trace");
			trace.addAttribute("sequence", Integer.toString(i));
			// As in the Exception overload, frame text is stripped of angle brackets here.
			trace.addAttribute("line", trce.toString().replaceAll("<", "").replaceAll(">", ""));
			traces.addChild(trace);
		}
		child.addChild(traces);
		return child;
	}
	public static XMLBuilder buildExceptionChildClean(Exception e) {
		XMLBuilder child = new XMLBuilder("Exception");
		child.addAttribute("type", e.getClass().getSimpleName().replaceAll("<", "{").replaceAll(">","}"));
		// '&' is escaped before '"' so the '&' of an inserted &quot; is not escaped again, and
		// angle brackets become braces, e.g. a<"b"&c gives a{&quot;b&quot;&amp;c}; the message
		// stays readable rather than encoded.
		if (e != null && e.getMessage() != null)
			child.addAttribute("message", e.getMessage().replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "{").replaceAll(">","}"));
		else if (e != null)
			child.addAttribute("message", "--- null message ---");
		else
			child.addAttribute("message", "--- empty exception ---");
			
		XMLBuilder traces = new XMLBuilder("traces");
		StackTraceElement[] trcs = e.getStackTrace();
		for (int i = 0; i < trcs.length; i++) {
			StackTraceElement trce = trcs[i];
			XMLBuilder trace = new XMLBuilder("trace");
			trace.addAttribute("sequence", Integer.toString(i));
			// Frame text keeps its brackets as braces, e.g. <init> becomes {init}.
			trace.addAttribute("line", trce.toString().replaceAll("<", "{").replaceAll(">","}"));
			traces.addChild(trace);
		}
		child.addChild(traces);
		return child;
	}

	public static XMLBuilder buildExceptionChildClean(Throwable e) {
		XMLBuilder child = new XMLBuilder("Exception");
		child.addAttribute("type", e.getClass().getSimpleName().replaceAll("<", "{").replaceAll(">","}"));
		if (e != null && e.getMessage() != null)
			child.addAttribute("message", e.getMessage().replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "{").replaceAll(">","}"));
		else if (e != null)
			child.addAttribute("message", "--- null message ---");
		else
			child.addAttribute("message", "--- empty exception ---");
			
		XMLBuilder traces = new XMLBuilder("traces");
		StackTraceElement[] trcs = e.getStackTrace();
		for (int i = 0; i < trcs.length; i++) {
			StackTraceElement trce = trcs[i];
			XMLBuilder trace = new XMLBuilder("trace");
			trace.addAttribute("sequence", Integer.toString(i));
			trace.addAttribute("line", trce.toString().replaceAll("<", "{").replaceAll(">","}"));
			traces.addChild(trace);
		}
		child.addChild(traces);
		return child;
	}

	// test
	public static final void main(String args[]) throws Exception {
		try{
		String testXML = "<xmlns:complexType name=\"myname\">\n"+
	          "          <sequence>\n"+
	              "              <elmnls:element attr:name=\"requestIds\" type=\"string\">value in here</elmnls:element>\n"+
	              "              <element nillable=\"true\" maxOccurs=\"1\" name=\"notificationCode\" type=\"string\" minOccurs=\"0\"> </element>\n"+
	              "              <element nillable=\"true\" maxOccurs=\"1\" name=\"callbackURL\" type=\"string\" minOccurs=\"0\"> </element>\n"+
	              "              <element nillable=\"true\"  name=\"\" maxOccurs=\"1\" type=\"string\" minOccurs=\"0\"> </element>\n"+
	          "          </sequence>\n"+
	"</xmlns:complexType>";
		
		// Parses the sample schema text through XMLBuilderUtil.convertToConfig, then prints the
		// tree from getXML() with an indent of 4 per level.
		String result = XMLBuilderUtil.convertToConfig(testXML).getXML().getFormattedString(4);
		System.out.println(result);
		}catch(Exception e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
}
