package com.fenvenex.utilities.parser.fbdi;

import com.fenvenex.server.main.ServerLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class OracleFBDITemplate {
	private String m_excelFile = null;
	private Workbook m_workbook = null;
	
	public OracleFBDITemplate() {
		super();
	}

	public OracleFBDITemplate(String excelFile) {
		super();
		m_excelFile = excelFile;
	}
	
	public Workbook getWorkbook() {
		return m_workbook;
	}
	
	public Sheet[] getSheets() throws IOException {
		try {
			 
			// Setting the minimum inflate ratio to zero turns off the zip-bomb check, so highly
			// compressed workbooks still open; the earlier ratio is put back once this one is open.
			double minInflateRatio = ZipSecureFile.getMinInflateRatio();
			ZipSecureFile.setMinInflateRatio(0);
			 
			// Each call reopens the file and replaces the held workbook, so sheets from an earlier
			// call belong to a workbook that is no longer kept here. The file is read whole and
			// closed again, so no handle stays open.
			try (InputStream in = new FileInputStream(m_excelFile)) {
				m_workbook = WorkbookFactory.create(in);
			} finally {
				ZipSecureFile.setMinInflateRatio(minInflateRatio);
			}
						
			// The array is sized once from the sheet count, and the loop fills every slot in
			// workbook order.
			Sheet[] sheets = new Sheet[m_workbook.getNumberOfSheets()];
						 
			for( int i = 0; i < m_workbook.getNumberOfSheets(); i++ ){
				sheets[i] = m_workbook.getSheet(m_workbook.getSheetName(i));
			}
			return sheets;
		} catch (Exception ex) {
			System.err.println( ex.getMessage() );
			ex.printStackTrace();
			throw new IOException( ex.getMessage() );
		}
	}

	/**
	 * Names are matched ignoring case and the first match wins; it returns null when nothing
	 * matches or the file cannot be read.
	 */
	public Sheet getSheet(String sheetName) {
		try {
			for( Sheet s : getSheets() ){
				if( s.getSheetName().equalsIgnoreCase(sheetName) ){
					return s;
				}
			}
		} catch (IOException e) {
			ServerLogger.error(this, e );
			return null;
		}
		return null;
	}
	
	/**
	 * This needs getSheets or getSheet to have run first, because the workbook stays null until
	 * then.
	 */
	public boolean isSheetHidden(int i) {
		return m_workbook.isSheetHidden(i);
	}

	/**
	 * Any failure while building the table is printed and turned into a null return, so callers
	 * must check for null.
	 */
	public FBDITable getTable(String table_name, Sheet sheet, int header_row_idx, String attr_col, String value_col, String type_col, String nr_col, boolean template_col, boolean debugFlag)
	{
		try {
			return new FBDITable(table_name, sheet, header_row_idx, attr_col, value_col, type_col, nr_col, template_col, debugFlag);
		} catch (Exception ex) {
			System.err.println( ex.getMessage() );
			ex.printStackTrace();
			return null;
		} 
	}

}
