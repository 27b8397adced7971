/*
 * Describes one column of a spreadsheet-style data template, taken either from a header cell or
 * from name and type values passed in directly. The cell constructor normalises the header text
 * into an upper-case identifier with cleanString and keywordCheck, sets the required flag from
 * asterisk markers, and reads a placeholder data type and a description from the cell's note.
 * FBDICorrections may then override the name, type and required flag per table. toColString and
 * getDataTypeFull turn the collected state into a single column-definition line. The placeholder
 * types "<<character>>", "<<number>>" and "<<date>>" are the values that the rest of the class
 * compares against.
 */
package com.fenvenex.utilities.parser.fbdi;

import com.fenvenex.utilities.string.StringUtil;

import java.util.ArrayList;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;

public class FBDIColumn
{
	private String unprefixedTableName;
	private Row    row;
	private int    columnNum;
	private String columnName;
	private String description;
	/**
	 * Stays null unless setDefaultValue is called; toColString adds a DEFAULT clause only when it
	 * is non-null.
	 */
	private String defaultValue = null;
	private boolean requiredFlag;
	private String dataType = null;
	/**
	 * Public and set to false only by the cell constructor, when the cleaned header text fails
	 * StringUtil.isValid; such an object keeps no row, column number or data type.
	 */
	public boolean isValid = true;

	/**
	 * Builds a column from a name and type without a cell, so no description or row is kept and
	 * the column is never marked required.
	 */
	public FBDIColumn(String _unprefixedTableName, String _fieldname, String _value)
	{
		columnName       = _fieldname;
		dataType         = _value;
		requiredFlag     = false;
		unprefixedTableName = _unprefixedTableName;
	}

	public FBDIColumn(String _unprefixedTableName, int _col, String _fieldname, String _value ) 
	{
		columnName = _fieldname;
		dataType   = _value;
		columnNum  = _col;
		unprefixedTableName = _unprefixedTableName;
	}

	/**
	 * cleanString runs before the name is upper-cased and sets requiredFlag as a side effect, so
	 * the flag reflects the raw header text. Example: " *Invoice Amount (USD)" gives required true
	 * and the name INVOICE_AMOUNT_USD before FBDICorrections sees it.
	 */
	public FBDIColumn(String _unprefixedTableName, Row _row, int _col, Cell _cell)
	{
		unprefixedTableName = _unprefixedTableName;
		columnName          = cleanString(new DataFormatter().formatCellValue(_cell)).toUpperCase();
		if ( StringUtil.isValid(columnName)) {
			columnName = FBDICorrections.columnName(unprefixedTableName, columnName);
			Comment comment = _cell.getCellComment();
			if (comment != null) 
			{
				String fullString = comment.getString().getString();
				if (StringUtil.isValid(fullString))
				{
					ArrayList<String> lines = StringUtil.split(fullString, '\n');
					try {
						// The default when no line matches; an exception or an empty note also
						// falls back to character.
						String dataTypeValue = "<<character>>";
						// Only the first line that matches any test decides the type, because each
						// branch breaks. Example: a note reading "VARCHAR2(30)\nSupplier name"
						// gives "<<character>>".
						for (String line : lines) 
						{
							if (line.startsWith("Data Type:")) 
							{
								// Text after the "Data Type:" prefix is kept as it is, rather than
								// being mapped to one of the placeholders.
								String typeText = line.substring("Data Type:".length()).trim();
								dataTypeValue = typeText;
								break;
							} else if (line.toUpperCase().startsWith("VARCHAR")) {
								dataTypeValue = "<<character>>";
								break;
							} else if (line.toUpperCase().startsWith("NUMBER")) {
								dataTypeValue = "<<number>>";
								break;
							} else if (line.toUpperCase().startsWith("(NUMBER")) {
								dataTypeValue = "<<number>>";
								break;
							} else if (line.toUpperCase().startsWith("DATE")) {
								dataTypeValue = "<<date>>";
								break;
							}
						}
						dataType = dataTypeValue;
						if (lines.size() > 0) 
						{
							// Walks backward so the description is the last line that
							// StringUtil.isValid accepts. In the example above it is "Supplier
							// name".
							for (int i = lines.size()-1; i >= 0; i--) 
							{
								if (StringUtil.isValid(lines.get(i))) 
								{
									description = lines.get(i);
									break;
								}
							}
						}
					} catch (Exception e) {
						System.err.println("Exception: [" + e.getMessage() + "] ");
						dataType = "<<character>>";
					}
				} else {
					dataType = "<<character>>";
				}
			} else {
				dataType = "<<character>>";
			}
			row        = _row;
			columnNum  = _col;
			// Applied after the note is parsed, so a table-specific correction wins over the type
			// read from the note.
			dataType   = FBDICorrections.dataType(unprefixedTableName, columnName, dataType);
		} else {
			isValid = false;	
		}
	}

	/**
	 * Placeholder column named from its position, for example 7 gives COLUMN_7, typed as
	 * character.
	 */
	public FBDIColumn(String _unprefixedTableName, int _columnNum) 
	{
		unprefixedTableName = _unprefixedTableName;
		columnName     = "COLUMN_"+_columnNum;
		dataType       = "<<character>>";
		isValid        = true;
	}

