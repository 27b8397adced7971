/*
 * Streams a JSON document through a javax.json pull parser and builds tables in the inherited
 * tables map, one table per key name. parse(InputStream) creates the parser that every other
 * method shares, and the private parse() walks the top-level events, handing objects to parseTable
 * and arrays to parseArray. Those two call each other as deep as the nesting goes, all reading
 * from the same parser, and each returns at the closing event that ends its value. Each closed
 * object and each scalar array element becomes a row, which is kept in the table and, in the load
 * modes, also written through assertRow. After the walk the load modes close the tables and fail
 * if any insert failed.
 */
package com.fenvenex.utilities.parser.json;

import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.utilities.parser.table.TableConstants;
import com.fenvenex.utilities.parser.table.absParserEngine;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;

import javax.json.Json;
import javax.json.stream.JsonParser;

public class JsonParserEngine extends absParserEngine {
	/**
	 * Shared by every parsing method; it stays null until parse(InputStream) runs, so the private
	 * methods depend on that call coming first.
	 */
	private JsonParser parser = null;
	
	public JsonParserEngine(int parseType) {
		super(parseType);
	}
	
	/**
	 * Parses at once in P_DATA mode, so rows are kept in memory and nothing goes through
	 * assertRow; getBytes uses the platform default charset.
	 */
	public JsonParserEngine(String jsonText) {
		super(TableConstants.P_DATA);
		this.parse(new ByteArrayInputStream(jsonText.getBytes()));
	}
	
	public JsonParserEngine(InputStream stream) {
		super(TableConstants.P_DATA);
		this.parse(stream);
	}
	
	@Override
	public void parse(InputStream stream) {
		parser = Json.createParser(stream);
		this.parse();
	}
	
	// Parse the Json, creating each table that is found in the hierarchy
	private void parse() {
		int index = 0;
		// Reset on each parse so that a failure from an earlier stream doesn't raise the exception
		// at the end of this one.
		rowInsertFailed = false;
				
        // Only START_ARRAY and START_OBJECT start work here; the nested calls consume their
        // values, and any other event reaching this loop is skipped.
        while (parser.hasNext()) {
        		JsonParser.Event event = parser.next();
		        switch(event) {
		            case START_ARRAY:
		            	// A top-level value is stored under the table name "top", with the
		            	// configured start record id as its parent record.
		            	this.parseArray(null, "top", this.startRecordId, "top");
		            	break;
		            case START_OBJECT:
		            	this.parseTable(null, "top", this.startRecordId, "top");
		            	break;
	            }
        }
        
        // Only the load modes write through assertRow, so only they close the tables; closeTables
        // runs before the failure check, so the tables are closed even when some rows failed, and
        // a close error surfaces as a RuntimeException ahead of any insert failure.
        if(parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
	        try {
	            this.closeTables();
	        } catch(SQLException e) {
	        	System.err.println(e.getMessage());
	            e.printStackTrace();
	            throw new RuntimeException(e);
	        }
	        if(rowInsertFailed) {
	        	throw new IllegalStateException("One or more rows could not be inserted");
	        }
        }
	}
	
	/**
	 * Maps a scalar event to the text stored in the row: false becomes "0", true becomes "1", null
	 * becomes an empty string, and strings and numbers become the parser's text for them.
	 */
	private String resolveValue(JsonParser.Event event) {
		String val = "";
		switch(event) {
			case VALUE_FALSE:
				val = "0";
				break;
			case VALUE_TRUE:
				val = "1";
				break;
			case VALUE_NULL:
				val = "";
				break;
			case VALUE_STRING:
			case VALUE_NUMBER:
				val = parser.getString();
				break;
		}
		
		return(val);
	}
	
