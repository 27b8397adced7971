/*
 * Expands %-placeholders in a file-name template into current date parts, year offsets, epoch
 * milliseconds, a file name, a sequence value, a run number and a business name. Each placeholder
 * is a separate replaceAll pass in a fixed order. Each date part formats a fresh Date, so a
 * template expanded across a second or year boundary can mix times. The short overloads pass run
 * number "-1" and business name "unknown", and constructContols applies only the run-number and
 * business substitutions.
 */
package com.fenvenex.utilities.string;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

public class FileNameBuilder
{
public static String getCurDateString(String format)
{
SimpleDateFormat curFormatter = new SimpleDateFormat(format);
return curFormatter.format(new Date());
}

public static String construct(String input, String fName)
{
return FileNameBuilder.construct(input, fName, "0", "-1", "unknown", false);
}

public static String construct(String input, String fName, String seq)
{
return FileNameBuilder.construct(input, fName, seq, "-1", "unknown", false);
}

public static String constructContols(String input, String runNumber, String businessName)
{
String result = input;
result = result.replaceAll("%R", runNumber);
result = result.replaceAll("%r", runNumber);
result = result.replaceAll("%b", businessName);
result = result.replaceAll("%B", businessName);

return result;
}

/**
 * Placeholders are plain regex replacements applied in order, so longer tokens must come first. If
 * "%yy" ran before "%yyyy", then "%yyyy" would become two digits followed by "yy". Replacement
 * values go into replaceAll, so "$" or "\\" in runNumber are read as group
 * references.
 */
public static String construct(String input, String fName, String seq, String runNumber, String businessName, boolean separateControls)
{
String result = input;
if(!separateControls)
{
result = result.replaceAll("%d", getCurDateString("yyyyMMdd"));
result = result.replaceAll("%t", getCurDateString("yyyyMMddHHmmss"));
result = result.replaceAll("%ggu", getCurDateString("MMddyyyyHHmmss"));

// Year offsets are computed numerically. In 2025, %yyyym1 gives 2024 and %yyp1 gives 26. In 2000,
// %yym1 gives -1 because "00" parses to 0, and the result is not zero-padded.
result = result.replaceAll("%yyyym1", Integer.valueOf(Integer.parseInt(getCurDateString("yyyy")) - 1).toString());
result = result.replaceAll("%yym1", Integer.valueOf(Integer.parseInt(getCurDateString("yy")) - 1).toString());

result = result.replaceAll("%yyyyp1", Integer.valueOf(Integer.parseInt(getCurDateString("yyyy")) + 1).toString());
result = result.replaceAll("%yyp1", Integer.valueOf(Integer.parseInt(getCurDateString("yy")) + 1).toString());

result = result.replaceAll("%yyyy", getCurDateString("yyyy"));
result = result.replaceAll("%yy", getCurDateString("yy"));
// %mon must run before %mm and %m, or "%mon" would become the month digits followed by "on".
result = result.replaceAll("%mon", getCurDateString("MMM"));
result = result.replaceAll("%mm", getCurDateString("MM"));
result = result.replaceAll("%m", getCurDateString("M"));

result = result.replaceAll("%D", getCurDateString("yyyyMMdd"));
result = result.replaceAll("%T", getCurDateString("yyyyMMddHHmmss"));

result = result.replaceAll("%YYYYM1", Integer.valueOf(Integer.parseInt(getCurDateString("yyyy")) - 1).toString());
result = result.replaceAll("%YYM1", Integer.valueOf(Integer.parseInt(getCurDateString("yy")) - 1).toString());

result = result.replaceAll("%YYYYP1", Integer.valueOf(Integer.parseInt(getCurDateString("yyyy")) + 1).toString());
result = result.replaceAll("%YYP1", Integer.valueOf(Integer.parseInt(getCurDateString("yy")) + 1).toString());
result = result.replaceAll("%YYYY", getCurDateString("yyyy"));
result = result.replaceAll("%YY", getCurDateString("yy"));
result = result.replaceAll("%MON", getCurDateString("MMM"));
result = result.replaceAll("%MM", getCurDateString("MM"));
result = result.replaceAll("%M", getCurDateString("M"));

Date curDate = new java.util.Date();
// %E and %e both yield the same epoch-millisecond count from one Date, for example 1700000000000.
result = result.replaceAll("%E", Long.toString(curDate.getTime()));
result = result.replaceAll("%e", Long.toString(curDate.getTime()));

if(fName != null)
{
// quoteReplacement keeps any "$" or "\" in the file name literal in the output.
result = result.replaceAll("%f", Matcher.quoteReplacement(fName));
result = result.replaceAll("%F", Matcher.quoteReplacement(fName));
}
else
{
result = result.replaceAll("%f", "null");
result = result.replaceAll("%F", "null");
}

if(seq != null)
{
result = result.replaceAll("%s", Matcher.quoteReplacement(seq));
result = result.replaceAll("%S", Matcher.quoteReplacement(seq));
}
// These passes run whether or not seq was null. With a non-null seq, they only hit "%s" or "%S"
// text that seq itself brought in.
result = result.replaceAll("%s", "null");
result = result.replaceAll("%S", "null");
}

// These four passes apply in both modes, so with separateControls true they are the only
// placeholders expanded.
result = result.replaceAll("%R", runNumber);
result = result.replaceAll("%r", runNumber);
result = result.replaceAll("%b", businessName);
result = result.replaceAll("%B", businessName);

return result;
}

public static void main(String[] args)
{
System.out.println(FileNameBuilder.construct("Jordan %d  %t   %yyyy  %mon  %yy   %mm %m %f", "Jordan", ""));
}
}
