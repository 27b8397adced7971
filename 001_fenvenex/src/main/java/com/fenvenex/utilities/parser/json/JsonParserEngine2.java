/*
 * Turns a JSON stream into tables, starting with the first top-level object or array. That value
 * is handed to parseTable, which reads the rest of the stream into one table named "top", one row
 * per closed object. A keyed array found there goes to processArray with a table named by its key.
 * Below that level, keyed arrays and objects go to child tables named parentName_key through
 * processArray and processObject, each linked to its parent table and given an RI_PARENT_ID
 * column. All methods share one pull parser. Rows and record ids are built only in P_DATA and the
 * load modes; other modes only collect column definitions. The load modes close the tables at the
 * end and raise an exception if any insert failed.
 */
package com.fenvenex.utilities.parser.json;

import com.fenvenex.utilities.parser.table.TableConstants;
import com.fenvenex.utilities.parser.table.absParserEngine;
import com.fenvenex.utilities.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;

import javax.json.Json;
import javax.json.stream.JsonParser;

@Deprecated
public class JsonParserEngine2 extends absParserEngine {
	private JsonParser parser = null;
	
	public JsonParserEngine2(int parseType) {
		super(parseType);
	}
	
	/**
	 * Parses at once in P_DATA mode using the platform default charset, so rows stay in memory and
	 * nothing is asserted.
	 */
	public JsonParserEngine2(String jsonText) {
		super(TableConstants.P_DATA);
		this.parse(new ByteArrayInputStream(jsonText.getBytes()));
	}
	