	// strip all faults
	private String cleanString(String s) 
	{
		String newString = s.trim();
		// check for required character
		if (s.trim().startsWith("*") && !s.trim().startsWith("**")) 
		{
			requiredFlag = true;
			// Every asterisk in the string is removed, not only the leading one.
			newString  = s.replace("*", "").trim();
		} else if (s.trim().endsWith("*")) {
			requiredFlag = true;
			newString  = s.replace("*", "").trim();
		} else if (s.trim().startsWith("**")) {
			requiredFlag = true;
			newString  = s.replace("**", "").trim();
		} else {
			requiredFlag = false;
		}
		// clean up any mal-formats
		newString = newString.replaceAll(    "\\r\\n. |\\r. |\\n",	" " );
		newString = newString.replace( "-",	 " "   	 );
		newString = newString.replaceAll(    " ",  	 "_"   	 );
		newString = newString.replace( "&",  ""    	 );
		newString = newString.replace( "#",  ""      );
		newString = newString.replace( "(",  ""      );
		newString = newString.replace( ",",  ""      );
		newString = newString.replace( ")",  ""      );
		newString = newString.replace( "/",  "_"     );
		newString = newString.replace( "%",  "PERC"  );
		newString = newString.replace( ".",  ""      );
		newString = newString.replace( ",",  ""      );
		// Each replace is a single left-to-right pass, so these three steps shrink runs of
		// underscores but may not reduce every run to one.
		newString = newString.replace( "__", "_"     );
		newString = newString.replace( "___","_"     );
		newString = newString.replace( "____","_"    );
		newString = newString.replace( ":",  ""    	 );
		// check for leading number
		try {
				// A leading digit gets an "X" prefix, so "1st Date" becomes X1st_Date. A non-digit
				// or an empty string throws, the exception is ignored, and the text stays as it
				// is.
				Integer.parseInt(newString.substring(0,1));
				newString = "X"+newString;
		} catch (Exception e) {}		
		// The required check receives the keyword-adjusted name, which is the same name that this
		// method returns.
		requiredFlag = FBDICorrections.checkColRequired(unprefixedTableName, keywordCheck(newString), requiredFlag);
		return keywordCheck(newString);
	}
	/**
	 * Matching ignores case but keeps the original case, so "Date" becomes "XDate"; the cell
	 * constructor then upper-cases it.
	 */
	private String keywordCheck(String newString) {
		boolean test = false;
		if 		(  "ALL".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "COMMENT".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "COMMIT".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "ROLLBACK".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "AND".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "ASC".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "AS".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "BETWEEN".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "BY".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "DATE".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "DEFAULT".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "DESC".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "DISTINCT".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "FROM".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "GROUP".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "HAVING".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "FOR".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "NOWAIT".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "IN".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "IS".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "LEVEL".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "LIKE".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "NOT".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "NULL".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "OR".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "ORDER".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "RESOURCE".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "SELECT".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "TO_DATE".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "UNION".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "USER".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "VARCHAR".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "VARCHAR2".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "WHERE".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "DELETE".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "BETWEEN".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "EXISTS".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "INSERT".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "INTO".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "SET".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "UPDATE".equalsIgnoreCase(newString))
		{
			test = true;
		} else if (  "VALUES".equalsIgnoreCase(newString))
		{
			test = true;
		} 
		if (test) {
			return "X"+newString;
		} else {
			return newString;
		}
	}

	@Override
	public String toString()
	{
		// Fixed-width listing line: the name padded to 30 characters, the type padded to 15, then
		// the description, which may be null.
		return StringUtil.rpad(getColumnName(), 30, " ")+" "+StringUtil.rpad(dataType, 15, " ")+" "+description;
		
	}

	/**
	 * A valid columnNamePassed replaces this object's name. Otherwise the name goes through
	 * ShortentDBObjectName with a limit of 30. Example: required character column NAME gives
	 * prefix + "NAME" padded to 30 + " <<character>>(2000) NOT NULL".
	 */
	public String toColString(String prefix, String columnNamePassed) {
		if ( StringUtil.isValid(columnNamePassed)) {
			return prefix+StringUtil.rpad(columnNamePassed, 30, " ")+" "+getDataTypeFull()+
					(requiredFlag ? " NOT NULL" : "")+
							 (defaultValue == null ? "" : " DEFAULT '" + defaultValue + "'");
		} else if ( StringUtil.isValid(getColumnName())) {
			return prefix+StringUtil.rpad(getDDBObjColumnName(), 30, " ")+" "+getDataTypeFull()+
					(requiredFlag ? " NOT NULL" : "")+
							 (defaultValue == null ? "" : " DEFAULT '" + defaultValue + "'");
		} else {
			return "";
		}
	}

	public String getDDBObjColumnName(){
		return ShortentDBObjectName.go(getColumnName(), 30);
	}

	// accessor
	public String getColumnName() { return columnName; }
	public void   setColumnName(String columnName) { this.columnName = columnName.trim(); }

	public int  getColumnNum() { return this.columnNum; }
	public void setColumnNum(int columnNum) { this.columnNum = columnNum; }

	public boolean  isRequiredFlag() { return requiredFlag; }
	public void     setRequiredFlag(boolean requiredFlag) { this.requiredFlag = requiredFlag; }

	public String getDataType() { return dataType; }
	/**
	 * Only the character placeholder gets a length, written as "(2000)"; all other types are
	 * returned unchanged.
	 */
	public String getDataTypeFull() { 
		if ("<<character>>".equalsIgnoreCase(dataType))
		{
			return dataType+"(2000)";
		} else {
			return dataType;
		}
	}
	public void   setDataType(String dataType) { 
		this.dataType = dataType; 
	}

	public String getDefaultValue() { return defaultValue; }
	public void   setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
	
}
