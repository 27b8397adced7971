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
 * "2024-01-05" already matches "dd/MM/yyyy"? No, the separator differs, so it falls through to
 * "yyyy-MM-dd".
 */
public static Date makeDate(String target)
{
if (!StringUtil.isValid(target))
{
return null;
}

Date result = null;
// The four-digit-year pattern must come before its two-digit form. Otherwise "05/01/2024" would be
// taken by "dd/MM/yy" first.
List<String> formats = Arrays.asList("dd/MM/yyyy", "dd/MM/yy", "dd-MMM-yyyy", "dd-MMM-yy", "yyyy-MM-dd", "yy-MM-dd");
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
