/*
 * Resolves paths under a .djeneric folder in the user's home directory. getAbsoluteFileName calls
 * getDjenericDir, which calls createDirectory whenever the folder is missing, so each lookup also
 * creates the folder on first use.
 */
package com.fenvenex.utilities.sqlparser.util;

import java.io.File;
import java.io.Serializable;

public class SqlEnvironment implements Serializable
{
private static final long serialVersionUID = 1L;
public static final String CHARACTER_ENCODING = "UTF-8";

public static String getDjenericDir()
{
String homeDirStr =
System.getProperty("user.home") + File.separator + ".djeneric";
File homeDir = new File(homeDirStr);
if (!homeDir.exists())
{
SqlEnvironment.createDirectory(homeDirStr);
}
return homeDirStr;
}

public static String getAbsoluteFileName(String fileName)
{
String absName = SqlEnvironment.getDjenericDir() + File.separator + fileName;
return absName;
}

public static void createDirectory(String path)
{
try
{
// A trailing slash or backslash is cut before mkdirs. A false result from mkdirs is ignored, and
// exceptions are only printed, so the caller gets the path even if the folder could not be made.
if (path.endsWith("/") || path.endsWith("\\"))
{
new File(path.substring(0, path.length() - 1)).mkdirs();
}
else
{
new File(path).mkdirs();
}
}
catch (Exception ex)
{
System.out.println("createDirectory " + path + ": " + ex.getMessage());
}
}
}
