/*
 * Matches file names against a wildcard pattern that is turned into a regex once, at construction.
 * "*" becomes ".*", and dots and parentheses are escaped, while other characters pass through as
 * regex syntax. Pattern.matches needs the whole name to match, so "*.txt" accepts "a.txt" but not
 * "a.txt.bak". escapes is a separate helper for brackets and braces that makeregex does not call.
 */
package com.fenvenex.utilities.string;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class NameFilter implements java.io.FilenameFilter
{
private String m_filter;
private Pattern m_pattern;

public NameFilter(String filter)
{
m_filter = makeregex(filter);
}

public boolean accept(File testFile, String fname)
{
String testFileName = fname;
return Pattern.matches(this.m_filter, fname);
}

public boolean accept(String testFileName)
{
return Pattern.matches(this.m_filter, testFileName);
}

public static String escapes(String target)
{
String result = "";

for (int pos = 0;pos < target.length();pos++)
{
String nextTarget = "";
char curChar = target.charAt(pos);

switch(curChar)
{
case '[':
nextTarget += "\\[";
break;
case ']':
nextTarget += "\\]";
break;
case '{':
nextTarget += "\\{";
break;
case '}':
nextTarget += "\\}";
break;
default:
nextTarget += curChar;
}

result += nextTarget;
}
return result;
}

public static String makeregex(String target)
{
String result = "";

for (int pos = 0;pos < target.length();pos++)
{
String nextTarget = "";
char curChar = target.charAt(pos);

switch(curChar)
{
case '.':
nextTarget += "\\.";
break;
case '*':
nextTarget += ".*";
break;
case '(':
nextTarget += "\\(";
break;
case ')':
nextTarget += "\\)";
break;
default:
nextTarget += curChar;
}

result += nextTarget;
}
return result;
}
}
