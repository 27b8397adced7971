/*
 * Describes how delimited rows map to named, typed fields, grouped into record types. Records live
 * in an insertion-ordered map keyed by upper-case name, starting with DEFAULT. addRecord and
 * addField build that map, and getRecordType picks the Record whose selector value matches a row,
 * falling back to DEFAULT. DelimitedParserEngine then uses the chosen Record's fields to name
 * columns and map field numbers to names.
 */
package com.fenvenex.utilities.parser.delimited.impl;

import com.fenvenex.utilities.parser.delimited.DelimitedRow;
import com.fenvenex.utilities.string.StringUtil;

import java.util.LinkedHashMap;

/**
 * A specification for parsing a file
 */
public class DelimitedSpecification 
{
	/**
	 * Stored upper-case by both the constructor and setName.
	 */
	private String name;
	/** This hashmap allows various format types for the same name */
	private LinkedHashMap<String, Record> records = new LinkedHashMap<String, Record>();
	public DelimitedSpecification( String name )
	{
		this.name = name.toUpperCase();
		
		/** Create the default as in the beginning */
		Record rt = this.new Record("DEFAULT", null, null );
		records.put( rt.recordName, rt );
	}
	
	public LinkedHashMap<String, Record> getRecords() {
		return records;
	}
	
	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name.toUpperCase();
	}


	/**
	 * Simple add method
	 * @param recordName
	 * @param valueField
	 * @param value
	 */
	public void addRecord( String recordName, String valueField, String value )
	{
		Record addRec = null;
		// Blank names and names already present are ignored, so the first definition of a record
		// name wins and DEFAULT cannot be replaced.
		if( StringUtil.isValid(recordName) && !records.containsKey( recordName.toUpperCase() ) )
		{
			addRec = this.new Record( recordName.toUpperCase(), valueField, value );
			records.put(addRec.recordName.toUpperCase(), addRec);
		}
	}
	
	/**
	 * Simple selector based upon value or type
	 * @param aRow
	 * @return
	 */
	public Record getRecordType( DelimitedRow aRow )
	{
		Record retDF = records.get("DEFAULT");
		
		// Records are tried in the order they were added, skipping DEFAULT, and the first match
		// ends the search.
		for( String recordName : records.keySet() )
		{
			if( ! recordName.equalsIgnoreCase("DEFAULT") )
			{
				Record curDF = records.get( recordName );
				// A record with no value needs no valueField; a record with a value whose valueField
				// names none of its fields matches no row.
				Field valueField = ( curDF.valueField == null ) ? null : curDF.getField( curDF.valueField );
				String valueValue = ( valueField == null ) ? null : (String) aRow.get( valueField.fieldName );
				if( valueValue == null && valueField != null )
				{
					// Rows built by the parser engine are keyed by field number, so the lookup by
					// name misses and this number key supplies the value; for example, valueField
					// TYPE defined as field 1 reads row key "1".
					valueValue = (String) aRow.get( Integer.toString(valueField.fieldNumber) );
				}
				// The comparison ignores case, so value H matches a row value h.
				if( StringUtil.isValid( curDF.getValue() ) && curDF.getValue().equalsIgnoreCase( valueValue ) )
				{
					retDF = curDF;
					break;
				}
				else if( !StringUtil.isValid( curDF.getValue() ) )
				{
					retDF = curDF;
					break;
				}
			}				
		}
		
		return retDF;
	}
	
	public void addField( String fieldName, String recordName, int fieldNumber, int fieldType, 
			int maxLength, String defaultValue )
	{
		Record addRec = null;
		// A blank record name puts the field on DEFAULT; a named record must have been added by
		// addRecord first.
		if( StringUtil.isValid(recordName) )
		{
			addRec = records.get( recordName.toUpperCase() );			
		}
		else
		{
			addRec = records.get( "DEFAULT" );
		}
		addRec.addField( fieldName, fieldNumber, fieldType, maxLength, defaultValue);
	}
	
	public class Record
	{
		private String recordName;
		private String valueField;
		private String value;
		private LinkedHashMap<String, Field> fields = new LinkedHashMap<String, Field>();
		
		public Record( String recordName, String valueField, String value )
		{
			this.recordName = recordName;
			this.valueField = valueField;
			this.value = value;
		}

		public LinkedHashMap<String, Field> getFields() {
			return fields;
		}
		
		public Field getField( String fieldName )
		{
			return this.fields.get(fieldName.toUpperCase());
		}
		
		/**
		 * Linear search over the fields that returns the first one with this number, or null when
		 * none has it.
		 */
		public Field getField( int fieldNumber )
		{
			for( String fieldName : fields.keySet() )
			{
				Field field = fields.get( fieldName );
				if( field.getFieldNumber() == fieldNumber )
				{
					return field;
				}
			}
			return null;
		}
		
		public Field addField( String fieldName, int fieldNumber, int fieldType, int maxLength, String defaultValue )
		{
			Field fdif = null;
			// Redefining a field updates its number, type and length but keeps its first default
			// value and name spelling.
			if( fields.containsKey(fieldName.toUpperCase())  )
			{
				fdif = fields.get( fieldName.toUpperCase() );
				fdif.setFieldNumber( fieldNumber );
				fdif.setFieldType( fieldType );
				fdif.setMaxLength( maxLength );
				
				fields.put(fdif.fieldName.toUpperCase(), fdif );
			}
			else
			{
				fdif = DelimitedSpecification.this.new Field( fieldName, fieldNumber, fieldType, maxLength, defaultValue );
				// Keys are upper-cased while the Field keeps the name as given, which is why
				// getField(String) upper-cases its argument.
				fields.put(fdif.fieldName.toUpperCase(), fdif );
			}
			return fdif;
		}

		public String getRecordName() {
			return recordName;
		}

		public String getValueField() {
			return valueField;
		}
		
		public String getValue() {
			return value;
		}
	}
	
	public class Field
	{
		private int fieldNumber;
		private String fieldName;
		private int fieldType;
		private int maxLength;
		private String defaultValue;
		
		/**
		 * With this constructor, number, type and length stay 0 and the default stays null.
		 */
		public Field( String fieldName )
		{
			this.fieldName = fieldName;
		}
		
		public Field( String fieldName, int fieldNumber, int fieldType, int maxLength, String defaultValue )
		{
			this.fieldName = fieldName;
			this.fieldNumber = fieldNumber;
			this.fieldType = fieldType;
			this.maxLength = maxLength;
			this.defaultValue = defaultValue;
		}

		public int getFieldNumber() {
			return fieldNumber;
		}

		public void setFieldNumber(int fieldNumber) {
			this.fieldNumber = fieldNumber;
		}

		public String getFieldName() {
			return fieldName;
		}

		public void setFieldName(String fieldName) {
			this.fieldName = fieldName;
		}

		public int getFieldType() {
			return fieldType;
		}

		public void setFieldType(int fieldType) {
			this.fieldType = fieldType;
		}

		public int getMaxLength() {
			return maxLength;
		}

		public void setMaxLength(int maxLength) {
			this.maxLength = maxLength;
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public void setDefaultValue(String defaultValue) {
			this.defaultValue = defaultValue;
		}

	}
}