	public JsonParserEngine2(InputStream stream) {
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
		rowInsertFailed = false;
				
		// parseTable returns only when the stream has run out, so this loop starts it at most
		// once.
		while(parser.hasNext()) {
        		JsonParser.Event event = parser.next();
        		JsonTable table = null;
		        switch(event) {
		            case START_ARRAY:
		            		// A top-level array is read by the same method as an object, so the
		            		// objects inside it become rows of "top".
		            		table = this.parseTable(this.startRecordId);
		            		
		            		if(table != null) {
		            			// parseTable has already registered this table, so this put stores
		            			// the same table again under its name.
		            			this.tables.put(table.getTableName(), table);
		            		}
		            		break;
		            case START_OBJECT:
		            	table = this.parseTable(this.startRecordId);
		            	
		            	if(table != null) {
		            		this.tables.put(table.getTableName(), table);
		            	}
		            	break;
	            }
        }
        
        // Closing comes before the failure check, so the tables are closed even when some inserts
        // failed.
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
	 * Booleans become "0" or "1", null becomes empty text, and strings and numbers become the
	 * parser's text.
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
	 * Returns the existing column for key, or creates one from the kind of the first value, so
	 * that value decides the column's type and length; returns null only for a null table or a
	 * non-scalar event.
	 */
	private JsonColumn resolveColumn(JsonParser.Event event, JsonTable table, String key) {
		switch(event) {
			case VALUE_FALSE:
				if(table != null) {
					JsonColumn column = (JsonColumn)table.getColumn(key);
					if(column == null) {
						column = new JsonColumn(key, false, 2, -1, "");
						table.addColumn(column);
					}
					
					return(column);
				}
				break;
			case VALUE_TRUE:
				if(table != null) {
					JsonColumn column = (JsonColumn)table.getColumn(key);
					if(column == null) {
						column = new JsonColumn(key, false, 2, -1, "");
						table.addColumn(column);
					}
					
					return(column);
				}
				break;
			case VALUE_NULL:
				if(table != null) {
					JsonColumn column = (JsonColumn)table.getColumn(key);
					if(column == null) {
						column = new JsonColumn(key, false, 0, 2000, "");
						table.addColumn(column);
					}
					
					return(column);
				}
				break;
			case VALUE_STRING:
				if(table != null) {
					JsonColumn column = (JsonColumn)table.getColumn(key);
					if(column == null) {
						// Text columns are at least 2000 long: a 2500-character first value gives
						// 2500, and any shorter value gives 2000.
						column = new JsonColumn(key, false, 0, (parser.getString().length() < 2000? 2000 : parser.getString().length()), "");
						table.addColumn(column);
					}
					
					return(column);
				}
				break;
			case VALUE_NUMBER:
				if(table != null) {
					JsonColumn column = (JsonColumn)table.getColumn(key);
					if(column == null) {
						column = new JsonColumn(key, false, 1, -1, "");
						table.addColumn(column);
					}
					
					return(column);
				}	
				break;
		}
		
		return(null);		
	}

	/**
	 * Builds a fresh "top" table, replacing any earlier one in the map, and reads until the stream
	 * ends; every END_OBJECT reaching this loop, at any depth, closes the current row.
	 */
	private JsonTable parseTable(long parentRecordId) {
		JsonRow row = null;
		JsonTable table = new JsonTable("top", false, this.startRecordId);
		table.setStartRecordId(this.startRecordId);
		table.setTableType(JsonTable.JSON_TABTYPE_TOP);
		this.tables.put(table.getTableName(), table);
		
		String key = null;
		// tleid starts at startRecordId and rises by one at each END_OBJECT; it is the parent id
		// handed to arrays read inside the current object.
		long tleid = this.startRecordId;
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
            		JsonColumn column = resolveColumn(event, table, key);
            		
            		// Outside P_DATA and the load modes no row is built, so only the column
            		// definitions are gathered.
            		if(parseType == TableConstants.P_DATA || parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
            			if(row == null) {
	            			row = new JsonRow();
	            			// This provisional id is replaced by table.bumpRecordId() when the
	            			// object closes.
	            			row.put("RI_RECORD_ID", tleid);
	            		}
	            		
	            		row.put(column.getName(), resolveValue(event));
            		}
            		// Clearing key means a value with no KEY_NAME before it, as in a top-level
            		// array of scalars, is resolved with a null key.
            		key = null;
            		break;
	            case START_OBJECT:
	            	// A nested START_OBJECT keeps the current row, so values seen before it in the
	            	// same object are stored with it.
	            	key = null;
		            		
			        break;
		        // A keyed array at this level gets a table named only by its key, typed as an
		        // array and parented to "top"; later arrays with the same key reuse it.
		        case START_ARRAY:
		            JsonTable atable = null;
		            if(this.tables.containsKey(key)) {
		            	atable = (JsonTable)this.tables.get(key);
		            } else {
		            	atable = new JsonTable(key, false, this.startRecordId);
		            	atable.setTableType(JsonTable.JSON_TABTYPE_ARRAY);
		            	atable.setParentTable(table);
		                this.tables.put(atable.getTableName(), atable);
		            }
		            
		            // The array's rows take the current tleid as their RI_PARENT_ID.
		            this.processArray(atable, tleid);
		            
		        	break;
	            case END_OBJECT:
	            	if(parseType == TableConstants.P_DATA || parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
		        		if(row != null) {
		        			row.put("RI_LOAD_NUM", this.getLoadUUID());
		        			row.put("RI_RECORD_ID", table.bumpRecordId());
		        			
		        			if(parseType != TableConstants.P_LOADDB_NODATA) {
								table.addRow(row);
							}
							
							if(parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
								try {
									// Rows here are asserted with the parseTable argument as their
									// parent, which parse() sets to startRecordId.
									this.assertRow(table, row, parentRecordId);
								} catch (SQLException e) {
									rowInsertFailed = true;
									System.err.println(e.getMessage());
						            e.printStackTrace();
								}
							}
		        		}
	            	}
	            	
	            	// Because of this reset, each closed object, nested or not, starts a new row,
	            	// and values after a nested object land in a new row.
	            	row = null;
	            	key = null;
	            	tleid++;
	            	break;
            }
		}
		
