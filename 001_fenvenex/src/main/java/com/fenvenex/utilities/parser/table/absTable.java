/*
 * Holds a table definition, made of an insertion-ordered map of columns keyed by name and a list
 * of rows, and renders it as an XML temp file, a JSON string, a fixed-width or CSV text dump, and
 * SQL text for a target database type given as an int. The SQL builders share validateDbType to
 * map generic type names, and they use absReservedWords validators to adjust table and column
 * names. A non-empty schema name becomes a "schema." prefix, and a non-empty ritcGrid is
 * upper-cased and joined straight onto the table name. bumpRecordId hands out record ids from the
 * shared lastRecordNum counter, and subclasses supply duplicate().
 */
package com.fenvenex.utilities.parser.table;

import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.utilities.FileUtils;
import com.fenvenex.utilities.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

public abstract class absTable {

    /**
     * The named constructors upper-case this with Locale.ROOT when caseInsensitive is true, but
     * setTableName stores it exactly as given.
     */
    private String			tableName;
    private String			recordTypeName;

    private absTable			parentTable				= null;
    /**
     * Next record id to hand out. It is seeded by every constructor and reset by setStartRecordId
     * or setLastRecordNum.
     */
    private long			lastRecordNum			= 1;

    /**
     * LinkedHashMap keeps insertion order, which fixes the column order of every output below.
     * Putting an existing name replaces that column but keeps its original position.
     */
    protected LinkedHashMap<String, absColumn>	columns					= new LinkedHashMap<String, absColumn>();

    private ArrayList<absRow>	rows					= new ArrayList<absRow>();

    private boolean			isCaseInsensitive		= false;

    public ArrayList<String> physicalValidationCols = null;

    
    /**
     * This form leaves tableName null.
     */
    public absTable(boolean caseInsensitive, long lastRecordNum){
    	isCaseInsensitive = caseInsensitive;
    	this.lastRecordNum = lastRecordNum;
    }
    
    public absTable(String tableName, boolean caseInsensitive, long lastRecordNum){
    	this.tableName = caseInsensitive?tableName.toUpperCase(Locale.ROOT):tableName;
    	isCaseInsensitive = caseInsensitive;
    	this.lastRecordNum = lastRecordNum;
    }
    
    public absTable(String tableName, boolean caseInsensitive, absTable parentTable, long lastRecordNum){
    	this.tableName = caseInsensitive?tableName.toUpperCase(Locale.ROOT):tableName;
    	isCaseInsensitive = caseInsensitive;
    	this.parentTable = parentTable;
    	this.lastRecordNum = lastRecordNum;
    }
    
    /**
     * Columns are keyed in list order. Only the table name is upper-cased for caseInsensitive, and
     * the column names are kept as given.
     */
    public absTable(String tableName, boolean caseInsensitive, ArrayList<absColumn> cols, long lastRecordNum){
    	this.tableName = caseInsensitive?tableName.toUpperCase(Locale.ROOT):tableName;
    	isCaseInsensitive = caseInsensitive;
    	for (absColumn col:cols) {
    		this.columns.put(col.getName(), col);
    	}
    	this.lastRecordNum = lastRecordNum;
    }

    public absTable(String tableName, boolean caseInsensitive, ArrayList<absColumn> cols, absTable parentTable, long lastRecordNum){
    	this.tableName = caseInsensitive?tableName.toUpperCase(Locale.ROOT):tableName;
    	isCaseInsensitive = caseInsensitive;
    	for (absColumn col:cols) {
    		this.columns.put(col.getName(), col);
    	}
    	this.parentTable = parentTable;
    	this.lastRecordNum = lastRecordNum;
    }
    
    
    /**
     * Has the same effect as setLastRecordNum, so the next bumpRecordId call returns id.
     */
    public void setStartRecordId(long id) {
    	lastRecordNum = id;
    }
    
    public String getRecordTypeName() {
		return recordTypeName;
	}

	public void setRecordTypeName(String recordTypeName) {
		this.recordTypeName = recordTypeName;
	}

	public absTable getParentTable() {
		return parentTable;
	}

	public void setParentTable(absTable parentTable) {
		this.parentTable = parentTable;
	}

	public void setLastRecordNum(long lastRecordNum) {
		this.lastRecordNum = lastRecordNum;
	}

