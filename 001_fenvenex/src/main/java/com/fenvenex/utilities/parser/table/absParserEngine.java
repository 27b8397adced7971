/*
 * Turns parsed input into database tables and rows. A subclass's parse fills the tables map and
 * calls assertRow for each row. The first time assertRow meets a table, it can truncate the table
 * or delete rows of an earlier load. When no insert statement is cached for the row's SQL text
 * yet, it creates or widens the table through validateTable and prepares and caches a statement.
 * Each row is bound into that table's statement and batched, and nothing reaches the database
 * until closeTables executes every batch and commits. Shared state (pstmnt, numCols, lastTable,
 * the statement cache) spans the whole load, so calls must go through one engine instance in
 * sequence.
 */
package com.fenvenex.utilities.parser.table;

import com.fenvenex.server.main.ServerConsoleHandler;
import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.utilities.DataConnection;
import com.fenvenex.utilities.parser.json.JsonColumn;
import com.fenvenex.utilities.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Abstract base class for file parsing engines. Subclasses implement
 * {@link #parse(InputStream)} while sharing connection handling,
 * table construction, and row‑insertion utilities.
 */
public abstract class absParserEngine {

	/** Identifier for the concrete parser implementation. */
    protected int parseType = 0;
    
    /** Starting record ID for the current load. */
	protected long startRecordId = 1;
	
    /** Map of table name → absTable definition (built during parse). */
    protected LinkedHashMap<String, absTable> tables = new LinkedHashMap<String, absTable>();

    /** Database connection used for DDL execution and data insertion. */
    protected DataConnection connection = null;

    /** Set when the database refused a row of the current parse; the parse fails once the tables are closed. */
    protected boolean rowInsertFailed = false;

    private String curPst = null;
    private absTable lastTable = null;
	/**
	 * The statement addRow binds into. assertRow points it at the cached statement for the row's
	 * table just before each addRow call.
	 */
	private PreparedStatement pstmnt = null;
	/**
	 * Column count of lastTable when it was last created or widened. validateTable runs CREATE
	 * again whenever a table arrives with more columns than this.
	 */
	private int numCols = 0;
	/**
	 * Names of tables already truncated (this list) or already cleared of their load rows (the
	 * next). Neither list is ever emptied, so each table is handled at most once per engine
	 * instance.
	 */
	private ArrayList<String> truncatedList = new ArrayList<String>();
	private ArrayList<String> replacededList = new ArrayList<String>();
	/**
	 * Maps insert SQL text to its open statement. An entry and its pending batch stay here until
	 * closeTables executes and removes it.
	 */
	private ConcurrentHashMap<String, PreparedStatement> pstmntList = new ConcurrentHashMap<String, PreparedStatement>();


	private String schema = null;
	private String prefix = null;
	private String loadUUID = null;

	private boolean trimFields = false;
	private boolean truncate = false;
	private boolean drop = false;
	private boolean replace = false;

	private boolean skipHeader = false;
	private String fileType = "ascii";
	private String recEnd = "newline";
	private boolean cleanQuotes = false;
	private boolean cleanBlankLines = false;

	private String overrideTableOnlyPrefix = null;

	public absParserEngine(int parseType) {
		this.parseType = parseType;
	}

	public void setConnection(DataConnection conn) {
		this.connection = conn;
	}

	public void parse(String ddl) throws TableParseException {
		// The string is converted with the platform default charset before it goes to the stream
		// parser.
		this.parse(new ByteArrayInputStream(ddl.getBytes()));
	}

	public void clearTables() {
		this.tables.clear();
	}
	public abstract void parse(InputStream in) throws TableParseException;

	/**
	 * Returns the parsed table definitions.
	 *
	 * @return ordered map of table name → absTable
	 */
	public LinkedHashMap<String, absTable> getTables() {
		return tables;
	}
	
	/**
	 * Sets the UUID used for this load operation.
	 */
	public void setLoadUUID(String u) {
		loadUUID = u;
	}

	public String getLoadUUID() {
		return loadUUID;
	}

	protected void assertRow(absTable tbl, absRow values, long row) throws SQLException {
		
		// Truncation happens on the first row of each table name only, so rows batched later in
		// the same load are kept.
		if(truncate && (!truncatedList.contains(tbl.getTableName()))) {
			truncateTable(tbl);
			truncatedList.add(tbl.getTableName());
		}
		if(replace && (!replacededList.contains(tbl.getTableName()))) {
			// Deletes the rows that carry the RI_LOAD_NUM value of the first row seen for this
			// table, so a repeated load replaces its earlier rows.
			removeUUIDRows(tbl, (String)values.get("RI_LOAD_NUM"));
			replacededList.add(tbl.getTableName());
		}
		// Statements are cached by their SQL text. A table whose column set changes yields new
		// SQL, which means another validateTable pass and a fresh statement. A table whose SQL is
		// already cached is not validated again.
		String psqlQuery = tbl.preparedInsert(1,schema,prefix);
		PreparedStatement pp = pstmntList.get(psqlQuery);
		if (pp == null) {
			validateTable(tbl);
			pp = connection.prepareStatement(psqlQuery);
			pstmntList.put(psqlQuery, pp);
		}
		pstmnt = pp;
		addRow(tbl, values, row);
		
	}
	
	protected void closeTables() throws SQLException {
		// ConcurrentHashMap allows removal while its key set is iterated. If executeBatch throws,
		// the remaining statements stay in the map and the commit below is not reached.
		for (String key : pstmntList.keySet()) {
			PreparedStatement pp = pstmntList.get(key);
			ServerLogger.trace(this, key);
			pp.executeBatch();
			pp.close();
			pstmntList.remove(key);
			pp = null;
		}
		connection.commit();
	}

	private void removeUUIDRows(absTable tbl, String uuid) {
		String sql = tbl.getDelete(1,schema,prefix);
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement(sql);
			ps.setString(1, uuid);
			ps.execute();
		} catch (SQLException sqlx) {
			;
		} finally {
			try {if (ps != null) ps.close();} catch (SQLException sqlx) {}
		}
	}

	private void truncateTable(absTable tbl) {
		Statement st = null;
		try {
			st = connection.createStatement();
			st.execute(tbl.getTruncate(1,schema,prefix));
			
		} catch (SQLException sqlx) {
			;
		} finally {
			try {st.close();} catch (SQLException sqlx) {}
		}
	}

	
	public void setStartRecordId(long st) {
		this.startRecordId = st;
	}

	private void addRow(absTable tbl, absRow values, long row) throws SQLException {
		LinkedHashMap<String,absColumn> vals = tbl.getColumns();		
		int pos = 1;
		for (absColumn tcol : vals.values()) {
			// PC_ columns take the row number, not a row value. For example, columns PC_NUM, NAME
			// (type 0) and AGE (type 1) with row 7 and AGE = Long 30 bind setLong(1,7),
			// setString(2,NAME) and setLong(3,30). Positions follow getColumns order.
			if (tcol.getName().startsWith("PC_")) {
				pstmnt.setLong(pos++ , row);
				continue;
			}
			Object obj = values.get(tcol.getName());
			if (obj == null) obj = tcol.getDefaultValue();
			// Types 0 and 4 cast the value to String, so a non-String value there throws
			// ClassCastException. Types 1 and 2 accept String, Long or Integer.
			if (tcol.getDataType() == 0) {
				pstmnt.setString(pos++, (String)obj);
			} else if (tcol.getDataType() == 1) {
				// A null value with no column default is sent as an empty string, not as SQL NULL.
				if (obj == null) {
					pstmnt.setString(pos++, "");
				} else if (obj instanceof String) {
					pstmnt.setString(pos++, (String)obj);
				} else if (obj instanceof Long) {
					pstmnt.setLong(pos++, (Long)obj);
				} else {
					pstmnt.setInt(pos++, (Integer)obj);
				}
			} else if (tcol.getDataType() == 2) {
				if (obj == null) {
					pstmnt.setString(pos++, "");
				} else if (obj instanceof String) {
					pstmnt.setString(pos++, (String)obj);
				} else if (obj instanceof Long) {
					pstmnt.setLong(pos++, (Long)obj);
				} else {
					pstmnt.setInt(pos++, (Integer)obj);
				}
			} else if (tcol.getDataType() == 4) {
				pstmnt.setString(pos++, (String)obj);
			}
		}
		pstmnt.addBatch();
	}

	private boolean validateTable(absTable tbl) {
		// Switching to a differently named table resets numCols to 0, which forces the CREATE path
		// below. The very first call records a copy of the table as lastTable.
		if ((lastTable != null) && (!tbl.getTableName().equalsIgnoreCase(lastTable.getTableName()))) {
			numCols = 0;
		} else if (lastTable == null) {
			lastTable = tbl.duplicate();
		}
		boolean result = false;
		// CREATE (after an optional DROP) is tried only when the column count has grown. If CREATE
		// fails, for example because the table already exists, the catch adds by ALTER each column
		// absent from lastTable. Either way, finally records the new count and copy.
		if (tbl.getColumns().size() > numCols) {
			Statement st = null;
			try {
				st = connection.createStatement();
				if (drop) {
					try {
						st.execute(tbl.dropStatement(connection.numerictype,this.schema,this.prefix));
					} catch (SQLException sqlx) {
						//ignore for table doesn't exist
						;
					}
				}
				st.execute(tbl.createStatement(connection.numerictype,this.schema,this.prefix));
				numCols = tbl.getColumns().size();
			} catch (SQLException sqlx) {
				for (String key : tbl.getColumns().keySet()) {
					if (lastTable != null) {
						if (lastTable.getColumn(key) == null) {
							// Full name is the optional schema and dot, then the upper-cased
							// prefix, then the table name. For example, schema APP, prefix ld_ and
							// table ORDERS give APP.LD_ORDERS.
							String fullTableName = (StringUtil.isValid(this.schema) ? this.schema+"." : "")+(StringUtil.isValid(this.prefix) ? this.prefix.toUpperCase(Locale.ROOT): "")+tbl.getTableName();
							String  alterSql = (tbl.getColumns().get(key)).getAlter(fullTableName,connection.numerictype);
							try {
								st.execute(alterSql);
								result = true;
							} catch (SQLException x) {
								System.err.println("Failed to add column to table");
								System.out.println(alterSql);
								System.err.println(x.getMessage());
							}
						}
					}
				}
			} finally {
				try {st.close();} catch (Exception x) {}
				numCols = tbl.getColumns().size();
				lastTable = tbl.duplicate();
			}
		} //endif column count has increased

		//Validate that all the columns exist
		Statement st = null;
		ResultSet rs = null;
		try {
			st = connection.createStatement();
			// The physical column list is read once per absTable and cached on it. Columns added
			// below are appended to the cache, so later calls do not query the catalogue again.
			if (tbl.physicalValidationCols == null) {
				String v = tbl.getDBColQuery(null,connection.numerictype,this.schema,this.prefix);
				rs = st.executeQuery(v);
				tbl.physicalValidationCols = new ArrayList<String>();
				while (rs.next()) {
					String cName = rs.getString(1);
					rs.getString(2);
					tbl.physicalValidationCols.add(cName);
				}
				connection.easyClose(rs);
			}
			String last = null;
			for (Object obj : tbl.getColumns().keySet()) {
				String colName = (String)obj;
				boolean found = false;
				for (Object obj2: tbl.physicalValidationCols) {
					last = colName;
					String pcol = (String)obj2;
					if (last.equalsIgnoreCase(pcol)) {
						found = true;
						break;
					}
				}
				// A defined column with no case-insensitive match among the physical columns is
				// added as a generic JsonColumn built with 0 and 2000.
				if (!found) {
					tbl.physicalValidationCols.add(colName);
					String fullTableName = (StringUtil.isValid(this.schema) ? this.schema+"." : "")+(StringUtil.isValid(this.prefix) ? this.prefix.toUpperCase(Locale.ROOT): "")+tbl.getTableName();
					JsonColumn col = new JsonColumn(colName,false,0,2000,"");
					String  alterSql = col.getAlter(fullTableName,connection.numerictype);
					try {
						st.execute(alterSql);
						result = true;
						tbl.addColumn(col);
					} catch (SQLException x) {
						// Errors whose message starts with ORA-01430 are not reported. All other
						// ALTER failures are logged, and the loop continues.
						if (x.getMessage().startsWith("ORA-01430")) {
							;
						} else {
							System.err.println("Failed to add column ["+colName+"] to table {"+x.getMessage()+"}");
							ServerConsoleHandler.error(this, x.getMessage());
							ServerConsoleHandler.error(this, x);
						}
					}
				}
				last = null;
			}
		} catch (SQLException x) {
			ServerConsoleHandler.error(this, x.getMessage());
			ServerConsoleHandler.error(this, x);
		} finally {
			connection.easyClose(rs);
			connection.easyClose(st);
		}
		// True only if some ALTER succeeded. assertRow does not use this value.
		return result;
	}


	public String toJson() {
		// Joins each table's own JSON in insertion order with ", ", for example {"tables":[{...},
		// {...}]}. An empty map gives {"tables":[]}.
		String json = "{\"tables\":[";
		boolean first = true;
		LinkedHashMap<String,absTable> tables = this.getTables();
		for (Object o : tables.keySet()) {
			String table = (String)o;
			json += (first?"":", ")+tables.get(table).toJson();
			first = false;
		}
		json += "]}";
		return json;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setTrimFields(boolean trimFields) {
		this.trimFields = trimFields;
	}

	public void setTruncate(boolean truncate) {
		this.truncate = truncate;
	}

	public void setReplace(boolean replace) {
		this.replace = replace;
	}

	public void setDrop(boolean drop) {
		this.drop = drop;
	}

	public boolean getCleanBlankLines() {
		return cleanBlankLines;
	}

	public void setCleanBlankLines(boolean cleanBlankLines) {
		this.cleanBlankLines = cleanBlankLines;
	}

	public boolean getCleanQuotes() {
		return cleanQuotes;
	}

	public void setCleanQuotes(boolean cleanQuotes) {
		this.cleanQuotes = cleanQuotes;
	}

	public String getRecEnd() {
		return recEnd;
	}

	public void setRecEnd(String recEnd) {
		this.recEnd = recEnd;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public boolean getSkipHeader() {
		return skipHeader;
	}

	public void setSkipHeader(boolean skipHeader) {
		this.skipHeader = skipHeader;
	}
}