		return(table);
	}
	
	/**
	 * Reads an array whose START_ARRAY the caller consumed and returns at its own END_ARRAY.
	 * Values read between flushes share one row, and their columns are named by key or, where
	 * there is no key, by position as COL_0, COL_1 and so on: ["x","y"] gives one row with COL_0
	 * "x" and COL_1 "y".
	 */
	private void processArray(JsonTable table, long parentId) {
		String key = null;
		long tleid = this.startRecordId;
		JsonRow row = null;
		int nestlevel = 0;
		int colIdx = 0;
		boolean namedArray = false;
		
		while(this.parser.hasNext()) {
            JsonParser.Event event = parser.next();
        	
            switch(event) {
                case KEY_NAME:
                	key = parser.getString();
			        break;
		        case START_ARRAY:
		        	// A keyless inner array (StringUtil.isValid false) sets namedArray, so its
		        	// values get positional columns and its END_ARRAY flushes a row without
		        	// leaving this method: [[1,2],[3,4]] gives two rows, with COL_0/COL_1 holding
		        	// 1/2 and then 3/4.
		        	if(!(StringUtil.isValid(key))) {
		        		namedArray = true;
		        		
		    			continue;
		        	}
		        	
		            JsonTable atable = null;
		            // A keyed inner array gets the child table parentName_key, reused when the key
		            // repeats, and takes this table's last record number as its parent id.
		            if(this.tables.containsKey(table.getTableName()+"_"+key)) {
		            	atable = (JsonTable)this.tables.get(table.getTableName()+"_"+key);
		            } else {
		            	atable = new JsonTable(table.getTableName()+"_"+key, false, this.startRecordId);
		            	atable.setParentTable(table);
		            	atable.setTableType(JsonTable.JSON_TABTYPE_ARRAY);
		                this.tables.put(atable.getTableName(), atable);
		            }
		            
		            this.processArray(atable, table.getLastRecordNum());
		            
		        	break;
	            case START_OBJECT:
		        	// An object at the start of a row (colIdx 0) adds nothing, so its fields fill
		        	// the current row. The first object after some values raises nestlevel, and
		        	// its fields join that row as well, so [{a:1,b:{c:2}}] gives one row holding a
		        	// and c. Only an object met while nestlevel is positive and values have been
		        	// read goes to a child table through processObject.
		        	if(nestlevel > 0 && colIdx > 0) {
		        		JsonTable otable = null;
			            if(this.tables.containsKey(table.getTableName()+"_"+key)) {
			            	otable = (JsonTable)this.tables.get(table.getTableName()+"_"+key);
			            } else {
			            	otable = new JsonTable(table.getTableName()+"_"+key, false, this.startRecordId);
			            	otable.setParentTable(table);
			            	otable.setTableType(JsonTable.JSON_TABTYPE_OBJECT);
			                this.tables.put(otable.getTableName(), otable);
			            }
			            
		            	this.processObject(otable, table.getLastRecordNum());
		            	
		            	key = null;
		        	} else {
		        		if(colIdx > 0) {
		        			nestlevel++;
		        			key = null;
		        		}
		        	}
		        	
	            	break;
	            case END_ARRAY:
		            // An END_ARRAY with no open inner array and no pending row ends this array at
		            // once.
		            if(namedArray || row != null) {
		            	boolean innerArray = namedArray;
		            	namedArray = false;
		        		
		        		if(row != null) {
		        			row.put("RI_LOAD_NUM", this.getLoadUUID());
		        			row.put("RI_RECORD_ID", table.bumpRecordId());
		        			
		        			if(parseType != TableConstants.P_LOADDB_NODATA) {
								table.addRow(row);
							}
							
							if(parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
								try {
									this.assertRow(table, row, parentId);
								} catch (SQLException e) {
									rowInsertFailed = true;
									System.err.println(e.getMessage());
						            e.printStackTrace();
								}
							}
		        		}
		        		
		        		row = null;
		            	key = null;
		            	colIdx = 0;
		            	tleid++;
		            	// After a keyless inner array closes, reading goes on with the outer
		            	// array's next element.
		            	if(!innerArray)
		            		return;
		            } else 
		            	return;
	        		
	            	break;
	            // Each END_OBJECT closes the current row and lowers nestlevel, so [{a:1},{a:2}]
	            // gives one row per object.
	            case END_OBJECT:
	            	if(parseType == TableConstants.P_DATA || parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
		        		if(row != null) {
		        			row.put("RI_LOAD_NUM", this.getLoadUUID());
		        			row.put("RI_RECORD_ID", table.bumpRecordId());
		        			
		        			if(parseType != TableConstants.P_LOADDB_NODATA) {
								table.addRow(row);
							}
							
							if(parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
								try {
									this.assertRow(table, row, parentId);
								} catch (SQLException e) {
									rowInsertFailed = true;
									System.err.println(e.getMessage());
						            e.printStackTrace();
								}
							}
		        		}
		        	}
	            	
	            	nestlevel--;
	            	
	            	row = null;
	            	key = null;
	            	colIdx = 0;
	            	tleid++;
	            	break;
	            case VALUE_STRING:
            	case VALUE_NUMBER:
            	case VALUE_TRUE:
            	case VALUE_FALSE:
            	case VALUE_NULL:
            		JsonColumn column = null;
	        		
            		// colIdx counts the values since the last flush, so positional names restart
            		// at COL_0 for each row.
            		if(namedArray || key == null) {
            			column = resolveColumn(event, table, "COL_"+colIdx);
            		} else {
            			column = resolveColumn(event, table, key);
            		}
            		
            		if(parseType == TableConstants.P_DATA || parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
		            	if(row == null) {
		        			row = new JsonRow();
		        			row.put("RI_RECORD_ID", tleid);
		        			
		        			// The RI_PARENT_ID column is added each time a row starts, and the row
		        			// is linked to the parentId passed in.
		        			table.addColumn(new JsonColumn("RI_PARENT_ID", false, 1, -1 , ""));
		        			row.put("RI_PARENT_ID", parentId);
		        		}
		        		
		        		row.put(column.getName(), resolveValue(event));
            		}
            		
	            	key = null;
	            	colIdx++;
	            	break;
            }
		}
		
		
	}
	
	/**
	 * Fills a single row of a nested object table. The caller has already read the object's own
	 * opening brace, so every START_OBJECT becomes a child table.
	 */
	private void processObject(JsonTable table, long parentId) {
		// Returns at the first END_OBJECT or END_ARRAY that reaches this loop. The single row gets
		// RI_RECORD_ID from the table's counter when it is flushed and RI_PARENT_ID from parentId.
		JsonRow row = null;
		String key = null;
		long tleid = this.startRecordId;
		boolean foundObj = true;
		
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
            		JsonColumn column = resolveColumn(event, table, key);
            		
            		if(parseType == TableConstants.P_DATA || parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
            			if(row == null) {
	            			row = new JsonRow();
	            			row.put("RI_RECORD_ID", tleid);
	            			
	            			// The RI_PARENT_ID column takes its default value from the column of
	            			// the first value read.
	            			table.addColumn(new JsonColumn("RI_PARENT_ID", false, 1, -1 , column.getDefaultValue()));
	        				row.put("RI_PARENT_ID", parentId);
	            			
	            		}
	            		
	            		row.put(column.getName(), resolveValue(event));
            		}
            		key = null;
            		break;
	            case START_OBJECT:
	            	// A nested object goes to the child table parentName_key; for example, key
	            	// "addr" inside table "top_items" gives "top_items_addr".
	            	if(foundObj) {
	            		JsonTable atable = null;
	            		if(this.tables.containsKey(table.getTableName()+"_"+key)) {
	            			atable = (JsonTable)this.tables.get(table.getTableName()+"_"+key);
		            	} else {
	            			atable = new JsonTable(table.getTableName()+"_"+key, false, this.startRecordId);
			            	atable.setParentTable(table);
			            	atable.setTableType(JsonTable.JSON_TABTYPE_OBJECT);
			                this.tables.put(atable.getTableName(), atable);
			            }
	            		this.processObject(atable, table.getLastRecordNum());
	            	} else {
	            		foundObj = true;
	            		row = null;
	            	}
	            	
	    			key = null;
	    			break;
		        // An array inside the object goes to the child table parentName_key and is read by
		        // processArray.
		        case START_ARRAY:
		            JsonTable btable = null;
		            if(this.tables.containsKey(table.getTableName()+"_"+key)) {
		            	btable = (JsonTable)this.tables.get(table.getTableName()+"_"+key);
		            } else {
		            	btable = new JsonTable(table.getTableName()+"_"+key, false, this.startRecordId);
		            	btable.setParentTable(table);
		            	btable.setTableType(JsonTable.JSON_TABTYPE_ARRAY);
		                this.tables.put(btable.getTableName(), btable);
		            }
		            
		            this.processArray(btable, table.getLastRecordNum());
		            
			        break;
		        // Returning here skips the flush, so a pending row is not stored.
		        case END_ARRAY:
		        	return;
	            case END_OBJECT:
	            	if(parseType == TableConstants.P_DATA || parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
		        		if(row != null) {
		        			row.put("RI_LOAD_NUM", this.getLoadUUID());
		        			row.put("RI_RECORD_ID", table.bumpRecordId());
		        			
		        			if(parseType != TableConstants.P_LOADDB_NODATA) {
								table.addRow(row);
							}
							
							if(parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
								try {
									this.assertRow(table, row, parentId);
								} catch (SQLException e) {
									rowInsertFailed = true;
									System.err.println(e.getMessage());
						            e.printStackTrace();
								}
							}
		        		}
		        	}
	            	
	            	// Returns right after the object's own END_OBJECT, so the caller resumes with
	            	// the next event after the object.
	            	return;
			}
		}
		
		
	}
}
