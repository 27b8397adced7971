package com.zaldetra.model;

import java.io.File;

/**
 * One input log file: its name, its number in the run (from 1) and the name of the folder it lies
 * in, which keeps the web pages of equal thread IDs from different folders apart.
 */
public class LAFile {

	private File file;
	private int fileNumber;

	public LAFile(File file, int fileNumber) {
		this.file = file;
		this.fileNumber = fileNumber;
	}

	public File getFile() {
		return file;
	}

	public String getFileName() {
		return file.getName();
	}

	public int getFileNumber() {
		return fileNumber;
	}

	public String getParentFolder() {
		File parent = file.getAbsoluteFile().getParentFile();
		return parent == null ? "" : parent.getName();
	}
}
