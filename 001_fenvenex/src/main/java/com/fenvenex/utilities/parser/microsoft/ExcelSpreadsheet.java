/*
 * Wraps one spreadsheet file read with Apache POI. Each constructor loads the whole workbook into
 * memory and closes the stream. Later edits through addSheet and setValue change only that
 * in-memory copy until save writes it out. getSheets, and getSheet through it, reload the file and
 * replace the in-memory workbook, so edits must be saved before either is called.
 */
package com.fenvenex.utilities.parser.microsoft;

import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.utilities.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelSpreadsheet {

	private File m_excelFile = null;
	private Workbook m_workbook = null;

	public ExcelSpreadsheet(File excelFile) throws IOException  {
		m_excelFile = excelFile;
		try (InputStream in = new FileInputStream(m_excelFile)) {
			m_workbook = WorkbookFactory.create(in);
		}
	}
	
	public ExcelSpreadsheet(String filename) throws IOException {
		m_excelFile = new File(filename);
		try (InputStream in = new FileInputStream(m_excelFile)) {
			m_workbook = WorkbookFactory.create(in);
		}
	}
	
	public Workbook getWorkbook() {
		return m_workbook;
	}
	
	/**
	 * Always writes to a new temporary file first. With overwriteOriginal true, that file is
	 * copied over the source and the source is returned; otherwise the temporary file is returned
	 * and the source is left as it was.
	 */
	public File save(boolean overwriteOriginal) throws IOException {
		if (m_workbook == null) {
			// getSheets reloads the workbook from m_excelFile when none is held.
			getSheets();
		}
		File tempOutFile = FileUtils.createTempFile(m_excelFile.getName());
		try (FileOutputStream out = new FileOutputStream(tempOutFile)) {
			m_workbook.write(out);
		}
		if (overwriteOriginal) {
			FileUtils.copyFile(tempOutFile, m_excelFile);
			return m_excelFile;
		} else {
			return tempOutFile;
		}
	}

	public Sheet addSheet(String name) {
		return m_workbook.createSheet(name);
	}
	
	/**
	 * Reopens the workbook from disk each time, so sheets added or values set since the last load
	 * and not yet saved are dropped. The file is read whole and closed again, so no handle stays
	 * open. Any failure is rethrown as IOException with only its message.
	 */
	public Sheet[] getSheets() throws IOException {
		try (InputStream in = new FileInputStream(m_excelFile)) {
			m_workbook = WorkbookFactory.create(in);
			Sheet [] sheets = new Sheet[m_workbook.getNumberOfSheets()];
			for (int i=0; i < m_workbook.getNumberOfSheets(); i++ ) {
				sheets[i] = m_workbook.getSheet(m_workbook.getSheetName(i));
			}
			return sheets;				
		} catch (Exception e) {
			System.err.println(e.getMessage());
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Matches names ignoring case and returns the first hit. Returns null both when no sheet
	 * matches and when reading fails; a failure is logged first.
	 */
	public Sheet getSheet(String sheetName) {
		try {
			Sheet[] sheets = getSheets();
			for (Sheet s : sheets) {
				if (s.getSheetName().equalsIgnoreCase(sheetName)) {
					return s;
				}
			}
		} catch (IOException ie) {
			ServerLogger.error(this, ie);
		}
		return null;
	}
	
	public boolean isSheetHidden(int index) {
		return m_workbook.isSheetHidden(index);
	}
	
	/**
	 * The row and the cell must already exist, since POI returns null for ones never created, and
	 * the cell must hold text.
	 */
	public String getValue(Sheet sh, int row, int col) {
		Row r = sh.getRow(row);
		Cell c = r.getCell(col);
		return c.getStringCellValue();
	}
	
	/**
	 * Same preconditions as getValue, but the cell must hold a number.
	 */
	public double getValueNumber(Sheet sh, int row, int col) {
		Row r = sh.getRow(row);
		Cell c = r.getCell(col);
		return c.getNumericCellValue();
	}
	
	/**
	 * Creates the cell when it is missing, but the row itself must already exist.
	 */
	public void setValue(Sheet sh, int row, int col, String value) {
		Row r = sh.getRow(row);
		Cell c = r.getCell(col);
		if (c == null) { c = r.createCell(col);};
		c.setCellValue(value);
	}
	
	/**
	 * Here the cell must already exist; the int is stored as a numeric cell value.
	 */
	public void setValue(Sheet sh, int row, int col, int value) {
		Row r = sh.getRow(row);
		Cell c = r.getCell(col);
		c.setCellValue(value);		
	}
}
