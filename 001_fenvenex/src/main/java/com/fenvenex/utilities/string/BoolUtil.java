/*
 * Reads text as booleans by matching a fixed set of words, ignoring case. If no word matches,
 * interpretBoolean falls back to parsing an integer, where any nonzero value is true. isValid
 * accepts only the word set and no other numbers, so "2" is not valid, yet interpretBoolean("2",
 * false) gives true.
 */
package com.fenvenex.utilities.string;

import java.util.ArrayList;

public class BoolUtil 
{
	public static boolean interpretBoolean(String in, boolean defaultVal)
	{
		if (in == null) return defaultVal;
		if (in.equalsIgnoreCase("true")) return true;
		if (in.equalsIgnoreCase("on")) return true;
		if (in.equalsIgnoreCase("yes")) return true;
		if (in.equalsIgnoreCase("1")) return true;
		if (in.equalsIgnoreCase("y")) return true;
		if (in.equalsIgnoreCase("false")) return false;
		if (in.equalsIgnoreCase("off")) return false;
		if (in.equalsIgnoreCase("no")) return false;
		if (in.equalsIgnoreCase("0")) return false;
		if (in.equalsIgnoreCase("n")) return false;
		// Text that fails Integer.parseInt, such as "abc" or "1.5", yields defaultVal. "-3" parses
		// and yields true.
		return numericBool(in, defaultVal);
	}
	
	public static boolean isValid(String in)
	{
		if (in == null) return false;
		if (in.equalsIgnoreCase("true")) return true;
		if (in.equalsIgnoreCase("on")) return true;
		if (in.equalsIgnoreCase("yes")) return true;
		if (in.equalsIgnoreCase("1")) return true;
		if (in.equalsIgnoreCase("y")) return true;
		if (in.equalsIgnoreCase("false")) return true;
		if (in.equalsIgnoreCase("off")) return true;
		if (in.equalsIgnoreCase("no")) return true;
		if (in.equalsIgnoreCase("0")) return true;
		if (in.equalsIgnoreCase("n")) return true;
		return false;
	}
	
	public static ArrayList<String> validValueList()
	{
		ArrayList<String> result = new ArrayList<String>();
		result.add("true");
		result.add("false");
		result.add("on");
		result.add("off");
		result.add("1");
		result.add("0");
		result.add("y");
		result.add("n");
		return result;
	}
	
	public static int toInt(boolean val)
	{
		if (val) return 1;
		return 0;
	}
	
	public static String toString(boolean val)
	{
		if (val) return "1";
		return "0";
	}
	
	private static boolean numericBool(int in)
	{
		if (in == 0) return false;
		else return true;
	}
	
	public static boolean numericBool(String in)
	{
		return numericBool(in, false);
	}
	
	/**
	 * Any exception from parsing, including one from null input, returns defaultValue.
	 * Integer.parseInt does not trim, so " 1" also gives the default.
	 */
	public static boolean numericBool(String in, boolean defaultValue)
	{
		try
		{
			return (numericBool(Integer.parseInt(in)));
		}
		catch(Exception ex)
		{
			return defaultValue;
		}
	}
}
