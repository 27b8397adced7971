/*
 * Wraps a JDBC Connection so the rest of the server can use it as an ordinary Connection while
 * also carrying a pool-style name, usage flags and a normalised database type. The constructor
 * reads the driver's product name once and turns it into a short type string and a numerictype
 * code. Most Connection methods pass straight to m_conn, but commit, rollback, close and isClosed
 * add checks based on that type or on m_conn being null. Two static helpers build database-neutral
 * SQL: one turns free text into a table identifier, the other swaps <<...>> type placeholders for
 * per-database column types. Opening and closing are logged through the inherited ServerLogger
 * debug and trace calls.
 */
package com.fenvenex.utilities;

import com.fenvenex.server.main.ServerLogger;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class DataConnection extends ServerLogger implements Connection {
	public Connection m_conn;
	public String name;
	public boolean inUse = false;
	public String type = null;
	/**
	 * Code set by the constructor: oracle 1, sqlsrvr 3, mysql 4, db2 5, hsql 7, postgresql 9, db2i
	 * 10; stays -1 when the product is unrecognised or metadata fails.
	 */
	public int numerictype = -1;
	public boolean isSystemConn = false;
	/**
	 * Read in the constructor and in close(); when true, both log the full calling stack instead
	 * of a single line.
	 */
	public boolean debugFlag = false;
	
	/**
	 * Replaces each whitespace run and each '-' with '_', and removes '(', ')', the pair "[]" and
	 * any ']'. Example: "My Table (v2)[]" becomes "My_Table_(v2)[]", then "My_Table_v2[]", then
	 * "My_Table_v2". A lone '[' with no ']' after it is kept.
	 */
	static public String safeTableName(String name) {
		return name.replaceAll("\\s+", "_").replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("\\[\\]", "").replaceAll("\\]", "").replaceAll("-", "_");
	}
	/**
	 * Expands the <<character>>, <<timestamp>>, <<number>>, <<clob>>, <<date>>, <<decimal>> and
	 * <<blob>> placeholders in str for the database named by db, matched case-insensitively. For
	 * example, "id <<number>>, v <<decimal>>" becomes "id INTEGER, v DOUBLE" for hsql and "id
	 * NUMBER, v VARCHAR(200)" for oracle. Any other db value, including null, gets the same
	 * mapping as oracle. A null str throws NullPointerException.
	 */
	static public String replaceType(String db, String str) {
		String rval = str;
		if ("hsql".equalsIgnoreCase(db)) {
			rval = str.replaceAll("<<character>>", "VARCHAR")
			  		  .replaceAll("<<timestamp>>", "VARCHAR(200)")
			  		  .replaceAll("<<number>>", "INTEGER")
			  		  .replaceAll("<<clob>>", "VARCHAR2(8000)")
			  		  .replaceAll("<<date>>", "DATETIME")
			  		  .replaceAll("<<decimal>>", "DOUBLE")
			  		  .replaceAll("<<blob>>", "BLOB");
		} else if ("oracle".equalsIgnoreCase(db)) {
			rval = str.replaceAll("<<character>>", "VARCHAR2")
	  		  .replaceAll("<<timestamp>>", "VARCHAR2(200)")
	  		  .replaceAll("<<number>>", "NUMBER")
	  		  .replaceAll("<<clob>>", "CLOB")
	  		  .replaceAll("<<date>>", "DATE")
	  		  .replaceAll("<<decimal>>", "VARCHAR(200)")
	  		  .replaceAll("<<blob>>", "BLOB");
		} else {
			rval = str.replaceAll("<<character>>", "VARCHAR2")
					  .replaceAll("<<timestamp>>", "VARCHAR2(200)")
					  .replaceAll("<<number>>", "NUMBER")
					  .replaceAll("<<clob>>", "CLOB")
			  		  .replaceAll("<<date>>", "DATE")
			  		  .replaceAll("<<decimal>>", "VARCHAR(200)")
			  		  .replaceAll("<<blob>>", "BLOB");
		}
		return rval;
	}
	
	/**
	 * Only SQLException is caught, so a null conn makes this constructor throw
	 * NullPointerException.
	 */
	public DataConnection(Connection conn, String name) {
		this.m_conn = conn;
		this.name = name;
		try {
			// type starts as the driver's product name and is rewritten below only for engines
			// that have several spellings. Oracle, PostgreSQL and DB2 keep the driver's own
			// spelling, and an unrecognised product keeps its full name with numerictype -1.
			this.type = conn.getMetaData().getDatabaseProductName();
			// Make some consistent names for DB engines
			if (type.equalsIgnoreCase("oracle")) {
				numerictype = 1;
			} else if (type.equalsIgnoreCase("postgresql")) {
				numerictype = 9;
			} else if (type.equalsIgnoreCase("mysql") || "MariaDB".equalsIgnoreCase(type)) {
				// MySQL and MariaDB share one type and one code, so later checks on "mysql" cover
				// both.
				numerictype = 4;
				type = "mysql";
			} else if (type.toUpperCase().contains("AS/400") || type.toUpperCase().contains("IBM I")) {
				numerictype = 10;
				type="db2i";
			} else if (type.toUpperCase().startsWith("HSQL")) {
				numerictype = 7;
				type = "hsql";
			} else if (type.equalsIgnoreCase("sqlsrvr") || "Microsoft SQL Server".equalsIgnoreCase(type)) {
				numerictype = 3;
				type = "sqlsrvr";
			} else if (type.equalsIgnoreCase("db2")) {
				numerictype = 5;
			} 
		} catch (SQLException e) {
			// Metadata failure leaves numerictype at -1. Because "unknown" is neither postgresql
			// nor hsql, commit() and close() still act on m_conn.
			type = "unknown";
		}
		
		
		if (debugFlag) {
			StackTraceElement[] st = Thread.currentThread().getStackTrace();
			String ok = "\n";
			for (StackTraceElement e : st) {
				ok += ("        "+e.getClassName()+"."+e.getMethodName()+"("+e.getFileName()+":"+e.getLineNumber()+")\n");
			}
			this.debug(this, "Open Connection ("+name+") {"+ok+"        }");
			System.out.println("---> Open Connection ("+name+") {"+ok+"        }");
		} else
			this.debug(this, "Open Connection ("+name+")");
	}
	
	public void easyClose() {
		try {
			// A connection named "FenveNex:null" is never closed through easyClose(). Any failure
			// while closing, including a null name, is ignored.
			if (!this.name.equalsIgnoreCase("FenveNex:null"))
				this.close();
		} catch (Exception e) {}
	}
	/**
	 * The easyClose overloads swallow every exception, including a null argument, so callers
	 * never learn that a close failed.
	 */
	public void easyClose(Statement stmt) {
		try {
			stmt.close();
		} catch (Exception e) {}
	}
	public void easyClose(ResultSet res) {
		try {
			res.close();
		} catch (Exception e) {}
	}
	/**
	 * A PreparedStatement argument binds to this overload because it is the more specific type.
	 * Its behaviour is the same as the Statement version.
	 */
	public void easyClose(PreparedStatement stmt2) {
		try {
			stmt2.close();
		} catch (Exception e) {}
	}
	/**
	 * Commits on m_conn directly, so it skips the postgresql check in commit(). A connection in
	 * auto-commit has nothing to commit; a commit that fails is thrown as IllegalStateException.
	 */
	public void easyCommit() {
		try {
			if (!m_conn.getAutoCommit())
				m_conn.commit();
		} catch (SQLException e) {
			throw new IllegalStateException("Commit failed: " + e.getMessage(), e);
		}
	}

	/**
	 * After close() on a non-hsql connection, m_conn is null. These plain delegates then throw
	 * NullPointerException rather than a SQLException.
	 */
	@Override public Statement createStatement() throws SQLException { return m_conn.createStatement(); }
	@Override public PreparedStatement prepareStatement(String sql) throws SQLException { return m_conn.prepareStatement(sql); }
	@Override public CallableStatement prepareCall(String sql) throws SQLException { return m_conn.prepareCall(sql); }
	@Override public String nativeSQL(String sql) throws SQLException { return m_conn.nativeSQL(sql); }
	@Override public void setAutoCommit(boolean autoCommit) throws SQLException { m_conn.setAutoCommit(autoCommit); }
	@Override public boolean getAutoCommit() throws SQLException { return m_conn.getAutoCommit(); }
	/**
	 * When type matched postgresql at construction this is a no-op, so pending work on such a
	 * connection is only committed through easyCommit(). A null m_conn, as after close(), is
	 * skipped.
	 */
	@Override public void commit() throws SQLException { 
		if ((m_conn != null) && (!type.equalsIgnoreCase("postgresql")))
			m_conn.commit(); 
	}
	/**
	 * A null m_conn makes rollback a no-op instead of an error.
	 */
	@Override public void rollback() throws SQLException { 
		if (m_conn != null)
			m_conn.rollback(); 
	}
	/**
	 * Closes the wrapped connection only when the normalised type is not "hsql"; for an hsql
	 * connection m_conn stays set, isClosed() keeps reporting the driver's state, and
	 * only the trace line is written.
	 */
	@Override public void close() throws SQLException {
		if (!type.equalsIgnoreCase("hsql")) {
			if (m_conn != null)
				m_conn.close();
			// Clearing the field makes isClosed() report true and turns later close() calls into a
			// log line only.
			m_conn = null; 
		}
		
		// When debugFlag is set, each stack frame is added on its own indented line to the trace
		// message. Standard output gets only the short header.
		if (debugFlag) {
			StackTraceElement[] st = Thread.currentThread().getStackTrace();
			String ok = "\n";
			for (StackTraceElement e : st) {
				ok += ("        "+e.getClassName()+"."+e.getMethodName()+"("+e.getFileName()+":"+e.getLineNumber()+")\n");
			}
			this.trace(this, "Close Connection ("+name+") {"+ok+"        }");
			System.out.println("---< Close Connection ("+name+")");
		} else 
			this.trace(this, "Close Connection ("+name+")");
	}
	/**
	 * Reports closed when m_conn has been cleared by close(); otherwise the driver's state
	 * decides.
	 */
	@Override public boolean isClosed() throws SQLException { if (m_conn != null) { return m_conn.isClosed(); } else { return true; } }
	@Override public DatabaseMetaData getMetaData() throws SQLException { return m_conn.getMetaData(); }
	@Override public void setReadOnly(boolean readOnly) throws SQLException { m_conn.setReadOnly(readOnly); }
	@Override public boolean isReadOnly() throws SQLException { return m_conn.isReadOnly(); }
	@Override public void setCatalog(String catalog) throws SQLException { m_conn.setCatalog(catalog); }
	@Override public String getCatalog() throws SQLException { return m_conn.getCatalog(); }
	@Override public void setTransactionIsolation(int level) throws SQLException { m_conn.setTransactionIsolation(level); }
	@Override public int getTransactionIsolation() throws SQLException { return m_conn.getTransactionIsolation(); }
	@Override public SQLWarning getWarnings() throws SQLException { return m_conn.getWarnings(); }
	@Override public void clearWarnings() throws SQLException { m_conn.clearWarnings(); }
	@Override public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return m_conn.createStatement(resultSetType, resultSetConcurrency);
	}
	@Override public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return m_conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}
	@Override public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return m_conn.prepareCall(sql, resultSetType, resultSetConcurrency);
	}
	@Override public Map<String, Class<?>> getTypeMap() throws SQLException { return m_conn.getTypeMap(); }
	@Override public void setTypeMap(Map<String, Class<?>> map) throws SQLException { m_conn.setTypeMap(map); }
	@Override public void setHoldability(int holdability) throws SQLException { m_conn.setHoldability(holdability); }
	@Override public int getHoldability() throws SQLException { return m_conn.getHoldability(); }
	@Override public Savepoint setSavepoint() throws SQLException { return m_conn.setSavepoint(); }
	@Override public Savepoint setSavepoint(String name) throws SQLException { return m_conn.setSavepoint(name); }
	@Override public void rollback(Savepoint savepoint) throws SQLException { m_conn.rollback(savepoint); }
	@Override public void releaseSavepoint(Savepoint savepoint) throws SQLException { m_conn.releaseSavepoint(savepoint); }
	@Override public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return m_conn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}
	@Override public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return m_conn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}
	@Override public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return m_conn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}
	@Override public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return m_conn.prepareStatement(sql, autoGeneratedKeys);
	}
	@Override public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return m_conn.prepareStatement(sql, columnIndexes);
	}
	@Override public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return m_conn.prepareStatement(sql, columnNames);
	}
	@Override public Clob createClob() throws SQLException { return m_conn.createClob(); }
	@Override public Blob createBlob() throws SQLException { return m_conn.createBlob(); }
	@Override public NClob createNClob() throws SQLException { return m_conn.createNClob(); }
	@Override public SQLXML createSQLXML() throws SQLException { return m_conn.createSQLXML(); }
	@Override public boolean isValid(int timeout) throws SQLException { return m_conn.isValid(timeout); }
	@Override public void setClientInfo(String name, String value) throws SQLClientInfoException { m_conn.setClientInfo(name, value);}
	@Override public void setClientInfo(Properties properties) throws SQLClientInfoException { m_conn.setClientInfo(properties);}
	@Override public String getClientInfo(String name) throws SQLException { return m_conn.getClientInfo(name); }
	@Override public Properties getClientInfo() throws SQLException { return m_conn.getClientInfo(); }
	@Override public Array createArrayOf(String typeName, Object[] elements) throws SQLException { return m_conn.createArrayOf(typeName, elements); }
	@Override public Struct createStruct(String typeName, Object[] attributes) throws SQLException { return m_conn.createStruct(typeName, attributes); }
	@Override public void setSchema(String schema) throws SQLException { m_conn.setSchema(schema); }
	@Override public String getSchema() throws SQLException { return m_conn.getSchema(); }
	@Override public void abort(Executor executor) throws SQLException { m_conn.abort(executor); }
	@Override public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { m_conn.setNetworkTimeout(executor, milliseconds); }
	@Override public int getNetworkTimeout() throws SQLException { return m_conn.getNetworkTimeout(); }
	/**
	 * unwrap and isWrapperFor are answered by m_conn, so they describe the driver's connection
	 * classes, not this wrapper.
	 */
	@Override public <T> T unwrap(Class<T> iface) throws SQLException { return m_conn.unwrap(iface); }
	@Override public boolean isWrapperFor(Class<?> iface) throws SQLException { return m_conn.isWrapperFor(iface); }

}
