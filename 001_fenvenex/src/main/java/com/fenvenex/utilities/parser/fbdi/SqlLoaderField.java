/*
 * Splits and classifies field lists in SQL*Loader control-file syntax. getFields breaks a line
 * into entries on commas outside double quotes. The constructors take one such entry and keep its
 * name and a guessed type: "date", "number", "varchar2", or "skip" for constant, expression and
 * commented-out fields. No state is shared between instances.
 */
package com.fenvenex.utilities.parser.fbdi;

import java.util.ArrayList;

public class SqlLoaderField {
	private String fieldName;	
	private String dataType;
	private boolean debugFlag = false;


	public SqlLoaderField(String line, boolean debugFlag) {
		super();
		this.debugFlag = debugFlag;
		parseLine( line.trim() );
		if( this.debugFlag)
			System.out.println( "Field [" + fieldName + "] type [" + dataType + "]   --> " + line );
	}
	
	/**
	 * debugFlag keeps its default of false here, so this constructor never prints.
	 */
	public SqlLoaderField(String line) {
		super();
		parseLine( line.trim() );
		if( debugFlag)
			System.out.println( "Field [" + fieldName + "] type [" + dataType + "]   --> " + line );
	}

	@Override
	public String toString() {
		return "Field [" + fieldName + "] type [" + dataType + "]";
	}

	/**
	 * Scans byte by byte and takes the text before the first space or tab outside double quotes as
	 * the name. For example, AMOUNT "replace_decimal_char(:AMOUNT)" gives name AMOUNT and type
	 * number. A name that never ends this way is the whole line, and an empty line leaves the name
	 * null.
	 */
	private void parseLine(String line)
	{
		boolean doubleQuote = false;
		boolean singleQuote = false;
		boolean bracket = false;
		int start = 0, pos = 0;

		// The type is set before the scan from a case-insensitive search of the whole line, so a
		// later "skip" overrides it. Lines matching neither keyword default to varchar2.
		if( line.toUpperCase().contains( "TO_DATE".toUpperCase() ) )
			dataType = "date";
		else if( line.toUpperCase().contains( "replace_decimal_char".toUpperCase() ) )	
			dataType = "number";
		else
			dataType = "varchar2";
		
		byte[] bArray = line.trim().getBytes();
		for( byte b: bArray)
		{
			if( (char)b == '"' && doubleQuote==false )
				doubleQuote = true;
			else if( (char)b  == '\'' && singleQuote==false )
				singleQuote = true;
			else if( (char)b  == '\"' && doubleQuote==true )
			{
				doubleQuote = false;
				if( pos == line.length()-1 && bracket==false )
				{
					// A closing quote that is the last character makes the entire line the name,
					// quotes included, so "DESC" yields "DESC" with its quotes.
					fieldName = line.substring(start);

					if( fieldName.toUpperCase().trim().startsWith( "--".toUpperCase() ) )
						dataType = "skip";
				}
			}
			else
			{
				if( b == (byte)' ' && doubleQuote==false && bracket==false)
				{

					// Only the text after the separator is tested. LOAD_ID CONSTANT '1' becomes
					// name LOAD_ID with type skip, as does any name beginning with --.
					fieldName = line.substring(start,pos);

					if( line.substring(pos+1).toUpperCase().trim().startsWith( "expression".toUpperCase() ) )
						dataType = "skip";
					else if( line.substring(pos+1).toUpperCase().trim().startsWith( "constant".toUpperCase() ) )
						dataType = "skip";

					if( fieldName.toUpperCase().trim().startsWith( "--".toUpperCase() ) )
						dataType = "skip";
					break;
				}
				else if( b == (byte)9 && doubleQuote==false && bracket==false)
				{
					
					fieldName = line.substring(start,pos);

					if( line.substring(pos+1).toUpperCase().trim().startsWith( "expression".toUpperCase() ) )
						dataType = "skip";
					else if( line.substring(pos+1).toUpperCase().trim().startsWith( "constant".toUpperCase() ) )
						dataType = "skip";

					if( fieldName.toUpperCase().trim().startsWith( "--".toUpperCase() ) )
						dataType = "skip";
					break;
				}
				else if( pos == line.length()-1 && doubleQuote==false && bracket==false )
				{

					fieldName = line.substring(start);

					if( line.substring(pos+1).toUpperCase().trim().startsWith( "expression".toUpperCase() ) )
						dataType = "skip";
					else if( line.substring(pos+1).toUpperCase().trim().startsWith( "constant".toUpperCase() ) )
						dataType = "skip";

					if( fieldName.toUpperCase().trim().startsWith( "--".toUpperCase() ) )
						dataType = "skip";
					break;
				}
				else if( doubleQuote==false && singleQuote==false  )
				{
					if(b  == '\"' && doubleQuote==true )
						doubleQuote = false;
					else if( b  == '\'' && singleQuote==true )
						singleQuote = true;
				}
			}
			pos++;
		}
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	
	/**
	 * Splitting A, "B,C", D gives "A", then " \"B,C\"" and " D". Entries are not trimmed, and the
	 * comma inside the quotes is ignored.
	 */
	public static ArrayList<String> getFields(String line)
	{
		ArrayList<String> list = new ArrayList<String>();
		
		boolean doubleQuote = false;
		boolean singleQuote = false;
		boolean bracket = false;
		int start = 0, pos = 0;

		byte[] bArray = line.getBytes();
		for( byte b: bArray)
		{
			if( (char)b == '"' && doubleQuote==false )
				doubleQuote = true;
			else if( (char)b  == '\'' && singleQuote==false )
				singleQuote = true;
			else if( (char)b  == '\"' && doubleQuote==true )
				doubleQuote = false;
			else if( b == (byte)',' && doubleQuote==false && bracket==false)
			{

				String fieldName = line.substring(start,pos);
				
				start = pos + 1;
				// Blank entries are dropped, including the empty tail after a trailing comma.
				if( fieldName.trim().length() > 0 )
					list.add(fieldName);
			}
			// the last field has no trailing comma
			if( pos == line.length()-1 && doubleQuote==false && bracket==false )
			{

				// The tail is added only if no double quote is left open at the last character.
				String fieldName = line.substring(start);
				if( fieldName.trim().length() > 0 )
					list.add(fieldName);
			}
			else if( doubleQuote==false && singleQuote==false  )
			{
				if(b  == '\"' && doubleQuote==true )
					doubleQuote = false;
				else if( b  == '\'' && singleQuote==true )
					singleQuote = true;
			}
			pos++;
		}
		return list;
	}
	
}