	public long getLastRecordNum() {
		return lastRecordNum;
	}

	/**
	 * Post-increment returns the current value and then advances it. Starting at 1, the first call
	 * yields 1 and leaves 2.
	 */
	public long bumpRecordId() {
    	return this.lastRecordNum++;
    }
	
    public abstract absTable duplicate();


    public ArrayList<absRow> getRows() {
        return rows;
    }

    public void addRow(absRow row) {
        rows.add(row);
    }

    public void clearRows() {
        rows.clear();
    }

    public void clearColumns() {
        this.columns.clear();
    }
    
    /**
     * Given a different list, the current list is emptied before the reference is swapped, so any
     * other holder of the old list sees it become empty. Passing the same list keeps its rows.
     */
    public void setRows(ArrayList<absRow> rows) {
        if (this.rows != rows) {
            this.rows.clear();
        }
        this.rows = rows;
    }

    /**
     * Columns with a null name are ignored, and a duplicate name replaces the earlier column in
     * its original slot.
     */
    public void addColumn(absColumn col) {
        if(col.getName() != null) {
            columns.put(col.getName(), col);
        }
    }

    /**
     * Lookup is by exact String key, so it is case-sensitive whatever isCaseInsensitive says.
     */
    public boolean containsColumn(String colname) {
        return columns.containsKey(colname);
    }

    public absColumn getColumn(String colname) {
        return columns.get(colname);
    }

    @Override
    public String toString() {
        // Prints the table name followed by one indented line per column, in map order.
        String s = tableName;
        for(absColumn col : columns.values()) {
            s += "\n    " + col.toString();
        }
        return s;
    }

    /**
     * Starts a fresh temp file with <ROWSET> and then appends each tag and value in turn. Element
     * names are the column names, and a null value gives an empty element such as <ID></ID>.
     */
    public File toXmlFile() throws IOException {
        String value;
        File thefile = FileUtils.newTempFile("data", "xml");
        FileUtils.writeBytesToFile(thefile, "<ROWSET>".getBytes(StandardCharsets.UTF_8));
        for (absRow row:rows) {
        	FileUtils.appendBytesToFile(thefile, "<ROW>".getBytes(StandardCharsets.UTF_8));
            value = "";
            for(String cname : getColumns().keySet()) {
            	absColumn col = getColumn(cname);
            	FileUtils.appendBytesToFile(thefile, ("<"+col.getName()+">").getBytes(StandardCharsets.UTF_8));
                Object objVal = row.get(col.getName());
                if (objVal != null){
                	value = "";
                    // data types: 0 = string, 1 = long, 2 = int
                    try{
                        // Type 0, or any String value, is cast directly, type 1 expects a Long and
                        // type 2 an Integer. Other types, such as 4, leave value empty. For
                        // example, type 1 holding Integer 7 throws on the Long cast, the catch
                        // then fails on String and Long, and finally yields "7".
                        if (col.getDataType() == 0 || objVal instanceof String){
                            value = (String)objVal;
                        } else if (col.getDataType() == 1){
                            value = Long.toString((Long) objVal);
                        } else if (col.getDataType() == 2){
                            value = Integer.toString((Integer) objVal);
                        }
                    } catch (ClassCastException e) {
                        try{
                            value = (String)objVal;
                        } catch (Exception e1) {
                            try{
                                value = Long.toString((Long) objVal);
                            } catch (Exception e2) {
                                try{
                                	value = Integer.toString((Integer) objVal);
                                } catch (Exception e3) {
                                	// Reached only when the value is none of String, Long or
                                	// Integer.
                                	value = "<UNKOWN>";
                                }
                            }
                        }
                    }
                    FileUtils.appendBytesToFile(thefile, (value).getBytes(StandardCharsets.UTF_8));
                }
                FileUtils.appendBytesToFile(thefile, ("</"+col.getName()+">").getBytes(StandardCharsets.UTF_8));
            }
            FileUtils.appendBytesToFile(thefile, "</ROW>".getBytes(StandardCharsets.UTF_8));
        }
        FileUtils.appendBytesToFile(thefile, "</ROWSET>".getBytes(StandardCharsets.UTF_8));

        return thefile;
    }

