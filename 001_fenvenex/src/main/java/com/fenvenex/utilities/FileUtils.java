package com.fenvenex.utilities;

import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.utilities.string.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils 
{
	/**
	 * Upper bound in bytes (52,428,800) for buffers sized by getMaxBufferSize, and the fixed
	 * buffer size used by zipFiles.
	 */
	public static int MAX_ZIP_BUFFER = 50 * 1024 * 1024;
	/**
	 * Share of free memory given to one buffer; see getMaxBufferSize.
	 */
	private static int THREAD_DIVISOR = 4;
	
	/**
	 * ASCII 6 as a one-character string; it is not a regex metacharacter, so it can be passed to
	 * replaceAll unchanged.
	 */
	private static char ascii6c = (char)6;
	private static String ascii6 = (new Character(ascii6c)).toString();
	
	/**
	 * Take an inputstream contents, and return it as a string. 
	 * 
	 * @param is The stream to read
	 * 
	 * @return
	 * @throws IOException
	 */
	public static String getStringFromInputStream(InputStream is) throws IOException
	{	
	    ByteArrayOutputStream result = null;
		try {
			result = new ByteArrayOutputStream();
		    byte[] buffer = new byte[8192];
		    int length = is.read(buffer);
		    while (length != -1)
		    {
		        result.write(buffer, 0, length);
		        length = is.read(buffer);
		    }
		    // Bytes are decoded with the platform default charset.
		    return new String(result.toByteArray());
		}
		finally
		{
			try{if(result!=null)result.close();}catch(Exception ignored){}
		}
	}
	
	/**
	 * Take an inputstream and store its contents into a temporary file
	 * Close the InputStream as well as the temporary file
	 * 
	 * @param is The stream to read
	 * @return
	 * @throws IOException
	 */
	public static File getBytesFromInputStream(InputStream is) throws IOException
	{
		File tempFile = newTempFile("resp","bin"); 
		try
		{
			// Assigning the caller's stream to a resource closes it along with the output file.
			try( InputStream fis = is; FileOutputStream out = new FileOutputStream (tempFile))
			{
			    byte[] buffer = new byte[8192];
			    int length = fis.read(buffer);
			    while (length != -1)
			    {
			        out.write(buffer, 0, length);
			        length = fis.read(buffer);
			    }
			}
			// The returned file belongs to the caller, who must delete it when done.
			return tempFile;
		}
		catch(IOException|RuntimeException e)
		{
			// remove temp file, and rethrow exception
			delete(tempFile);
			throw e;
		}
	}
	
	/**
	 * Take an inputstream and write its contents into a given output stream.
	 * Closes the output stream.
	 * 
	 * @param is The stream to read
	 * @throws IOException
	 */
	public static void writeStreamToStream(InputStream is, OutputStream out) throws IOException
	{
	    byte[] buffer = new byte[8192];
	    int length = is.read(buffer);
	    while (length != -1)
	    {
	        out.write(buffer, 0, length);
	        length = is.read(buffer);
	    }
	    // Only the output stream is closed; the input stream stays open for the caller.
	    out.close();
	}

	/**
	 * Configured temp root directory. When null, java.io.tmpdir is used instead.
	 */
	private static volatile File configuredTemp = null;

	/**
	 * The name of the work folder placed under the configured temp root.
	 */
	private static volatile String workFolderName = null;

	/**
	 * Sets a custom temp root directory and the work folder under it. Passing
	 * null or empty for the path clears it and falls back to java.io.tmpdir.
	 *
	 * @param absolutePath the temp root, or null or empty for java.io.tmpdir
	 * @param workFolderName name of the work folder under the temp root
	 */
	public static void setTempDirectory(String absolutePath,String workFolderName)
	{
		// The path is trimmed; a blank or null path clears the root, and the folder name is stored
		// regardless.
		configuredTemp = StringUtil.isValid(absolutePath) ? new File(absolutePath.trim()) : null;
		FileUtils.workFolderName = workFolderName;
	}

	/**
	 * Resolves the active work directory. Without a configured temp root this is
	 * java.io.tmpdir; otherwise the work folder under the configured root, created
	 * if needed. Throws when the root is missing or the work folder is not writable.
	 *
	 * @return the directory where scratch files are created
	 */
	public static File tempDirectory() throws IOException 
	{
		// The volatile fields are read once into locals so a concurrent setTempDirectory cannot
		// mix an old root with a new folder name within one call.
		File tempRoot = configuredTemp;
		String folder = workFolderName;
		if (tempRoot == null)
		{
			// With no configured root the JVM default directory is returned as is; nothing is
			// created or checked for writability.
			return new File(System.getProperty("java.io.tmpdir")); 
		}
		if (!tempRoot.isDirectory())
		{ 
			throw new IOException("The temp directory " + tempRoot.getAbsolutePath() + " does not exist or is not available (is its drive mounted?).");
		}

		// If the temp directory exists, then we have to have a directory off that temp directory to actually use.
		// This is because clearTempDirectory() will remove all files/folders under that directory. 
		File workDirectory = new File(tempRoot, folder); 

		if (!workDirectory.isDirectory())
		{
			// Ensure the work directory exists 
			boolean success = workDirectory.mkdir(); 
			if(!success)
			{
				throw new IOException("The temp directory " + tempRoot.getAbsolutePath() + " is not writable by the adapter.");
			}
		}

		// A directory that already existed may still be read-only, so writability is checked even
		// when mkdir was not needed.
		if (!Files.isWritable(workDirectory.toPath()))
		{
			throw new IOException("The temp directory " + workDirectory.getAbsolutePath() + " is not writable by the adapter.");
		}
		return workDirectory;
	}

	/**
	 * Checks a proposed temp directory path. Does not alter the active directory.
	 *
	 * @param absolutePath the proposed temp directory
	 * @return null when usable, otherwise an admin-facing message
	 */
	public static String tempDirectoryProblem(String absolutePath)
	{
		if (!StringUtil.isValid(absolutePath))
		{
			// Null or blank input means java.io.tmpdir will be used, which is treated as
			// acceptable.
			return null;  // valid fallback to java tmp
		}
		File candidate = new File(absolutePath.trim());
		if (!candidate.isAbsolute())
		{
			return "The temp directory must be a full path, such as " + (File.separatorChar == '\\' ? "D:\\Adapter\\temp" : "/data/adapter/temp") + ".";
		}
		if (!candidate.isDirectory())
		{
			return "The temp directory " + candidate.getAbsolutePath() + " does not exist. Create it first.";
		}
		try
		{
			// Creating and removing a real file proves write access, which checking permission
			// bits alone may not.
			File probe = File.createTempFile("temp-check", ".tmp", candidate);
			delete(probe);
			return null;
		}
		catch(IOException|SecurityException e)
		{
			return "The adapter cannot write to " + candidate.getAbsolutePath() + ".";
		}
	}

	/**
	 * Remove files in the temp directory. Does nothing unless a temp root is configured.
	 */
	public static void clearTempDirectory()
	{
		try
		{
			// Without a configured root the work directory is java.io.tmpdir, which is shared, so
			// nothing is cleared.
			if(configuredTemp==null) 
			{
				return;
			}
			// Any failure to resolve the work directory leaves the directory untouched and is
			// swallowed.
			File tempFolder = tempDirectory();
			File files[] = tempFolder.listFiles();
			if(files != null)		
			{
				for (File file : files) 
				{
					delete(file);
				}
			}
		}
		catch(IOException e)
		{

		}
	}

	/**
	 * Preferred scratch file for worklets and adapter internals.
	 * Lands under the temp directory.
	 */
	public static File newTempFile(String prefix,String suffix) throws IOException 
	{
		return File.createTempFile(prefix, suffix, tempDirectory());
	}

	/**
	 * Scratch file that should not strand the whole server. Tries the configured
	 * temp root first, then the JVM default temp directory if that fails.
	 */
	public static File newScratchFile(String prefix,String suffix) throws IOException
	{
		try
		{
			// Any IOException from the configured root, such as an unmounted drive or an
			// unwritable work folder, sends the file to the JVM default directory instead.
			return newTempFile(prefix, suffix);
		}
		catch(IOException e)
		{
			// fall back to the JVM default temp directory
			return File.createTempFile(prefix, suffix);
		}
	}

	/**
	 * writes the bytes out to the temp directory. Closes as well.
	 */
	public static File writeBytesToFile(byte[] bytes) throws IOException 
	{
		File file = newTempFile("FileUtil", "tmp");
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(bytes);
		fos.close();
		return file;
	}

	/**
	 * Write the bytes to the file at the given path. Trashes contents.  Close as well.
	 * @throws IOException 
	 */
	public static File writeBytesToFile(String filePath, byte[] bytes) throws IOException
	{
		return writeBytesToFile(new File(filePath), bytes);
	}

	/**
	 * Write the bytes to the given file. Trashes contents.  Close as well.
	 * @throws IOException 
	 */
	public static File writeBytesToFile(File file, byte[] bytes) throws IOException 
	{
		FileOutputStream fop = new FileOutputStream(file);
		fop.write(bytes);
		fop.close();
		return file;
	}

	/**
	 * Append the given bytes to a file.  Close as well.
	 * @throws IOException 
	 */
	public static File appendBytesToFile(File file, byte[] bytes) throws IOException 
	{
		FileOutputStream fop = new FileOutputStream(file,true);
		fop.write(bytes);
		fop.close();
		return file;
	}


	/**
	 * Append the given inputstream to a file.  Close as well.
	 * @throws IOException 
	 */
	public static File appendBytesToFile(File file, InputStream is) throws IOException 
	{
		FileOutputStream fop = new FileOutputStream(file,true);

		byte[] data = new byte[chunkSize];
		int read = 0;                       // Read count
		// Reading stops only at end of stream (-1); a zero-length read writes nothing and
		// continues.
		while ( (read = is.read(data)) >= 0)        // Until end of file ...
		{      
			fop.write(data, 0, read);         // ... copy to output file                  
			data=new byte[chunkSize];
		}

		fop.close();
		return file;
	}

	/**
	 * 4,096,000 bytes read per chunk by fileToStream and appendBytesToFile.
	 */
	private static int chunkSize = 4096*1000;

	/**
	 * Write a file in chunks to an output stream
	 * @throws IOException 
	 */
	public static void fileToStream(File file, OutputStream out) throws IOException
	{
		FileInputStream fin = new FileInputStream(file);
		byte[] data = new byte[chunkSize];
		int read = 0;                       // Read count
		while ( (read = fin.read(data)) >= 0)        // Until end of file ...
		{      
			out.write(data, 0, read);         // ... copy to output file                  
			data=new byte[chunkSize];
		}
		fin.close();
	}

	/**
	 * Returns a file with the given name in the temp directory.
	 * @throws IOException 
	 */
	public static File createTempFile(String fileName) throws IOException 
	{
		return new File(tempDirectory(), fileName);
	}

	/**
	 * Returns a file with the given name in the given directory if that directory exists, otherwise in the temp directory.
	 * @param fileName
	 * @param directory The directory to place the file in
	 * @return
	 * @throws IOException 
	 */
	public static File createTempFile(String fileName, File directory) throws IOException 
	{
		if(directory.exists() && directory.isDirectory())
		{
			// The placeholder path is built only to obtain the directory's parent path; the
			// returned file is not created.
			File temp2 = new File(directory.getAbsolutePath() + File.separator + "xxx" + fileName + "xx");
			File parentDir = temp2.getParentFile();
			delete(temp2);
			return new File(parentDir.getAbsolutePath() + File.separator + fileName);
		}
		else
		{
			return createTempFile(fileName);
		}
	}

	/**
	 * Create a temp directory and return it. The directory takes the name of a freshly created temp file.
	 * @return
	 * @throws IOException 
	 */
	public static File createTempDir() throws IOException 
	{
		// A temp file is created only to reserve a unique name; it is deleted and a directory with
		// the same name is made in its place.
		File temp2 = newTempFile("xxx","xx");
		File parentDir = temp2.getParentFile();
		String tempDirName = temp2.getName();
		delete(temp2);
		File dir = new File(parentDir.getAbsolutePath() + File.separator + tempDirName);
		// The result of mkdir is not checked, so the returned directory may not exist if another
		// process claimed the name in between.
		dir.mkdir();
		return dir;
	}

	/**
	 * Deletes the file, or the directory and all children. Always returns true.
	 */
	public static boolean delete(File file) 
	{
		// A null file counts as already deleted.
		if(file==null)
			return true;
		// Directories are removed with their whole contents through rmdir.
		if(file.isDirectory()) 
		{
			rmdir(file);
		}
		else 
		{
			file.delete();
		}
		return true;
	}

	/**
	 * Deletes a directory and everything in it.
	 */
	public static void rmdir(File directory) {
		if(directory == null)
			return;
		// Children are removed first because File.delete fails on a non-empty directory.
		if(directory.exists()) {
			File[] files = directory.listFiles();
			if(files != null)
			{
				for(int i=0; i<files.length; i++) 
				{
					if(files[i] == null)
						continue;
					if(files[i].isDirectory()) 
					{
						rmdir(files[i]);
					}
					else 
					{
						files[i].delete();
					}
				}
			}
		}
		// Deletion results are ignored; a file that cannot be removed is left in place without
		// error.
		directory.delete();
	}

	/**
	 * Deletes a directory and everything in it.
	 * Use with caution.
	 */
	public static void rmdir(String directoryPath) {
		File directory = new File(directoryPath);
		if(directory.exists()) {
			File[] files = directory.listFiles();
			if(files != null)
			{
				for(int i=0; i<files.length; i++) 
				{
					if(files[i].isDirectory()) 
					{
						rmdir(files[i]);
					}
					else 
					{
						files[i].delete();
					}
				}
			}
		}
		directory.delete();
	}

	/**
	 * Returns a byte array from the contents of a file. Input file stream will be closed.
	 * @throws IOException 
	 */
	public static byte[] fileToBytes(String file) throws IOException
	{
		return fileToBytes(new File(file));
	}

	/**
	 * Returns a byte array from the contents of a file
	 * @throws IOException 
	 */
	public static byte[] fileToBytes(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int data = 0;
		// Reads one byte per call; fileToBytesBulk reads in blocks instead.
		while ( (data = in.read()) >= 0) 
		{        
			out.write(data);                
		}        
		in.close();
		out.close();
		return out.toByteArray();
	}

	/**
	 * Returns a byte array from the contents of a file
	 * @throws IOException 
	 */
	public static byte[] fileToBytesBulk(File file,int size) throws IOException {
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] data = new byte[size];
		int read = 0;                       // Read count
		while ( (read = in.read(data)) >= 0)        // Until end of file ...
		{      
			out.write(data, 0, read);         // ... copy to output file                  
			data=new byte[size];
		}
		in.close();
		out.close();
		return out.toByteArray();
	}

	/** 
	 * Buffer size based on a share of the free memory, capped at MAX_ZIP_BUFFER
	 * @return
	 */
	public static int getMaxBufferSize()
	{
		long maxFreeMemory = Runtime.getRuntime().freeMemory(); 

		ServerLogger.debug(new String("FileUtil.getMaxBufferSize"), "Free memory = " + (maxFreeMemory/1024)/1024 + " MB");
		// Each caller gets a quarter of free memory so several threads can hold such a buffer at
		// once. For example 120 MB free gives 30 MB; 400 MB free gives 100 MB, capped at 50 MB.
		long bufferByteSize = maxFreeMemory / THREAD_DIVISOR;
		if(bufferByteSize > MAX_ZIP_BUFFER)
			bufferByteSize = MAX_ZIP_BUFFER;
		ServerLogger.debug(new String("FileUtil.getMaxBufferSize"), "Buffer set to [" + (int) bufferByteSize + "]");

		// The cap keeps the value within int range, so the cast cannot overflow.
		return (int) bufferByteSize; 
	}

	/**
	 * Copy file from source to dest
	 * @throws IOException 
	 */
	@SuppressWarnings("resource")
	public static void copyFile(File source, File dest) throws IOException 
	{
		InputStream is = null;		        
		OutputStream os = null;	
		try 
		{
			is = new FileInputStream(source);	
			os = new FileOutputStream(dest);	
			byte[] buffer = new byte[getMaxBufferSize()];

			int length;
			// Copying stops on a read of zero or less; FileInputStream returns -1 at end of file.
			while ((length = is.read(buffer)) > 0) 
			{
					os.write(buffer, 0, length);			      
			}

			is.close();		        
			os.close();
		}
		catch(OutOfMemoryError e)
		{ 
			try{if(is!=null) is.close();} catch(Exception ignore){}
			try{if(os!=null) os.close();} catch(Exception ignore){}

			// copy the file again through a small buffer. 
			copyFileByLine(source,dest); 
		}
	}

	/**
	 * Copy a file to another through a small buffer since out of memory. 
	 * Closes both files.
	 * 
	 * @param source
	 * @param dest
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	private static void copyFileByLine(File source,File dest) throws IOException
	{
		// The bytes are copied unchanged, 8 KB at a time, so line breaks, encoding and binary
		// content such as spreadsheets and images are kept.
		InputStream is = new FileInputStream(source);
		OutputStream fop = new FileOutputStream(dest);
		writeInputStream(is, fop);
		fop.close();
		is.close();
	}


	/**
	 * Extracts a zip file into the directory that contains it and returns the extracted files
	 * @throws IOException 
	 */
	@SuppressWarnings("resource")
	public static ArrayList<File> unZipFile(File zipFile) throws IOException 
	{
		ArrayList<File> unzippedFiles = new ArrayList<File>();
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		ZipEntry entry = zis.getNextEntry();
		// The buffer is sized once from free memory and reused for every entry.
		byte[] buffer = new byte[getMaxBufferSize()];
		while(entry!=null) 
		{
			if(entry.isDirectory())
			{
				File dirFile = new File(zipFile.getParent() + File.separator + entry.getName());
				File dirBase = new File(String.valueOf(zipFile.getParent()));
				// An entry that resolves to the extraction directory itself (for example "./") is
				// skipped so the delete below never removes the directory the zip file lies in.
				if(dirFile.getCanonicalFile().equals(dirBase.getCanonicalFile()))
				{
					entry = zis.getNextEntry();
					continue;
				}
				// The check runs before the delete so that a directory entry pointing outside the
				// extraction directory cannot remove anything there.
				ensureWithinDirectory(dirBase, dirFile, entry.getName());
				// Any existing file or directory at this path is removed, contents included, so
				// the entry always starts out empty.
				FileUtils.delete(dirFile);
				dirFile.mkdir();
				entry = zis.getNextEntry();
				continue;
			}

			// Entries land next to the zip file; when the zip has no parent directory the entry
			// name is used relative to the working directory.
			File unzippedFile = new File((StringUtil.isValid(zipFile.getParent())?(zipFile.getParent() + File.separator):("")) + entry.getName());
			// With no parent, the base is the empty path, which canonicalises to the working
			// directory, matching the relative target built above.
			ensureWithinDirectory(new File(StringUtil.isValid(zipFile.getParent()) ? zipFile.getParent() : ""), unzippedFile, entry.getName());
			// A zip need not hold entries for the folders of its files, so they are made here.
			if(unzippedFile.getParentFile() != null)
				unzippedFile.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(unzippedFile);

			int length;
			while ((length = zis.read(buffer)) > 0) 
			{        		            	
				fos.write(buffer, 0, length);
			}        	       

			fos.close();   
			entry = zis.getNextEntry();
			// Only file entries are returned; directory entries are created but never added to
			// this list.
			unzippedFiles.add(unzippedFile);
		}
		zis.closeEntry();
		zis.close();
		return unzippedFiles;
	}

	/**
	 * Throws when the target of a zip entry does not lie inside the given directory.
	 */
	private static void ensureWithinDirectory(File baseDir, File target, String entryName) throws IOException
	{
		// Both sides are canonicalised, so entry names holding ".." segments or symbolic links are
		// judged by where they really resolve, not by how they are spelled.
		String basePath = baseDir.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// A trailing separator is added so that a sibling such as "/data/out2" does not pass as
		// lying inside "/data/out"; a root path such as "/" already ends with the separator and is
		// used as is.
		if(!target.getCanonicalPath().startsWith(prefix))
		{
			throw new IOException("Zip entry " + entryName + " lies outside of the directory " + basePath + ".");
		}
	}

	/**
	 * Decompresses a gzip file into a temp file
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public static File unGzipFile(File gzipFile) throws IOException
	{				
		File uncompressedFile;
		String outStr = "";
		uncompressedFile = createTempFile(gzipFile.getName() + "_unzipped");
		FileOutputStream out = null;
		GZIPInputStream gis = null;

		out = new FileOutputStream(uncompressedFile);		
		try
		{
			//read the whole gzip file into memory
			gis = new GZIPInputStream(new ByteArrayInputStream(FileUtils.fileToBytes(gzipFile)));

			//use the GZIPInputStream to read the contents; its bytes are written unchanged, line
			//breaks and encoding included, for the caller to decode
			writeInputStream(gis, out);
		}
		finally
		{
			try{if(gis!=null) gis.close();} catch(Exception ignore){}
			out.close();
		}
		return uncompressedFile;
	}



	/**
	 * Takes a list of File objects and converts it to a zip file
	 * @throws IOException 
	 */
	@SuppressWarnings("resource")
	public static File zipFiles(File[] filesToZip, String zipFileName) throws IOException 
	{
		// The zip is placed in the temp directory under the given name; an existing file of that
		// name is overwritten.
		File zipLoc = createTempFile(zipFileName);

		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipLoc));
		byte[] bytes = new byte[MAX_ZIP_BUFFER];

		for (File file : filesToZip) 
		{
			// Entries use only the file name, so two files with the same name in different folders
			// collide in the zip.
			ZipEntry entry = new ZipEntry(file.getName());
			zos.putNextEntry(entry);
			FileInputStream in = new FileInputStream(file);
			int length = 0;
			while ((length = in.read(bytes)) > 0) 
			{
				zos.write(bytes, 0, length);				
			}
			in.close();
			zos.closeEntry();
		}
		zos.close();
		return zipLoc;
	}

	/**
	 * Takes a list of File objects and converts it to a zip file
	 * @throws IOException 
	 */
	@SuppressWarnings("resource")
	public static File zipFiles(ArrayList<File> filesToZip, String zipFileName) throws IOException 
	{
		// Unlike the array version, this name is used as a path as given, not placed in the temp
		// directory.
		File zipLoc = new File(zipFileName);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipLoc));
		byte[] bytes = new byte[MAX_ZIP_BUFFER];

		for (File file : filesToZip) 
		{
			ZipEntry entry = new ZipEntry(file.getName());
			zos.putNextEntry(entry);
			FileInputStream in = new FileInputStream(file);
			int length = 0;
			while ((length = in.read(bytes)) > 0) 
			{
				zos.write(bytes, 0, length);				
			}
			in.close();
			zos.closeEntry();
		}
		zos.close();
		return zipLoc;
	}
	
	/**
	 * Zips all files contained in the given directory
	 * @param directory
	 * @return
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public static File zipDirectory(File directory) throws IOException
	{
		// The zip is created in the temp directory first, then listed directory contents are
		// written into it.
		return zipDirectory(directory, FileUtils.newTempFile("zipDirectory", ".zip").getAbsolutePath());
	}
		

	/** 
	 * Zips all files contained in the given directory
	 * @param directory
	 * @return
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public static File zipDirectory(File directory, String zipFileName) throws IOException  
	{
		File zipLoc = new File(zipFileName);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipLoc));

		for(File file : directory.listFiles())
		{
			// skip the zip file itself if it lies in the directory
			if(file.getAbsolutePath().equalsIgnoreCase(zipFileName))
				continue;

			ZipEntry entry = new ZipEntry(file.getName());
						
			zos.putNextEntry(entry);
			
			// writeInputStream copies without closing the input stream, so it is closed here.
			FileInputStream in = new FileInputStream(file);
			FileUtils.writeInputStream(in, zos);
			in.close();
			zos.closeEntry();
		}
		zos.close();

		return zipLoc;
	}
	
	/** 
	 * Zips given file
	 * @param file
	 * @return
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public static File zipFile(File file, String zipFileName) throws IOException 
	{
		File zipLoc = new File(zipFileName);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipLoc));
		// skip the file if it is the zip file itself
		if(!file.getAbsolutePath().equalsIgnoreCase(zipFileName))
		{
			ZipEntry entry = new ZipEntry(file.getName());
			zos.putNextEntry(entry);
			int bufferSize = getMaxBufferSize();
			// The buffer is sized from free memory, at most MAX_ZIP_BUFFER bytes.
			byte[] bytes = new byte[bufferSize];
			int length = 0;
			FileInputStream in = new FileInputStream(file);
			while ((length = in.read(bytes)) > 0) 
			{
				zos.write(bytes, 0, length);				
			}
			in.close();
			zos.closeEntry();
		}
		zos.close();
		return zipLoc;
	}

	/** 
	 * Returns a temporary reference to the file contents of the InputStream
	 * @param is InputStream of the data to write to a file
	 * @return Temporary file that contains the data passed in through the InputStream
	 * @throws IOException
	 */
	public static File getFileFromInputStream(InputStream is) throws IOException
	{	
		File sizeCheckTmp = newTempFile("fileutil", "dat");
		return getFileFromInputStream(is, sizeCheckTmp);
	}

	/** 
	 * Returns a temporary reference to the file contents of the InputStream
	 * @param is InputStream of the data to write to a file
	 * @param prefix prefix for temp file name if we make the temp file
	 * @param suffix for temp file if we make the temp file
	 * @return Temporary file that contains the data passed in through the InputStream
	 * @throws IOException
	 */
	public static File getFileFromInputStream(InputStream is, String prefix, String suffix) throws IOException
	{	
		File sizeCheckTmp = newTempFile(prefix, suffix);
		return getFileFromInputStream(is, sizeCheckTmp);
	}

	/**
	 * Set the inputstream contents to the File passed in
	 * @param is
	 * @param outfile
	 * @return
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public static File getFileFromInputStream(InputStream is, File outfile) throws IOException
	{
		// The output file is truncated before copying; the stream passed in is not closed.
		FileOutputStream fos = new FileOutputStream(outfile);
		try(ByteArrayOutputStream result = new ByteArrayOutputStream())
		{
			byte[] buffer = new byte[8192];
			int length = is.read(buffer);
			while (length != -1)
			{
				fos.write(buffer, 0, length);
				length = is.read(buffer);
			}
			fos.close(); 
			return outfile;
		}
	}
	
	/**
	 * Copies the stream to the end and returns the byte count; neither stream is closed.
	 */
	public static long writeInputStream(InputStream in, OutputStream out) throws IOException
	{
		long totalBytesWritten = 0;
		byte[] buffer = new byte[8192];
		int length = in.read(buffer);
		while (length != -1)
		{
			// The count is a long so streams larger than 2 GB are counted correctly.
			totalBytesWritten += length;
			out.write(buffer, 0, length);
			length = in.read(buffer);
		}
		return totalBytesWritten;	
	}
	
	/**
	 * Returns everything between the start marker String, and the end marker String
	 * NOTE: By design only returns the FIRST occurance of the content between.
	 * @param start
	 * @param end
	 * @param fileContents
	 * @return
	 * @throws IOException 
	 */
	public static File contentBetween(String start, String end, File fileContents) throws IOException
	{
		File temp = newTempFile("between","temp");
		FileOutputStream fop = new FileOutputStream(temp);
		
		LineNumberReader input = new LineNumberReader(new FileReader(fileContents));

		// both files are closed on every return and on error
		try
		{
			String line;
			boolean starting = false;
			int lineNum = 1;
			line = input.readLine();
		    while (line != null) 
		    {
		    	int s = line.indexOf(start);
				// on the line of the start the end is looked for after the start only
				int e = line.indexOf(end, ((s >= 0) && (!starting)) ? s + start.length() : 0);
				// Start and end on one line: only the text between them is written, and the first end
				// marker after the start is used.
				if( (s >= 0) && (!starting) && (e >= 0) )
				{
					// we have the start and end on the same line
					fop.write(line.substring(s + start.length(), e).getBytes());
					return temp;
				
				}
				else if  ( (s >= 0) && (!starting ) )
				{
					// we have the start; the lines up to the end keep their line breaks
					fop.write((line.substring(s + start.length()) + "\n").getBytes());
					starting = true;
				
				}
				else if( (e >= 0) && starting ) 
				{
					// we have the end; an end before any start is passed over
					fop.write(line.substring(0, e).getBytes());
					return temp;
				}
				else if(starting)
					fop.write((line + "\n").getBytes());

		    	line = input.readLine();
		    	lineNum += 1;
		    }

			// If no end marker is found, everything after the start marker is returned; with no start
			// marker either, the file is empty.
			return temp;
		}
		finally
		{
			input.close();
			fop.close();
		}
	}
	
	/**
	 * Goes through each line of file and replaces each instance of the toSearch String with the the toReplace String.
	 * @param toSearch String to search for and replace
	 * @param toReplace String to replace toSearch String with
	 * @param fileContents File to read through and update
	 * @return the updated file
	 * @throws IOException
	 */
	public static File replaceString(File fileContents, String toSearch, String toReplace) throws IOException
	{	
		// the temp file is named after the caller so it can be traced
		StackTraceElement[] stack = new StackTraceElement[0];
		try
		{
			// Index 0 is normally getStackTrace itself and 1 this method, so index 2 is the
			// caller; shorter stacks fall back to lower indexes.
			stack = Thread.currentThread().getStackTrace();
		}
		catch( Exception e)
		{
			// just in case
		}

		ServerLogger.trace("FileUtils","replaceString");
		for(StackTraceElement step : stack)
			ServerLogger.trace("replaceString",  "    " + step.getClassName() + "." + step.getMethodName() + "(" + step.getLineNumber() + ")");
		
		String callingClass = "default";
		if(stack.length > 2)
			callingClass = stack[2].getClassName() + "." + stack[2].getMethodName() + "(" + stack[2].getLineNumber() + ")";
		else if(stack.length > 1)
			callingClass = stack[1].getClassName() + "." + stack[1].getMethodName() + "(" + stack[1].getLineNumber() + ")";
		else if(stack.length > 0)
			callingClass = stack[0].getClassName() + "." + stack[0].getMethodName() + "(" + stack[0].getLineNumber() + ")";				

		
		// The caller's class, method and line become the temp file prefix so leftover files can be
		// traced to their source.
		File tempFileName = newTempFile(callingClass, "bin"); 
		try
		{
			OutputStream out = new FileOutputStream(tempFileName);

			BufferedReader br = new BufferedReader(new FileReader(fileContents));
			String line = br.readLine();
			while(line != null)
			{
				// Replacement is literal, not a regular expression, and each line is written in
				// UTF-8, ended by a newline.
				out.write(((line.replace(toSearch,toReplace) + "\n").getBytes(StandardCharsets.UTF_8)));
				line = br.readLine();
			}
			out.close();
			br.close();
	
			// replace the content of the original file with the updated content
			FileUtils.copyFile(tempFileName,fileContents);
	
			return fileContents;
		}
		finally
		{
			// The temp file is removed whether or not the copy succeeded.
			delete(tempFileName);
		}
	}
	
	/**
	 * Cleans a file in place. Control bytes other than CR, LF and tab become spaces,
	 * "<>" and " >< " become "!=", "<=" becomes "_lte_", " < " becomes "_lt_",
	 * "#>" becomes "_hash>" and ASCII 6 characters are removed.
	 * Falls back to line-by-line processing when out of memory.
	 */
	public static File removeNonPrintables(File file) throws IOException
	{
		OutputStream fop = null;
		InputStream inputStream = null;
		int bulkNumber=FileUtils.getMaxBufferSize();
		
		// the temp file is named after the caller so it can be traced
		StackTraceElement[] stack = new StackTraceElement[0];
		try
		{
			stack = Thread.currentThread().getStackTrace();
		}
		catch( Exception e)
		{
			// just in case
		}
		String callingClass = "default";
		if(stack.length > 2)
			callingClass = stack[2].getClassName() + "." + stack[2].getMethodName() + "(" + stack[2].getLineNumber() + ")";
		else if(stack.length > 1)
			callingClass = stack[1].getClassName() + "." + stack[1].getMethodName() + "(" + stack[1].getLineNumber() + ")";
		else if(stack.length > 0)
			callingClass = stack[0].getClassName() + "." + stack[0].getMethodName() + "(" + stack[0].getLineNumber() + ")";				

		
		
		File tempFile = newTempFile(callingClass, "bin"); 
		try
		{
			fop = new FileOutputStream(tempFile);
			
			byte[] buffer = new byte[bulkNumber];
			
			inputStream = new FileInputStream(file);
			
			int length = 0;
			int kept = 0;
			while ((length = inputStream.read(buffer, kept, buffer.length - kept)) > 0) 
			{
				// A multi-byte UTF-8 character cut by the end of the read is kept back and put
				// before the bytes of the next read.
				length += kept;
				int lead = length - 1;
				while (lead > 0 && lead > length - 4 && (buffer[lead] & 0xC0) == 0x80)
					lead--;
				int need = (buffer[lead] & 0xE0) == 0xC0 ? 2 : (buffer[lead] & 0xF0) == 0xE0 ? 3 : (buffer[lead] & 0xF8) == 0xF0 ? 4 : 1;
				kept = (length - lead < need) ? length - lead : 0;
				length -= kept;
				byte[] fixBuf = new byte[length];
				for(int i=0;i<length;i++)
				{
					// Bytes below 32 are control characters; CR (13), LF (10) and tab (9) are kept
					// so line structure survives. Bytes of 128 and up are negative in Java; they
					// belong to multi-byte UTF-8 characters and are kept.
					if(buffer[i]>=0&&buffer[i]<32&&buffer[i]!=13&&buffer[i]!=10&&buffer[i]!=9)
						fixBuf[i]=32;// replace control bytes other than CR, LF and tab with a space
					else
						fixBuf[i]=buffer[i];
				}
				// Each chunk is decoded on its own; it holds whole characters only.
				String data = new String(fixBuf,"UTF-8");
	      		fop.write((data.replace("\0","").replace("\n", "_nl_").replace("[\\p{C}]", " ").replace("_nl_", "\n").replace("<>","!=").
	      				replace(" >< ", " != ")).replace("<=","_lte_").replace(" < ", "_lt_").replace("#>", "_hash>").replaceAll(ascii6,"").getBytes(StandardCharsets.UTF_8));				
				System.arraycopy(buffer, length, buffer, 0, kept);
			}
			// when the file ends inside a character, its bytes are written as they are
			fop.write(buffer, 0, kept);
			inputStream.close();
			fop.close();
		
			// The cleaned temp file is copied back over the input file, so the change happens in
			// place.
			FileUtils.copyFile(tempFile,file);
		}
		catch(OutOfMemoryError e)
		{ 
			try{if(inputStream!=null) inputStream.close();} catch(Exception ignore){}
			try{if(fop!=null) fop.close();} catch(Exception ignore){}

			// run the file one line at a time. 
			removeNonPrintsByLine(file);
			return file;
		}
		finally
		{
			delete(tempFile);
		}

		return file;
	}

	/**Remove non printables from file, or null bytes
	 * @param fileContents
	 * @throws IOException 
	 */
	@SuppressWarnings("resource")
	private static File removeNonPrintsByLine(File fileContents) throws IOException
	{
		// the temp file is named after the caller so it can be traced
		StackTraceElement[] stack = new StackTraceElement[0];
		try
		{
			stack = Thread.currentThread().getStackTrace();
		}
		catch( Exception e)
		{
			// just in case
		}
		String callingClass = "default";
		if(stack.length > 2)
			callingClass = stack[2].getClassName() + "." + stack[2].getMethodName() + "(" + stack[2].getLineNumber() + ")";
		else if(stack.length > 1)
			callingClass = stack[1].getClassName() + "." + stack[1].getMethodName() + "(" + stack[1].getLineNumber() + ")";
		else if(stack.length > 0)
			callingClass = stack[0].getClassName() + "." + stack[0].getMethodName() + "(" + stack[0].getLineNumber() + ")";				

		
		File tempFileName = newTempFile(callingClass, "bin");
		try
		{
			OutputStream out = new FileOutputStream(tempFileName);
	
			// run the file one line at a time. 
			BufferedReader br = new BufferedReader(new FileReader(fileContents));
			String line = br.readLine();
			while(line != null)
			{
				// Here replaceAll treats its first argument as a regex, so every Unicode control
				// or format character becomes a space. Each line is ended by a newline.
				out.write(((line.replaceAll("\0","")).replaceAll("[\\p{C}]", " ").replaceAll(ascii6,"") + "\n").getBytes(StandardCharsets.UTF_8));
				line = br.readLine();
			}
			out.close();
			br.close();
	
			FileUtils.copyFile(tempFileName,fileContents);
			return fileContents;
		}
		finally
		{
			delete(tempFileName);
		}
	}

	/**
	 * Given a web address, grabs the information from the end point and 
	 * decodes the response to a string starting at the first '<'
	 * @param url web address
	 * @return string of the data retrieved, or empty string if it could not be fetched
	 */
	public static String getWebDoc(URL url)
	{
		String doc = "";	
		File temp = null;
		try 
		{
			temp = newTempFile("webdoc","xml");
			BufferedInputStream bufInStr = new BufferedInputStream(url.openStream());
			FileOutputStream fileOut = new FileOutputStream(temp);
			byte dataBuffer[] = new byte[1024];
			int bytesRead;
			while ((bytesRead = bufInStr.read(dataBuffer, 0, 1024)) != -1) 
			{
				fileOut.write(dataBuffer, 0, bytesRead);
			}
			doc = new String(fileToBytes(temp));
			// Anything before the first '<' is dropped; if the response contains no '<', indexOf
			// returns -1 and substring throws, which the catch turns into an empty result.
			if(!doc.trim().startsWith("<"))
				doc = doc.substring(doc.indexOf("<"));
			return doc;
		} 
		catch (Exception e) 
		{
			com.fenvenex.server.main.ServerLogger.error("FileUtils.getWebDoc", "FileUtil.getWebDoc", e);
			// Any failure returns the empty string, or the text decoded so far, rather than
			// throwing.
			return doc;
		} 
		finally
		{
			// The downloaded temp file is always removed; delete accepts null when creation
			// failed.
			delete(temp);
		}		
	}

	/**
	 * Append the line to file and return that file
	 * @param filename
	 * @param line
	 * @return
	 * @throws IOException 
	 */
	public static File writeLineToFile(String filename,String line) throws IOException 
	{
		File file = new File(filename);
		// FileWriter in append mode uses the platform default charset and adds no line terminator.
		FileWriter out = new FileWriter(file, true);
		out.write(line);
		out.close();
		return file;
	}

	
	public static ArrayList<File> listFiles(File file, boolean getFilesInSubDirectories) throws IOException
	{
		ArrayList<File> childFiles = new ArrayList<File>();
		// listFiles returns null when the path is not a readable directory, which makes this loop
		// throw.
		for(File child : file.listFiles())
		{
			// Directories are listed as well as their contents when recursing; without recursion
			// directories are left out entirely.
			if(child.isDirectory() && getFilesInSubDirectories)
			{
				childFiles.add(child);
				File temp2 = new File(file.getAbsolutePath() + File.separator + child.getName());
				for(File subChild : listFiles(child, getFilesInSubDirectories))
				{
					childFiles.add(subChild);
				}
			}
			else if(!child.isDirectory() && !child.getName().contains(".DS_Store")) 
			{
				childFiles.add(child);
			}
		}
		return childFiles; 
	}	
	
	public static File zipDirectory(File directoryToZip, boolean withDirectory) throws IOException 
	{
		return zipDirectory(directoryToZip, withDirectory, "ZippedFile.zip");
	}
	
	@SuppressWarnings("resource")
	public static File zipDirectory(File directoryToZip, boolean withDirectory, String zipFileName) throws IOException 
	{
		// The zip goes into the temp directory under the given name, replacing any earlier file
		// there.
		File zipLoc = FileUtils.createTempFile(zipFileName);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipLoc));
		
		// the directory branch of loadFilesToZip adds the folder's own name when withDirectory is set
		loadFilesToZip(directoryToZip, withDirectory, zos, "");	
		zos.close();
		return zipLoc;
	}

	private static void loadFilesToZip(File fileToAdd, boolean withDirectory, ZipOutputStream zos, String parentDirectory) throws IOException
	{
		if(!fileToAdd.isDirectory())
		{
			FileInputStream fis = null;
			// the entry name is prefixed with the parent directory path
			String fileToZipName = (StringUtil.isValid(parentDirectory) ? (parentDirectory + File.separator) : "") + fileToAdd.getName();
			ZipEntry zipEntry = new ZipEntry(fileToZipName);
			zos.putNextEntry(zipEntry);

			try
			{
				fis = new FileInputStream(fileToAdd);
				byte[] bytes = new byte[1024];
				int length;
				while ((length = fis.read(bytes)) > 0) {
					zos.write(bytes, 0, length);
				}
			}
			finally
			{
				try{if(fis!=null) fis.close();} catch(Exception ignore){}
			}
		}
		else // this is a directory, so iterate over its files again
		{
			for (File child : fileToAdd.listFiles()) {
				if(withDirectory)
				{
					// The prefix grows by each directory name, separated, so "a" then "b" gives "a/b".
					loadFilesToZip(child, true, zos, (StringUtil.isValid(parentDirectory) ? (parentDirectory + File.separator) : "") + fileToAdd.getName());
				}
				else
				{
					// Without the directory option every file is stored at the zip root regardless
					// of nesting.
					loadFilesToZip(child,true, zos, "");
				}
			}
		}
	}
}