	/**
	 * Looks up the column for key and creates one only when it is missing, so the first value seen
	 * for a key fixes that column's type and length for the rest of the parse; returns null when
	 * table is null or the event isn't a scalar.
	 */
	private JsonColumn resolveColumn(JsonParser.Event event, JsonTable table, String key) {
		JsonColumn column = null;
		switch(event) {
			case VALUE_FALSE:
				if(table != null) {
					column = (JsonColumn)table.getColumn(key);
					if(column == null) {
						// Booleans get type 2 with length -1, and they are stored as the "0" and
						// "1" text from resolveValue.
						column = new JsonColumn(key, false, 2, -1, "");
						table.addColumn(column);
					}
				}
				break;
			case VALUE_TRUE:
				if(table != null) {
					column = (JsonColumn)table.getColumn(key);
					if(column == null) {
						column = new JsonColumn(key, false, 2, -1, "");
						table.addColumn(column);
					}
				}
				break;
			case VALUE_NULL:
				if(table != null) {
					column = (JsonColumn)table.getColumn(key);
					if(column == null) {
						// A null first value gets a type 0 column of length 2000, the same shape a
						// short string would get.
						column = new JsonColumn(key, false, 0, 2000, "");
						table.addColumn(column);
					}
				}
				break;
			case VALUE_STRING:
				if(table != null) {
					column = (JsonColumn)table.getColumn(key);
					if(column == null) {
						// The length is at least 2000 and grows to fit a longer first value: "abc"
						// gives 2000 and a 3000-character string gives 3000; a longer value seen
						// later doesn't widen the column.
						column = new JsonColumn(key, false, 0, (parser.getString().length() < 2000? 2000 : parser.getString().length()), "");
						table.addColumn(column);
					}
				}
				break;
			case VALUE_NUMBER:
				if(table != null) {
					column = (JsonColumn)table.getColumn(key);
					if(column == null) {
						// Numbers get type 1 with length -1.
						column = new JsonColumn(key, false, 1, -1, "");
						table.addColumn(column);
					}
				}
				break;
		}
		
		return(column);
	}
	
	/**
	 * Reads one object whose START_OBJECT the caller already consumed and fills a single row in
	 * the given table or in the table for key. It returns recordNumIn plus the number of nested
	 * objects it met.
	 */
	private Long parseTable(JsonTable table, String key, long recordNumIn, String parentName) {
		Long recordNum = recordNumIn;
		
		JsonRow row = null;
		JsonTable tempTable = table;
		// With no table passed in, the table is looked up by key or created and registered, so
		// every object under the same key shares one table.
		if(tempTable == null) {
			if(super.getTables().containsKey(key)) {
				tempTable = (JsonTable)super.getTables().get(key);
			} else {
				tempTable = new JsonTable(key, false, this.startRecordId);
				tables.put(key, tempTable);
			}
		}
		
		// The row is made before the contents are read, because nested objects and arrays take
		// row.getRecordId() as their parent record while this row is still open.
		row = tempTable.makeRow(recordNumIn, parentName);
		
		// From here on, key holds the current member name; the table lookup that needed the
		// incoming key is already done.
		key = null;
		while(this.parser.hasNext()) {
            JsonParser.Event event = parser.next();
        	
            switch(event) {
            	case KEY_NAME:
            		key = parser.getString();
            		break;
            	case VALUE_STRING:
            	case VALUE_NUMBER:
            	case VALUE_TRUE:
            	case VALUE_FALSE:
            	case VALUE_NULL:
            		String val = resolveValue(event);
            		resolveColumn(event, tempTable, key);
            		
            		row.put(key, val);
            		break;
            	case START_OBJECT:
                    // A child object goes to the table named by its key, linked to this row's
                    // record id and this table's name.
                    this.parseTable(null, key, row.getRecordId() , tempTable.getTableName());
                    recordNum++;
		            	
		            	break;
	            	case START_ARRAY:
	            		this.parseArray(null, key, row.getRecordId(), tempTable.getTableName());
		            	
	            		break;
	            // Nested calls have already returned by the time this object closes, so in the
	            // load modes child rows are asserted before their parent row.
	            case END_OBJECT:
            		if(tempTable != null) {
            			this.tables.put(tempTable.getTableName(), tempTable);
            		}
            		
            		if(row != null) {
            			row.put("RI_LOAD_NUM", this.getLoadUUID());
            			
						// P_LOADDB_NODATA only writes through assertRow and keeps no rows in
						// memory, while P_LOADDB does both.
						if(parseType != TableConstants.P_LOADDB_NODATA) {
							tempTable.addRow(row);
						}
						
						if(parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
							try {
								this.assertRow(tempTable, row, row.getParentId());
							} catch (SQLException e) {
								// A failed insert is logged and parsing goes on; parse() turns the
								// flag into an exception once the whole stream has been read.
								rowInsertFailed = true;
								ServerLogger.error(this, e);
							}
						}
            		}

            		return(recordNum);
            }
		}
		
		// Reached only when the stream ends before this object closes.
		return(recordNum);
	}
	