    public String toJson() {
        // Labels the output with recordTypeName rather than tableName. Each row supplies its own
        // JSON, joined with ", ", giving {"table":"X","rows":[r1, r2]}.
        String retval = "{\"table\":\"" + this.getRecordTypeName() + "\",\"rows\":[";
        boolean first = true;
        for(absRow row : rows) {
            retval += (first ? "" : ", ") + row.toJson();
            first = false;
        }
        retval += "]}";
        return retval;
    }

    public String printString() {
        return printString(false);
    }
    
    /**
     * Text mode starts with a "Table:" header and adds a dashed separator under the padded column
     * names. CSV mode drops both and quotes each name.
     */
    public String printString(boolean csv) {
        String retval = "Table: " + this.getTableName() + "\n";
        if(csv) {
        	retval = "";
        }
        String separator = "";
        boolean isFirstCol = true;
        for(String cname : getColumns().keySet()) {
            absColumn col = getColumn(cname);
            // Column width is capped at 20, and -1 (no length) becomes 15. For example, 50 gives
            // 20, -1 gives 15 and 8 stays 8.
            int length = col.getLength() > 20 ? 20 : (col.getLength() == -1 ? 15 : col.getLength());
            if(col == null || col.getName() == null){
                System.out.println("Rogg");
            }
            if(csv) {
            	retval += (isFirstCol?"":",") + "\"" +col.getName() + "\"";
            } else {
            	retval += (isFirstCol?"":" ") + StringUtil.rpad(col.getName(), length, " ");
            }
            // Dashes are built in both modes but appended only outside CSV mode.
            separator += (isFirstCol?"":" ") + StringUtil.rpad("-", length, "-");
            isFirstCol = false;
        }
        if(!csv) {
        	retval += "\n" + separator;
        }
        // A null row still adds a line, left empty.
        for(absRow row : rows) {
            isFirstCol = true;
            String line = "";
            for(String cname : getColumns().keySet()) {
                absColumn col = getColumn(cname);
                int length = col.getLength() > 20 ? 20 : (col.getLength() == -1 ? 15 : col.getLength());
                if(row != null) {
                    Object objVal = row.get(col.getName());
                    String value = "";
                    if(objVal != null){
                        try{
                            if (col.getDataType() == 0 || objVal instanceof String){
                                value = (String)objVal;
                            } else if (col.getDataType() == 1){
                                value = Long.toString((Long) objVal);
                            } else if (col.getDataType() == 2){
                                value = Integer.toString((Integer) objVal);
                            }
                        } catch (ClassCastException e) {
                            try{
                                value = (String)objVal;
                            } catch (Exception e1) {
                                try{
                                    value = Long.toString((Long) objVal);
                                } catch (Exception e2) {
                                    try{
                                        value = Integer.toString((Integer) objVal);
                                    } catch (Exception e3) {
                                        value = "<UNKOWN>";
                                    }
                                }
                            }
                        }
                    } else {
                        // A null value is shown as <null> rather than left blank.
                        value = "<null>";
                    }
                    // Values at or above the width are cut to it in both modes. With width 8,
                    // "ABCDEFGHIJ" becomes "ABCDEFGH".
                    if (value.length() >= length) {
                        value = value.substring(0, length);
                    }
                    if(csv) {
                    	line += (isFirstCol?"":",") + "\"" + value + "\"";
                    } else {
                    	line += (isFirstCol?"":" ") + StringUtil.rpad(value, length, " ");
                    }
                    isFirstCol = false;
                }
            }
            retval += "\n" + line;
        }
        return retval;
    }

