package com.fenvenex.utilities.string;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DateUtils
{
private static Date testDate(String format, String target)
{
try
{
Date result = null;
SimpleDateFormat curFormatter = new SimpleDateFormat(format);
result = curFormatter.parse(target);
return result;
}
catch (Exception e)
{
return null;
}
}

/**
 * Formats are tried in order and the first one that parses wins. With the default lenient parsing,
 * "2024-01-05" already matches "dd/MM/yy"? No, the separator differs, so it falls through to
 * "yy-MM-dd".
 */
public static Date makeDate(String target)
{
if (!StringUtil.isValid(target))
{
return null;
}

Date result = null;
// The two-digit-year pattern comes before its four-digit form. "yy" still reads a four-digit year
// literally, so "05/01/2024" stays in 2024 while "05/01/24" lands in the current century.
List<String> formats = Arrays.asList("dd/MM/yy", "dd/MM/yyyy", "dd-MMM-yy", "dd-MMM-yyyy", "yy-MM-dd", "yyyy-MM-dd");
for (String curFormat : formats)
{
result = testDate(curFormat, target);
if(result != null)
{
break;
}
}

return result;
}
}
