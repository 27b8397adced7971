package com.fenvenex.utilities.parser.delimited.impl;

import com.fenvenex.utilities.string.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;

/**
 * A simple delimited parser Introduced to allow enhanced processing via a simple
 * "event" orientation Compatible with Java StAX but without the overhead of an
 * XML infrastructure
 * 
 *Test Data: A,B,C,"D ,E",F,G,H,"""I"""
 * /100/1/file.200,"This is a\" test"
 */
public class DelimitedParser 
{
	public static final int STARTDATA_EVENT = 0;
	public static final int ENDDATA_EVENT = 1;
	public static final int FIELD_EVENT = 2;
	public static final int NEWLINE_EVENT = 3;
	
	private InputStream inputStream;
	private int delimiter;
	private boolean quoteContained;
	private boolean trimFields;
	private int curCol = 1;
	private DelimitedSpecification specification = null;
	/** Needed to give the upper layer events based upon our end of file logic follows */
	Event curEvent = null;
	
	public DelimitedParser(InputStream inputStream, char delimiter,  boolean quoteContained, boolean trimFields )
	{
		this.inputStream = new PushbackInputStream(inputStream);
		this.delimiter = delimiter;
		this.quoteContained = quoteContained;
		this.trimFields = trimFields;
		/** Always the first "hasnext" to avoid DB processing of nothing */
		curEvent = new Event( 0 );
	}
	
	public void setSpecification( DelimitedSpecification fmtSpec )
	{
		specification = fmtSpec;
	}
	
	public boolean hasNext()
	{
		try {
			// A byte is read ahead and pushed back, so that a stream that pauses is not taken as
			// ended.
			int peek = this.inputStream.read();
			if( peek >= 0 )
			{
				((PushbackInputStream) this.inputStream).unread( peek );
				return true;
			}
			
			/** 
			 * Last chance for getting the final newline event wrapped up...
			 */
			if( curEvent.eventType == 1 )
				return false;
			
			// Once the stream is drained, one end-data event is allowed through before hasNext
			// returns false.
			curEvent = new Event( 1 );
			return true; 
		} catch (IOException e) 
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Handle to events the current parsing process
	 * Because a field event is combined with a newline event
	 * the newline has to be saved and then released the following
	 * next() is executed.
	 */
	private Event overrideNext = null;
	
	public Event next()
	{
		Event nextEvent = null;
		try 
		{
			/** Handle current override from the previous go around */
			if( overrideNext != null)
			{
				Event retEvent = overrideNext.duplicate();
				/** Reset for the next go around (could be same or a new event */
				overrideNext = null;
				
				return retEvent;
			}
				
			boolean inQuote = false;
			int rByte = inputStream.read();
			String curStr = "";
			/** Loop until a delimiter, newline or we have no more data */
			while( rByte >= 0 )
			{
				if( quoteContained )
				{
					// A delimiter inside quotes is kept as data, e.g. "D ,E" yields the single
					// field D ,E.
					if( rByte == delimiter && inQuote == false )
					{
						nextEvent = new Event( 2, curCol++, curStr );
						curStr = "";
						break;
					}
					else if( rByte == '\n' && inQuote == false )
					{
						// A newline with nothing read on its line is a blank line and yields only
						// a newline event.
						if( curCol == 1 && curStr.isEmpty() )
						{
							/** This is an empty new line */
							nextEvent = new Event( 3 );
						}
						else
						{
							nextEvent = new Event( 2, curCol++, curStr );
							overrideNext = new Event( 3 );
						}
						curCol = 1;
						break;
					}
					else if( rByte == '"' )
					{
						// Quote characters are toggles and never copied, so "" inside a quoted
						// field adds nothing to the value.
						inQuote = ( inQuote == true ) ? false : true;
					}
					else
					{
						// Only printable ASCII 32 to 126 is kept; carriage returns, tabs and
						// non-ASCII bytes are dropped.
						if( this.isPrintable( rByte ) )
						{
							byte[] baMuhString = new byte[1];
							baMuhString[0] = (byte) rByte;
							String strBack = new String( baMuhString, StandardCharsets.US_ASCII );
							curStr += strBack;
						}
					}
				}
				else
				{
					if( rByte == delimiter )
					{
						nextEvent = new Event( 2, curCol++, curStr );
						curStr = "";
						break;
					}
					else if( rByte == '\n' )
					{
						if( curCol == 1 && curStr.isEmpty() )
						{
							nextEvent = new Event( 3 );
						}
						else
						{
							nextEvent = new Event( 2, curCol++, curStr );
							overrideNext = new Event( 3 );
						}
						curCol = 1;
						break;
					}
					else
					{
						if( this.isPrintable( rByte ) )
						{
							byte[] baMuhString = new byte[1];
							baMuhString[0] = (byte) rByte;
							String strBack = new String( baMuhString, StandardCharsets.US_ASCII );
							curStr += strBack;
						}
					}
				}
				rByte = inputStream.read();
			}
			
			// Reaching end of input mid-field emits that field and queues the end-data event; with
			// nothing read on the line only the end-data event is given.
			if( nextEvent == null && curCol == 1 && curStr.isEmpty() )
			{
				nextEvent = new Event( 1 );
			}
			else if( nextEvent == null )
			{
				nextEvent = new Event( 2, curCol++, curStr );
				overrideNext = new Event( 1 );
			}
			
			curEvent = nextEvent;
			return nextEvent;
		} 
		catch (IOException e) 
		{
			throw new RuntimeException(e);
		}
	}
	
	private boolean isPrintable( int rByte )
	{
		if( rByte >= 32 && rByte <= 126 )
			return true;
		
		return false;
	}
	
	public class Event 
	{
		private int eventType = 0;
		private int fieldNum = 1;
		private String value = null;

		public Event( int eventType )
		{
			this.eventType = eventType;
		}
		
		public Event( int eventType, int fieldNum, String value )
		{
			this.eventType = eventType;
			this.fieldNum = fieldNum;
			// Trimming applies only when the value passes StringUtil.isValid; other values are
			// stored as given.
			if( trimFields && StringUtil.isValid( value) )
			{
				this.value = value.trim();
			}
			else
				this.value = value;
		}
		
		public Event duplicate()
		{
			return new Event( this.eventType, this.getFieldNum(), this.getValue() );
		}
		
		public int getEventType() {
			return eventType;
		}

		public int getFieldNum() {
			return fieldNum;
		}

		public String getValue() {
			return value;
		}
	}	
}
