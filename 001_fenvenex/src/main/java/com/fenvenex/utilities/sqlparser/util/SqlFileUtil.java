package com.fenvenex.utilities.sqlparser.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;

public class SqlFileUtil implements Serializable
{
private static final long serialVersionUID = 1L;

/**
 * A null encoding falls back to UTF-8. The writer is not closed if write throws.
 */
public static void writeFile(
String fileName,
String contents,
String encoding
)
throws IOException
{
if(encoding == null)
{
encoding = SqlEnvironment.CHARACTER_ENCODING;
}
OutputStreamWriter output = new OutputStreamWriter(
new FileOutputStream(fileName),
encoding);

output.write(contents);
output.close();
}

public static void writeFile(
String fileName,
String contents)
throws IOException
{
writeFile(fileName, contents, SqlEnvironment.CHARACTER_ENCODING);
}

public static void writeFile(String fileName, byte[] exportedData) throws IOException
 {
     FileOutputStream fos = new FileOutputStream(new File(fileName));
     fos.write(exportedData);
     fos.close();
 }

/**
 * Resolves the name relative to the given class's package unless it starts with "/". A missing
 * resource gives a null stream, and the reader constructor then throws.
 */
public static String readResource(
Class parentCls,
String fileName)
throws IOException
{
InputStream is = parentCls.getResourceAsStream(fileName);
InputStreamReader isr = new InputStreamReader(
is,
SqlEnvironment.CHARACTER_ENCODING);

return readStream(isr);
}

public static String readResource(
String fileName)
throws IOException
{
// Looks the name up on the context class loader, where names have no leading slash.
InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
InputStreamReader isr = new InputStreamReader(
is,
SqlEnvironment.CHARACTER_ENCODING);

return readStream(isr);
}

public static String readFile(File f)
throws IOException
{
return readFile(f, SqlEnvironment.CHARACTER_ENCODING);
}

public static String readFile(
File f,
String encoding)
throws IOException
{
FileInputStream fis = new FileInputStream(f);
InputStreamReader isr = new InputStreamReader(fis, encoding);

return readStream(isr);
}

public static String readFile(
String fileName)
throws IOException
{
return readFile(fileName, SqlEnvironment.CHARACTER_ENCODING);
}

public static String readFile(
String fileName,
String encoding)
throws IOException
{
FileInputStream fis = new FileInputStream(fileName);
InputStreamReader isr = new InputStreamReader(fis, encoding);

return readStream(isr);
}

/**
 * Uses the platform default charset, not UTF-8 like the other readers.
 */
public static String readFile(InputStream inputStream)
throws IOException
{
InputStreamReader isr = new InputStreamReader(inputStream);
return readStream(isr);
}

/**
 * Every line, the last one included, gets "\n", and "\r\n" becomes "\n". For example "a\r\nb"
 * comes back as "a\nb\n". Closes the reader given.
 */
public static String readStream(Reader isr)
throws IOException
{
BufferedReader br = new BufferedReader(isr);
StringBuffer sb = new StringBuffer(100);
String curLine = "";
while ((curLine = br.readLine()) != null)
{
sb.append(curLine);
sb.append("\n");
}
br.close();

return sb.toString();
}

/**
 * Returns false when the directory already exists, since mkdirs only reports creation.
 */
public static boolean createDirectory(String path)
{
try
{
File dirFile;
if (path.endsWith("/") || path.endsWith("\\"))
{
dirFile = new File(path.substring(0, path.length() - 1));
}
else
{
dirFile = new File(path);
}
return dirFile.mkdirs();
}
catch (Exception e)
{
System.out.println(e);
}
return false;
}

/**
 * Cuts the path at its last separator of either kind. For example "a/b\\c" gives "a/b" and "dir/"
 * gives "dir". A path with no separator is returned unchanged.
 */
public static String trimLastSlash(String path)
{
String newPath = path;
int lastSlashPos = path.lastIndexOf("/");
int lastBackSlashPos = path.lastIndexOf("\\");
// When one separator kind is missing, its position is copied from the other, so Math.max still
// picks the last one present.
if (lastSlashPos == -1)
{
lastSlashPos = lastBackSlashPos;
}

if (lastBackSlashPos == -1)
{
lastBackSlashPos = lastSlashPos;
}

int lastPos = Math.max(lastSlashPos, lastBackSlashPos);
if (lastPos != -1)
{
newPath = path.substring(0, lastPos);
}

return newPath;
}

/**
 * Reads data from the specified input stream and writes it to the specified
 * output stream until the end of the input stream is reached.
 *
 * @param in
 *            InputStream to be read.
 * @param out
 *            OutputStream to be written.
 */
public static void copy(InputStream in, OutputStream out)
 throws IOException
 {
     // 0xFC00 is a 64512-byte buffer.
     final int BLOCKSIZE = 0xFC00;
     byte buffer[] = new byte[BLOCKSIZE];

     for (;;)
     {
         int actuallyRead = SqlFileUtil.readBlocking(in, buffer, 0, BLOCKSIZE);
         // A short block that is still non-empty is written, and the next round returns 0 at end
         // of stream.
         if (actuallyRead > 0)
         {
             out.write(buffer, 0, actuallyRead);
         }
         else
         {
             return;
         }
     }
 }

/**
 * Fills the buffer, starting at the specified offset, until the requested
 * length has been read or the end of the stream is reached.
 *
 * @param in
 *            InputStream to be read from.
 * @param buffer
 *            The buffer to be filled.
 * @param offset
 *            The position in the buffer where writing starts.
 * @param length
 *            Target length.
 * @return The actual number of bytes read; 0 if the stream was already at
 *         its end.
 */
public static final int readBlocking(InputStream in, byte buffer[], long offset, int length)
 throws IOException
 {
     int total;
     int read;
     // Keeps reading until length bytes are in or read returns -1, so a partial block is returned
     // only at end of stream.
     for (total = 0; total < length; total += read)
     {
         read = in.read(buffer, (int) (offset + total), length - total);
         if (read < 0)
         {
             break;
         }
     }

     return total;
 }
}
