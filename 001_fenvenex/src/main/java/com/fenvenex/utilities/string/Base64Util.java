/*
 * Converts strings, byte arrays and whole files to and from Base64 with the JDK's basic encoder
 * and decoder. String forms turn text into bytes with the platform default charset. Strings that
 * StringUtil.isValid rejects give an empty string when encoded and null when decoded. A null or
 * empty byte array gives an empty array in both directions.
 */
package com.fenvenex.utilities.string;

import com.fenvenex.utilities.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

public class Base64Util
{
	public static String encode64(String value)
	{
		if (!StringUtil.isValid(value))
		{
			return "";
		}
		return Base64.getEncoder().encodeToString(value.getBytes());
	}
                       
	public static byte[] encode64(byte[] value)
	{
		if ((value == null) || (value.length == 0))
		{
			return "".getBytes();
		}
		return Base64.getEncoder().encode(value);
	}
	
	public static String decode64(String value)
	{
		if (!StringUtil.isValid(value))
		{
			return null;
		}
		
		Base64.Decoder decoder = java.util.Base64.getDecoder();
		return (new String(decoder.decode(value.getBytes())));
	}
	
	public static byte[] decode64(byte[] value)
	{
		if ((value == null) || (value.length == 0))
		{
			return "".getBytes();
		}
		return Base64.getDecoder().decode(value);
	}
	
	public static boolean isBase64(String value)
	{
		try
		{
			// Malformed Base64 makes the decoder throw IllegalArgumentException, which maps to
			// false. Input that StringUtil.isValid rejects returns null without throwing, so
			// isBase64 reports true for it.
			decode64(value);
			return true;
		}
		catch (IllegalArgumentException ex)
		{
			return false;
		}
	}
	
	public static File encodeBase64(File in) throws IOException
	{
		Base64.Encoder encoder = Base64.getEncoder();
		
		FileInputStream fis = new FileInputStream(in);
		// The encoded copy goes next to the source, with ".enc" appended to its absolute path.
		// FileOutputStream truncates any file already there.
		File encoded = new File(in.getAbsoluteFile() + ".enc");
		FileOutputStream fos = new FileOutputStream(encoded);
		OutputStream os = encoder.wrap(fos);

		int b = 0;
		while ((b = fis.read()) != -1)
		{
			os.write(b);
		}
		// closing the encoder stream writes the remaining bytes and padding
		os.close();
		fis.close();
		return encoded;
	}
	
	public static File decodeBase64(File in) throws IOException
	{
		Base64.Decoder decoder = Base64.getDecoder();
		FileInputStream in2 = new FileInputStream(in);
		// The decoded bytes go to the file that FileUtils.createTempFile returns for the input's
		// name plus ".unzipped".
		File outFile = FileUtils.createTempFile(in.getName() + ".unzipped");
		FileOutputStream out2 = new FileOutputStream(outFile);
		InputStream out3 = decoder.wrap(in2);
		
		int y = 0;
		while ((y = out3.read()) != -1)
		{
			out2.write(y);
		}
		out2.close();
		// closing the decoder stream also closes the underlying file stream
		out3.close();
		
		return outFile;
	}
}
