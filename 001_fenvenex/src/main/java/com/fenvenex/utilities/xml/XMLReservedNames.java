/*
 * Keeps a list of upper-case names that column names must not use as-is, and converts names to and
 * from a "CCO_"-prefixed form.
 */
package com.fenvenex.utilities.xml;

import java.util.ArrayList;

public class XMLReservedNames {
	public static ArrayList<String> resNames = new ArrayList<String>()
			{
		{
			 add("LOAD_ID");          
			 add("RECORD_ID");		  
			 add("PARENT_ID");
			 add("DATE");        
			 add("NUMBER");      
			 add("CHAR");        
			 add("VARCHAR");     
			 add("VARCHAR2");    
			 add("START");       
			 add("END");
			 add("COMMENT");
			 add("XMLNS");
			 add("XMLSPACES");
		}
			}
			;
			
	/**
	 * Matching ignores case but the prefix goes on the name as given: "date" becomes "CCO_date",
	 * while "AMOUNT" is unchanged.
	 */
	public static String checkColumnName(String columnName)
	{
		String reservedPrefix = "CCO_";
		String ret = columnName;
		
		if(resNames.contains(columnName.toUpperCase()))
		{
			ret = reservedPrefix + (columnName);
		}
		return ret;
	}
	/**
	 * The prefix is removed only when the rest is reserved: "CCO_date" gives "date", while
	 * "CCO_TOTAL" is returned whole.
	 */
	public static String unreserveColumnName(String columnName)
	{
		String reservedPrefix = "CCO_";
		String ret = columnName;
		if(columnName.startsWith(reservedPrefix))
		{
			ret = ret.substring(reservedPrefix.length());
		}
		
		if(!resNames.contains(ret.toUpperCase()))
		{
			ret = columnName;
		}
		
		return ret;
	}
			
}