    /**
     * Produces an INSERT with one placeholder per column, in map order, for binding by position.
     */
    public String preparedInsert(int toDbType, String schemaName, String ritcGrid) {
    	absReservedWords querySafe = absReservedWords.getValidator(toDbType);
    	
    	String queryType = "VARCHAR";
    	String longType = "NUMBER";
    	String intType = "NUMBER";
    	String dateType = "DATE";
    	queryType = validateDbType(queryType, toDbType);
    	longType = validateDbType(longType, toDbType);
    	intType = validateDbType(intType, toDbType);
    	dateType = validateDbType(dateType, toDbType);
    	// The table name goes through the validator for toDbType, while the schema and ritcGrid
    	// prefixes are added unchanged apart from the upper-casing.
    	String safeTableName = querySafe.checkValidTableName(tableName);
    	
    	String retval = "INSERT INTO "
    			+ (StringUtil.isValid(schemaName)?schemaName+".":"")
    			+ (StringUtil.isValid(ritcGrid)?ritcGrid.toUpperCase(Locale.ROOT):"")+safeTableName;
    	
        String cols = "(";
        String vals = "\n) VALUES (";
        boolean first = true;
        int linebreak = 0;
        for(absColumn ac:columns.values()){
        	String correctColumnName = querySafe.checkReservedColName(ac.getName());
        	
        	// The test uses the raw column name, but the rebuilt name takes the tail of the
        	// validated one. For example, PC_AMOUNT with ritcGrid "ab" becomes PC_ABAMOUNT when
        	// the validator leaves it unchanged.
        	if(ac.getName().startsWith("PC_") && StringUtil.isValid(ritcGrid)){
        		correctColumnName = "PC_"+ritcGrid.toUpperCase(Locale.ROOT) + correctColumnName.substring("PC_".length());
            }
        	
            // linebreak is read here before vals increments it, so both lists break before the
            // 1st, 6th, 11th column and so on, keeping five names per line.
            cols += (linebreak % 5 == 0?"\n":"") + (first?"  ":", ") + correctColumnName;
            // data type 4 = date
            if (ac.getDataType() == 4){
            	// Date columns bind through to_date with the column's own format, or 'DD-MON-YYYY'
            	// when none is valid.
            	vals += (linebreak++ % 5 == 0?"\n":"") + (first?"  ":", ") + "to_date(?, '"+(StringUtil.isValid(ac.getDateformat()) ? ac.getDateformat() : "DD-MON-YYYY")+"')";
            } else {
            	vals += (linebreak++ % 5 == 0?"\n":"") + (first?"  ":", ") + "?";
            }
            first = false;
        }

        retval += cols + vals + "\n)";
        return retval;
    }
    
    /**
     * Only fromDbType 1 yields a statement, and any other type returns an empty string. The raw
     * tableName is used, without the validator.
     */
    public String getTruncate(int fromDbType, String schemaName, String ritcGrid) {
    	String retval = "";
    	if(fromDbType == 1) {
			retval = "TRUNCATE TABLE "
				+ (StringUtil.isValid(schemaName)?schemaName+".":"")
				+ (StringUtil.isValid(ritcGrid)?ritcGrid.toUpperCase(Locale.ROOT):"")+tableName;
    	}
        return retval;
    }
    
    /**
     * Also only for fromDbType 1. The single placeholder is bound to the RI_LOAD_NUM value whose
     * rows should go.
     */
    public String getDelete(int fromDbType, String schemaName, String ritcGrid) {
    	String retval = "";
    	if(fromDbType == 1) {
    		retval = "DELETE FROM "
				+ (StringUtil.isValid(schemaName)?schemaName+".":"")
				+ (StringUtil.isValid(ritcGrid)?ritcGrid.toUpperCase(Locale.ROOT):"")+tableName
				+ " WHERE RI_LOAD_NUM = ?";
    	}
        return retval;
    }

    public String dropStatement(int toDbType) {
    	return dropStatement(toDbType, null, null);
    }

    /**
     * Builds from the raw tableName, with the same prefix rules as the other builders.
     */
    public String dropStatement(int toDbType, String schemaName, String ritcGrid) {
    	String retval = "";
    	retval = "DROP TABLE " + (StringUtil.isValid(schemaName)?schemaName+".":"") + (StringUtil.isValid(ritcGrid)?ritcGrid.toUpperCase(Locale.ROOT):"")+tableName;
        return retval;
    }

    public String createStatement(int toDbType) {
    	return createStatement(toDbType, null, null);
    }

