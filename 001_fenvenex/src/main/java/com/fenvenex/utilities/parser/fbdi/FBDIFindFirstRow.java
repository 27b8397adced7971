/*
 * Picks the row index at which an FBDI sheet's table starts, based on a loader type. Most types
 * map to a fixed index, but PRIMARY scans the sheet for the first row with the longest run of
 * leading non-empty cells.
 */
package com.fenvenex.utilities.parser.fbdi;

import com.fenvenex.utilities.string.StringUtil;

import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class FBDIFindFirstRow
{
	/**
	 * The loader type is matched ignoring case. DOO and PJO_BUDGETS_XFACE give 3, anonymous gives
	 * 1, and any other value, including null, falls through to 3.
	 */
	public static int go(Sheet _sheet, String _tableName, int _firstTableRow, String _fbdiLoaderType) {
		if 		( "PRIMARY".equalsIgnoreCase(_fbdiLoaderType)) {
			return PRIMARY( _sheet,  _tableName,  _firstTableRow);
		} else if ( "DOO".equalsIgnoreCase(_fbdiLoaderType)) {
			return DOO( _sheet,  _tableName,  _firstTableRow);
		} else if ( "PJO_BUDGETS_XFACE".equalsIgnoreCase(_fbdiLoaderType)) {
			return 3;
		}else if ( "anonymous".equalsIgnoreCase(_fbdiLoaderType)) {
			return 1;
		} else {
			return 3;
		}
	}
	private static int PRIMARY(Sheet _sheet, String _tabname, int _firstTableRow)
	{
		// These hold the best run length seen so far and the row where it first appeared; -1 is
		// returned if no row starts with a non-empty cell.
		int finalCellCount = 0;
		int finalRowNumber = -1;
		int totalRows      = _sheet.getLastRowNum();
		for (int rowNumber=0; rowNumber <= totalRows; rowNumber++) 
		{
			Row   row       = _sheet.getRow(rowNumber);
			if (row == null) continue;
			int largestCellCount = 0;
			// count the leading non-empty cells of the row
			int columnNum = 0;
			// Cells come from the row iterator, so columnNum counts defined cells rather than
			// sheet columns. The run stops at the first cell whose formatted text fails
			// StringUtil.isValid.
			for (Iterator<Cell> cellIterator = row.iterator(); cellIterator.hasNext(); columnNum++)
			{
				Cell cell = cellIterator.next();
				String ucell = new DataFormatter().formatCellValue(cell);
				// get the table name
				if (columnNum == 0 && StringUtil.isValid(ucell) && !StringUtil.isValid(_tabname)) {
					_tabname = ucell.trim();
				}    
				if (StringUtil.isValid(ucell))
				{
					largestCellCount++;
				} else { 
					if (rowNumber > finalRowNumber && largestCellCount > finalCellCount) { 
						finalRowNumber = rowNumber;
						finalCellCount = largestCellCount; 
					}
					break;
				}
			}
			// check that this is the last column or the largest column
			if (largestCellCount == row.getLastCellNum() || largestCellCount > finalCellCount) {
				if (rowNumber > finalRowNumber && largestCellCount > finalCellCount) {
					finalRowNumber = rowNumber;
					finalCellCount = largestCellCount; 
				}
			}
		}
		System.err.println("------> There are at most "+finalCellCount+" columns, and the first occurrence is on row "+finalRowNumber);
		return finalRowNumber;
	}
	private static int DOO(Sheet _sheet, String _tabname, int _firstTableRow) {
		return 3;
	}
}
