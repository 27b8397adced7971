package com.fenvenex.utilities.parser.fbdi;

import com.fenvenex.utilities.string.StringUtil;

import java.util.ArrayList;

public class ShortentDBObjectName {
/**
 * A trailing run of digits is kept whole and only the part before it is shortened. With maxLen 30
 * and a suffix of "1123", the rest must fit in 26 characters.
 */
public static String go( String name, int maxLen )
{
	String out = name;
	
	String numAtEnd = getNumAtEnd(name);

	int outLen = 0;
	
	if( StringUtil.isValid(numAtEnd) )
	{
		out = out.substring(0, out.length()-numAtEnd.length() );
		outLen = numAtEnd.length();
	}
	
	// The first pass cuts parts from last to first down to 3 characters each, stopping as soon as
	// the result fits.
	if( name.length()-outLen > ( maxLen-outLen ))
	{
		ArrayList<String> parts = StringUtil.split(name.substring(0, name.length()-outLen), '_');
		for( int i=parts.size()-1 ; i >= 0 ; i-- )
		{
			out = shortPart(parts, i, 3);
			if( out.length() > (maxLen-outLen) )
			{
				parts = StringUtil.split(out, '_');
				continue;
			}
			else
				break;
		}
	}
	
	// This tests the original name, not the result of the first pass, so it runs whenever the
	// first test did. It begins again from the name without its trailing digits, with 2-character
	// parts, and uses 3 characters for the first two parts.
	if( name.length()-outLen > ( maxLen-outLen ))
	{
		int numberChar=2;
		ArrayList<String> parts = StringUtil.split(name.substring(0, name.length()-outLen), '_');
		for( int i=parts.size()-1 ; i >= 0 ; i-- )
		{
			if( i < 2) numberChar = 3; 
			out = shortPart(parts, i, numberChar);
			if( out.length() > (maxLen-outLen) )
			{
				parts = StringUtil.split(out, '_');
				continue;
			}
			else
				break;
		}
	}
	
	if( StringUtil.isValid(numAtEnd) )
		out += numAtEnd;
	
	return out;
}

/**
 * Rebuilds the name with only the part at iElement cut to strLen characters; parts shorter than
 * that are kept as they are.
 */
private static String shortPart( ArrayList<String> parts , int iElement, int strLen )
{
	String out = "";
	boolean first = true;
	for( int i=0; i < parts.size(); i++ )
	{
		String part = parts.get(i);
		
		if( i == iElement )
		{
			out += (first==true?"":"_") + part.substring(0, (part.length()>=strLen ? strLen : part.length()) );
		}
		else
			out += ( first==true?"":"_" ) + part;
		
		first = false;
	}
	return out;
}
		
/**
 * Grows the suffix leftwards while it still parses as an int, so a name with no trailing digit
 * gives "".
 */
public static String getNumAtEnd( String in )
{
	String out = "";
	
	for( int i=in.length()-1; i >= 0; i-- )
	{
		try
		{
			char s = in.charAt(i);
			// throws once the trailing characters no longer form a number
			Integer.parseInt( ""+s+out );
			out = s + out;
		}
		catch(Exception ex)
		{
			break;
		}
	}
	
	return out;
}

public static void main(String[] args) {
	System.out.println( getNumAtEnd("Descriptive_Flexfield_Date_Segment1123") );
	System.out.println( go("Variable_Lease_Expense_Account_Segment1", 30) );
	System.out.println( go("Descriptive_Flexfield_Date_Segment1123", 30) );

}
}