	// Returns the last record number of the array's table
	private Long parseArray(JsonTable table, String key, long recordNumIn, String parentName) {
		Long recordNum = recordNumIn;
		JsonRow row = null;
		JsonTable tempTable = table;
		String keyName = null;
		boolean foundItems = false;
		int index = 0;
		while(this.parser.hasNext()) {
			JsonParser.Event event = parser.next();
			switch(event) {
				case KEY_NAME:
					keyName = parser.getString();
					break;
	        	case VALUE_STRING:
	        	case VALUE_NUMBER:
	        	case VALUE_TRUE:
	        	case VALUE_FALSE:
	        	case VALUE_NULL:
	        		if(!foundItems) {
						foundItems = true;
					}

	        		String val = resolveValue(event);
	        		JsonColumn column = null;
	        		if(tempTable == null) {
	        			if(super.getTables().containsKey(key)) {
							tempTable = (JsonTable)super.getTables().get(key);
						} else {
							tempTable = new JsonTable(key, false, this.startRecordId);
							tables.put(key, tempTable);
						}
	        		}
	        		
	        		// When the column is missing, it is added here as text of length 2000 before
	        		// resolveColumn sees the key.
	        		if(!tempTable.containsColumn(key)) {
	        			column = new JsonColumn(key, false, 0, 2000, "");
	        			tempTable.addColumn(column);
	        		}
	        		
		        	// Each scalar element becomes its own row, holding the value under the array's
		        	// key: ["a","b"] under "tags" gives two rows in table "tags".
		        	row = tempTable.makeRow(recordNum, parentName);
		        	row.put(key, val);
		        	
		            if(foundItems) {
		            	column = resolveColumn(event, tempTable, key);
		        		if(row != null) {
		        			row.put("RI_LOAD_NUM", this.getLoadUUID());
		        			
							if(parseType != TableConstants.P_LOADDB_NODATA) {
								tempTable.addRow(row);
							}
							
							if(parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
								try {
									this.assertRow(tempTable, row, row.getParentId());
								} catch (SQLException e) {
									rowInsertFailed = true;
									ServerLogger.error(this, e);
								}
							}
		        		}
		            }
	            	break;
		        case START_OBJECT:
		        	if(tempTable == null) {
	        			if(super.getTables().containsKey(key)) {
							tempTable = (JsonTable)super.getTables().get(key);
						} else {
							tempTable = new JsonTable(key, false, this.startRecordId);
							tables.put(key, tempTable);
						}
	        		}
		        	
		        	// Each object element fills one row of the array's table and passes
		        	// recordNumIn. Scalar elements pass recordNum instead, which grows by one for
		        	// each object before them: with recordNumIn 5, [{...},{...},"x"] makes "x" use
		        	// 7.
		        	this.parseTable(tempTable, null, recordNumIn, parentName);
		        	recordNum++;
		            	
	            	break;
		        case START_ARRAY:
		        	// an array directly in an array has no key of its own: its values go under the outer array's key
		        	this.parseArray(null, key, recordNum, tempTable == null ? parentName : tempTable.getTableName());
		            
		        	break;
		        case END_ARRAY:
	            	// Resolving the table here gives the caller a table even for an empty array.
	            	if(tempTable == null) {
	        			if(super.getTables().containsKey(key)) {
							tempTable = (JsonTable)super.getTables().get(key);
						} else {
							tempTable = new JsonTable(key, false, this.startRecordId);
							tables.put(key, tempTable);
						}
	        		}

		            return(new Long(tempTable.getLastRecordNum()));
		        case END_OBJECT:
		        	if(foundItems && tempTable != null) {
		        		this.tables.put(tempTable.getTableName(), tempTable);
		        	}
	            		
		        	// Object elements consume their own END_OBJECT inside parseTable, so this case
		        	// runs only when an END_OBJECT reaches this loop directly.
		        	return(new Long(tempTable.getLastRecordNum()));
			}
		}
		
		return(new Long(tempTable.getLastRecordNum()));
	}
}