    /**
     * Each column gets one line: the adjusted name padded to 80 characters, then its SQL type.
     */
    public String createStatement(int toDbType, String schemaName, String ritcGrid) {
    	absReservedWords querySafe = absReservedWords.getValidator(toDbType);
    	
    	String queryType = "VARCHAR";
    	String longType = "NUMBER";
    	String intType = "NUMBER";
    	String dateType = "DATE";
    	queryType = validateDbType(queryType, toDbType);
    	longType = validateDbType(longType, toDbType);
    	intType = validateDbType(intType, toDbType);
    	dateType = validateDbType(dateType, toDbType);
    	String safeTableName = querySafe.checkValidTableName(tableName);
    	
        String retval = "CREATE TABLE "
        	+ (StringUtil.isValid(schemaName)?schemaName+".":"")
        	+ (StringUtil.isValid(ritcGrid)?ritcGrid.toUpperCase(Locale.ROOT):"")+safeTableName+" (";
        boolean first = true;
        for(absColumn ac:columns.values()){
        	String correctColumnName = querySafe.checkReservedColName(ac.getName());
        	
        	// Here the PC_ test is made on the validated name, and the prefix rule matches
        	// preparedInsert.
        	if(correctColumnName.startsWith("PC_") && StringUtil.isValid(ritcGrid)){
        		correctColumnName = "PC_"+ritcGrid.toUpperCase(Locale.ROOT) + correctColumnName.substring("PC_".length());
            }
        	
        	// data types: 0 = string, 1 = long, 2 = int, 4 = date
        	String dbDateType = "";
        	// A data type outside 0, 1, 2 and 4 leaves the SQL type empty, so only the padded name
        	// is emitted.
        	if(ac.getDataType() == 0)
        		dbDateType = queryType;
        	else if(ac.getDataType() == 1)
        		dbDateType = longType;
        	else if(ac.getDataType() == 2)
        		dbDateType = intType;
        	else if(ac.getDataType() == 4)
        		dbDateType = dateType;
        		
            // Date columns never get a length. Other columns append (length) unless it is -1, so a
            // type 0 column of length 30 on database type 1 becomes VARCHAR2(30).
            if (ac.getDataType() == 4){
                retval += "\n  " + (first?"  ":", ") + (StringUtil.rpad(correctColumnName, 80)) + " " + (dbDateType);
            } else {
            	retval += "\n  " + (first?"  ":", ") + (StringUtil.rpad(correctColumnName, 80)) + " " + (dbDateType + (ac.getLength() == -1 ? "" : "(" + ac.getLength() + ")"));
            }
            first = false;
        }
        retval += "\n)";
        return retval;
    }

    /**
     * Only three rewrites exist: VARCHAR to VARCHAR2 on type 1, NUMBER to INTEGER on type 4 and
     * NUMBER to BIGINT on type 9. Any other pair comes back unchanged.
     */
    public static String validateDbType(String dbType, int toDBtype) {
    	// 1 = Oracle
    	switch(toDBtype) {
	    	case 1: {
	    		if("VARCHAR".equalsIgnoreCase(dbType))
	    			return "VARCHAR2";
	    		// The break stops a non-matching name from falling into the next case, so it
	    		// reaches the final return unchanged.
	    		break;
	    	}
	    	case 4: {
	    		if("NUMBER".equalsIgnoreCase(dbType)){
        			return "INTEGER";
        		}
	    		break;
	    	}
	    	case 9: {
	    		if("NUMBER".equalsIgnoreCase(dbType)){
        			 return "BIGINT";
        		}
	    		break;
	    	}
    	}
    	return dbType;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Applies the same validator as the CREATE and INSERT builders, but without any schema or
     * ritcGrid prefix.
     */
    public String getSafeTableName(int db_type) {
    	absReservedWords train = absReservedWords.getValidator(db_type);
        return train.checkValidTableName(tableName);
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public LinkedHashMap<String, absColumn> getColumns() {
        return columns;
    }

    /**
     * Stores the given map by reference, so later changes through either reference affect this
     * table.
     */
    public void setColumns(LinkedHashMap<String, absColumn> columns) {
        this.columns = columns;
    }

    public boolean isCaseInsensitive() {
        return isCaseInsensitive;
    }

    /**
     * The prefix is upper-cased and joined to the table name as in the other statement builders;
     * an empty schema name is passed on as null. The query comes from the database class for
     * dbType, as absDatabase.getDatabaseControl picks it.
     */
    public String getDBColQuery(ServerObjectSpace serverObjectSpace, int dbType, String schemaName, String ritcGrid) {
        absDatabase db = absDatabase.getDatabaseControl(serverObjectSpace, dbType);
        return db.queryTableColumnNames(
        		StringUtil.isValid(schemaName)?schemaName:null,
        		(StringUtil.isValid(ritcGrid)?ritcGrid.toUpperCase(Locale.ROOT):"")+tableName);
    }

}
