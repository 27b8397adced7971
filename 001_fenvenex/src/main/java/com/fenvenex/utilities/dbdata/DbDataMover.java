package com.fenvenex.utilities.dbdata;

import static com.fenvenex.utilities.string.StringUtil.isValid;

import com.fenvenex.exception.DbFileUtilException;
import com.fenvenex.server.main.ServerConsoleHandler;
import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.utilities.DataConnection;
import com.fenvenex.utilities.FileUtils;
import com.fenvenex.utilities.parser.table.absDatabase;
import com.fenvenex.utilities.string.Base64Util;
import com.fenvenex.utilities.string.StringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Move the data of a query result into a zipped file and load such a file into a table.
 * It works using an object independent format (only Data itself is linked)
 */
public class DbDataMover
{
	private int    commitCount  = 10000;
	private static final int FETCH_SIZE = 1000; /* fetch this many rows from DB at a time */

	/* Version 2 extract: fields are escaped (backslash, BEL, and newlines) so
	 * the record framing cannot be confused by bytes that legitimately appear in
	 * data; the load side reads both version 2 (FORMAT2 marker) and legacy
	 * version 1 (no marker) extracts */
	public static final String FORMAT_ESCAPED = "FORMAT2";

	/* field separator within a record (BEL) */
	private static final char SEPERATOR_CHAR = '\u0007';

	/* connection type whose auto commit is switched off during an extract */
	private static final int NUMERIC_CONNECTION_TYPE_AS400_DB2 = 9;

	/* column added to every loaded row, holding the load id */
	private static final String STFW_LOADUUID_COLUMNNAME = "STFW_LOAD_UUID";
	private static final int FENVENEX_LOADUUID_COLUMN_SZ = 100;

	/* column handles */
	private static final int HANDLE_NUM  = 1;
	private static final int HANDLE_SKIP = 2;
	private static final int HANDLE_DATE = 3;
	private static final int HANDLE_TXT  = 4;

	/* statistics about the last extractQueryToFile call */
	public int lastRowCount    = 0;
	public int lastColumnCount = 0;

	private class ColStruct
	{
		/* column name as given by the query result, used to detect duplicate names */
		public String name;

		/* column name in the table */
		public String tableColName;

		/* column definition for the CREATE statement */
		public String type;

		/* skip, handle as number, date, or char (see below) */
		public int handle;
	}


	public File extractQueryToFile(DataConnection extractConn, String query, 
			String fileSerialNumber, File tempDir) 
		throws DbFileUtilException
	{
		File out = null;
		Statement stmt = null;
		ResultSet res = null;
		StringBuilder rec     = null;
		final char seperator = SEPERATOR_CHAR;
		int rowCount         = 0;

		boolean autoCommitOn = false;
		
		try {
			/* if we are a type 9 connection, turn off auto commit for the extract;
			 * it is rolled back and restored when done
			 */
			if(extractConn.numerictype == NUMERIC_CONNECTION_TYPE_AS400_DB2)
			{
				if(extractConn.getAutoCommit())
				{
					extractConn.setAutoCommit(false);
					autoCommitOn = true;
				}
			}
			/* 
			 * Some drivers throw exceptions on setFetchSize even though they implement
			 * the interface, so failures there are ignored
			 */
			stmt = extractConn.createStatement();
			try {
				stmt.setFetchSize(FETCH_SIZE);
			} catch (SQLException e) { /* ignore, some drivers dont support */ }
			res  = stmt.executeQuery(query);
			ResultSetMetaData meta = res.getMetaData();
			
			/* Scale the fetch size to the row width */
			try {
				res.setFetchSize(fetchSizeFor(meta.getColumnCount()));
			} catch (SQLException e) { /* ignore, some drivers dont support */ }
			
			File fullPath = (tempDir == null)
				?FileUtils.createTempFile(fileSerialNumber)
				:FileUtils.createTempFile(fileSerialNumber, tempDir);
				
			out = new File(fullPath.getAbsolutePath() + ".zip");

			ArrayList<ColStruct> colStructs = new ArrayList<ColStruct>();
			ColStruct colStruct;

			/* Add in FENVENEX standard column for all loaded rows */
			colStruct              = new ColStruct();
			colStruct.name         = STFW_LOADUUID_COLUMNNAME;
			colStruct.tableColName = STFW_LOADUUID_COLUMNNAME;
			colStruct.type         = STFW_LOADUUID_COLUMNNAME + " <<VARCHAR>>(" + FENVENEX_LOADUUID_COLUMN_SZ + ")"; 
			colStruct.handle       = HANDLE_TXT;
			colStructs.add(colStruct);
			

			int colType;
			int colDataLen;
			for(int i = 1; i <= meta.getColumnCount(); i++)
			{
				/* Column names are used as they come, without quoting */

				String colName = meta.getColumnName(i);
				colType        = meta.getColumnType(i);
				colDataLen     = meta.getColumnDisplaySize(i);

				colStruct = new ColStruct();

				/* Determine the column name we will use in the db -- in some cases it may
				 * conflict as we dont qualify the incoming column names, so append _ and the
				 * count of earlier columns with the same name.
				 */
				int colCount = 0;
				for(ColStruct cs : colStructs)
				{
					if(cs.name.equals(colName))
						colCount++;
				}
				if(colCount > 0)
					colStruct.tableColName = colName + "_" + Integer.toString(colCount);
				else
					colStruct.tableColName = colName;

				switch(colType)
				{
					case Types.BIGINT: /* Numeric types */
					case Types.TINYINT:
					case Types.INTEGER:
					case Types.SMALLINT:
					case Types.DECIMAL:
					case Types.NUMERIC:
					case Types.DOUBLE:
					case Types.FLOAT:
					case Types.REAL:
						colStruct.name     = colName;
						colStruct.type     = colStruct.tableColName + " <<NUMBER>>";
						colStruct.handle   = HANDLE_NUM;
						colStructs.add(colStruct);
						break;
					case Types.DATE:
					case Types.TIMESTAMP:
					case Types.TIMESTAMP_WITH_TIMEZONE:
						colStruct.name     = colName;
						colStruct.type     = colStruct.tableColName + " <<DATE>>";
						colStruct.handle   = HANDLE_DATE;
						colStructs.add(colStruct);
						break;
					case Types.ARRAY:
					case Types.BINARY:
					case Types.BIT:
					case Types.BLOB:
					case Types.JAVA_OBJECT:
					case Types.DISTINCT:
					case Types.DATALINK:
					case Types.NULL:
					case Types.REF_CURSOR:
					case Types.STRUCT:
						colStruct.name     = "__XXSKIPXX__";
						colStruct.type     = "__XXSKIPXX__";
						colStruct.handle   = HANDLE_SKIP;
						colStructs.add(colStruct);
						break;
					case Types.CLOB: /* big text type, handled as text */
					case Types.NCLOB:
						colStruct.name     = colName;
						colStruct.type     = colStruct.tableColName + " <<CLOB>>";
						colStruct.handle   = HANDLE_TXT;
						colStructs.add(colStruct);
						break;
						/* All others processed as get String decide how to load on other side based on string contents */
					case Types.CHAR:
					case Types.VARCHAR:
					case Types.LONGVARCHAR:
					case Types.LONGNVARCHAR:
					case Types.NCHAR:
					case Types.NVARCHAR:
					case Types.ROWID: 
					case Types.SQLXML:
					default:
						colStruct.name     = colName;
						/* a size past the widest VARCHAR any target takes (PostgreSQL's 10485760), such as
						 * the 2147483647 reported for TEXT, loads as unbounded text */
						colStruct.type     = colStruct.tableColName + (colDataLen > 10485760 ? " <<CLOB>>" : " <<VARCHAR>>(" + colDataLen + ")");
						colStruct.handle   = HANDLE_TXT;
						colStructs.add(colStruct);
						break;
				}
			}

			/* Create Table Statement First */
			String create        = "CREATE TABLE <<TABLE_NAME>> (";
			String insert        = "INSERT INTO <<TABLE_NAME>> (";
			String insertPart2   = "";

			boolean first = true;
			for(ColStruct c : colStructs)
			{
				if(c.handle != HANDLE_SKIP)
				{
					create		 += (first ? " " : ", ") + c.type;
					insert       += (first ? " " : ", ") + c.tableColName;
					insertPart2  += (first ? " " : ", ") + "?";
					first         = false;
				}
			}

			create      += ")";
			insert      += ") VALUES (";
			insert      += insertPart2 + ")";

			FileUtils.delete(out);

			/* Use buffered zip output for speed */
			try (ZipOutputStream outputStreamForZipFile = new ZipOutputStream(
					new BufferedOutputStream(new FileOutputStream(out), 64 * 1024));
				Writer writer = new BufferedWriter(new OutputStreamWriter(outputStreamForZipFile, StandardCharsets.UTF_8), 64 * 1024)){

			outputStreamForZipFile.putNextEntry(new ZipEntry(fullPath.getName()));

			/* header: format marker, then the CREATE and INSERT statements in Base64 */
			writer.write(FORMAT_ESCAPED + "\n");
			writer.write("CREATE" + Base64Util.encode64(create) + "\n");
			writer.write("INSERT" + Base64Util.encode64(insert) + "\n");

			/* write the handle of each loaded column, separated by BEL, in the order
			 * the columns appear in the creates and inserts
			 */
			StringBuilder outHandle = new StringBuilder();
			for(ColStruct c : colStructs)
			{
				if(c.handle != HANDLE_SKIP)
					outHandle.append(Integer.toString(c.handle) + "\u0007");
			}
			writer.write("HANDLE" + outHandle.toString() + "\n");
			
			/* Reuse a single record buffer across rows to avoid per-row allocation/GC */
			rec = new StringBuilder(1024);

			/* Write out formatted data to file */
			while(res.next())
			{
				int i = 1;
				rec.setLength(0);
				
				rec.append("DATA");

				first = true;
				for(ColStruct f : colStructs)
				{
					if(first)
					{
						first = false;
						continue;
					}

					/* append in proper format based on our handles, put cell seperator always */
					switch(f.handle)
					{
						case HANDLE_NUM: /* numbers are written in their string form */
						case HANDLE_TXT:
							appendEscaped(rec, field(res, i));
							rec.append(seperator);
							break;
						case HANDLE_DATE:
							java.sql.Timestamp d = res.getTimestamp(i);
							if(d != null)
								rec.append(d.getTime());
							/* milliseconds since the epoch, empty for null */
							rec.append(seperator);
							break;
					}
					i++;
				}
				rec.append('\n');
				writer.append(rec);
				
				rowCount++;
				if(rowCount % commitCount == 0)
					ServerLogger.info(this, "DataMover Commit Point: " + rowCount + " extracted from table");
			}
		    }

			lastRowCount    = rowCount;
			lastColumnCount = meta.getColumnCount();
		}
		catch(Exception e)
		{
			ServerConsoleHandler.error(this, e.getMessage());
			ServerConsoleHandler.error(this, e);
			/* Delete the partial file */
			FileUtils.delete(out);
			throw new DbFileUtilException(e.getMessage(), e);
		}
		finally
		{
			extractConn.easyClose(res);
			extractConn.easyClose(stmt);

			if(autoCommitOn)
			{
				try {
					extractConn.rollback();
					extractConn.setAutoCommit(true);
				} catch (SQLException e) {
					ServerConsoleHandler.error(this, e.getMessage());
				}
			}
		}

		return out;
	}

	/** Read a column value, normalizing a SQL NULL to the empty string so the
	 * per-type handling needs no null checks */
	private static String field(ResultSet res, int i) throws SQLException
	{
		String value = res.getString(i);
		return (value == null)?"":value;
	}

	/** Pick a fetch size scaled to the column count so very wide rows do not buffer a
	 * huge number of rows at once, while narrow rows get a large batch */
	static int fetchSizeFor(int columnCount)
	{
		return Math.max(250, Math.min(2000, 100000 / Math.max(1, columnCount)));
	}

	/** Escape a field value so the record framing cannot be confused by bytes which
	 * legitimately appear in data: backslash, bell (the field delimiter) and the line
	 * terminators are escaped. Data with none of the special characters is appended
	 * in one piece */
	static void appendEscaped(StringBuilder out, String value)
	{
		int len = value.length();
		/* fast scan: locate the first character that needs escaping */
		int i = 0;
		for(; i < len; i++)
		{
			char ch = value.charAt(i);
			if(ch == '\\' || ch == SEPERATOR_CHAR || ch == '\n' || ch == '\r')
				break;
		}
		out.append(value, 0, i);
		for(; i < len; i++)
		{
			char ch = value.charAt(i);
			switch(ch)
			{
				case '\\':          out.append("\\\\"); break;
				case SEPERATOR_CHAR: out.append("\\a");  break;
				case '\n':          out.append("\\n");  break;
				case '\r':          out.append("\\r");  break;
				default:            out.append(ch);     break;
			}
		}
	}

	/** Reverse of the escaping done by the extract for version 2 files.
	 * fast path: a field with no backslash needs no unescaping */
	static String unescape(String value)
	{
		int backslash = value.indexOf('\\');
		if(backslash < 0)
			return value;

		StringBuilder out = new StringBuilder(value.length());
		out.append(value, 0, backslash);
		for(int i = backslash; i < value.length(); i++)
		{
			char ch = value.charAt(i);
			if(ch != '\\' || i + 1 >= value.length())
			{
				out.append(ch);
				continue;
			}
			char n = value.charAt(i + 1);
			switch(n)
			{
				case 'a':  out.append(SEPERATOR_CHAR); i++; break;
				case 'n':  out.append('\n');            i++; break;
				case 'r':  out.append('\r');            i++; break;
				case '\\': out.append('\\');            i++; break;
				default:   out.append(ch);                   break;
			}
		}
		return out.toString();
	}

	/** Determine if a database column value is should be converted to NULL for the JDBC setNull method. 
	 * @param value A string form of the data
	 * @param skipString True if string "null" is to be interpreted and handled as a null
	 * @return True if we should use setNull on JDBC not setString
	 */
	private static boolean isNull(String value, boolean skipString)
	{
		/* Null or empty is always a null */
		if(value == null || value.isEmpty())
			return true;
		/* Sometimes its nulls in a String readable as null */
		if(skipString)
		{
			if("null".equals(value.trim()))
				return true;
		}
		return false;
	}

	public LinkedHashMap<String, Integer> loadFileToTable(
			ServerObjectSpace headObjectSpace,
			DataConnection conn, 
			String the_u,
			String toTableName, 
			File inFile, 
			boolean doTruncate,
			boolean doDrop,
			String schema)
		throws DbFileUtilException
	{
		
		LinkedHashMap<String, Integer> results = new LinkedHashMap<String, Integer>();
		
		ArrayList<File> files = null;

		BufferedReader read = null;
		PreparedStatement insert = null;
		Statement stmt = null;
		ArrayList<ColStruct> colStructs;
		
		try {
			/* unzip the input file */
			files = FileUtils.unZipFile(inFile);
			
			for(File f : files)
			{
				/* The header lines are read from the file: FORMAT (optional, marks escaped data),
				 * CREATE (DDL), INSERT, and HANDLE */
				read = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8));
				String line;
				String stmtCreate = null;
				String stmtInsert = null;
				String stmtHandle = null;
				boolean escaped = false;
				int fields = 0;
	
				colStructs = new ArrayList<ColStruct>();
	
				while((line = read.readLine()) != null)
				{
					if(line.equals(FORMAT_ESCAPED))
					{
						escaped = true;
					}
					else if(line.startsWith("CREATE"))
					{
						fields++;
						stmtCreate = Base64Util.decode64(line.substring("CREATE".length()));
					}
					else if(line.startsWith("INSERT"))
					{
						fields++;
						stmtInsert = Base64Util.decode64(line.substring("INSERT".length()));
					}
					else if(line.startsWith("HANDLE"))
					{
						fields++;
						stmtHandle = line.substring("HANDLE".length());
					}
	
					/* The three objects created via the CREATE, INSERT, and HANDLE paramaters ar
					 * shown above, stop reading once they have been created (prevents issue of having
					 * data which is a parameter name (such as DATA) before the data segment would
					 * be seen!
					 */
					if(fields == 3)
						break;
				}
	
				/* Normalize the statements for the target database */
				absDatabase sql_control = absDatabase.getDatabaseControl(headObjectSpace, conn);
				if(sql_control == null){
					throw(new DbFileUtilException("Loading into a table is not supported for "
							+ conn.type + " connections. It works with Oracle, SQL Server, PostgreSQL, MySQL/MariaDB and Db2 for IBM i; Other (JDBC) connections can be queried but not loaded."));
				}
				stmtCreate = sql_control.normalizeSQLStatement(stmtCreate).replace("<<TABLE_NAME>>", ((isValid(schema))?(schema):("")) + toTableName);
				stmtInsert = sql_control.normalizeSQLStatement(stmtInsert).replace("<<TABLE_NAME>>", ((isValid(schema))?(schema):("")) + toTableName);
	
				/* Try to drop table */
				stmt     = conn.createStatement();
				ColStruct colStruct;
				if(doDrop)
				{
					try {
						stmt.execute("DROP TABLE " + ((isValid(schema))?(schema):("")) + toTableName);
					} catch (SQLException e) {
						/* ignore because its likely it failed because of "does not exist" */
						ServerLogger.info(this, e.getMessage());
						ServerLogger.info(this, e);
					}
				}
				/* Try to create table */
				try {
					stmt.execute(stmtCreate);
				} catch (SQLException e) {
					/* ignore because its likely it failed because of "already exist" */
					ServerLogger.info(this, e.getMessage());
					ServerLogger.info(this, e);
				}
	
				if(doTruncate)
				{
					try {
						stmt.execute("TRUNCATE TABLE " + ((isValid(schema))?(schema):("")) + toTableName);
					} catch (SQLException e) {
						/* ignore because its likely it failed because of "table does not exist" */
						ServerLogger.info(this, e.getMessage());
						ServerLogger.info(this, e);
					}
				}
	
				conn.easyClose(stmt);
			
				String temp;
	
				/* build the column handlers from the HANDLE line */
				for(String next : StringUtil.split(stmtHandle, SEPERATOR_CHAR))
				{
					if(isValid(next))
					{
						int next_type = Integer.parseInt(next);
						colStruct = new ColStruct();
						colStruct.handle = next_type;
						colStructs.add(colStruct);
					}
				}
	
				insert = conn.prepareStatement(stmtInsert);
				int recordCount = 0;
				
				while((line = read.readLine()) != null)
				{
					String dataline = line.substring("DATA".length());
					
					if(dataline.isEmpty())
						continue;

					/* split the record into its fields */
					ArrayList<String> insVals = StringUtil.split(dataline, SEPERATOR_CHAR);
					
					if(escaped)
					{
						for(int vi = 0; vi < insVals.size(); vi++)
							insVals.set(vi, unescape(insVals.get(vi)));
					}
					
					recordCount++;

					/* parameter 1 is the load id */
					int i = 1;
					insert.setString(i, the_u);
	
					boolean skip = true;
					for(ColStruct c : colStructs)
					{
						if(skip)
						{
							skip = false;
							i++;
							continue;
						}
						switch(c.handle)
						{
							case HANDLE_NUM:
								temp = insVals.get(i - 2);
								if(isNull(temp, true))
									insert.setNull(i, Types.NUMERIC);
								else
									insert.setString(i, temp);
								break;
							case HANDLE_TXT:
								temp = insVals.get(i - 2);
								if(isNull(temp, false))
									insert.setNull(i, Types.VARCHAR);
								else
									insert.setString(i, temp);
								break;
							case HANDLE_DATE:
								temp = insVals.get(i - 2);
								if(isNull(temp, true))
									insert.setNull(i, Types.DATE);
								else
									insert.setTimestamp(i, new java.sql.Timestamp(Long.parseLong(temp.trim())));
								break;
						}
						i++;
					}
					insert.addBatch();
					if(recordCount % commitCount == 0){
						insert.executeBatch();
						ServerLogger.info(this, "DataMover Commit Point: " + recordCount + " loaded to table: " + ((isValid(schema))?(schema):("")) + toTableName);
					}
				}
				insert.executeBatch();
				results.put(((isValid(schema))?(schema):("")) + toTableName, recordCount);
			}
		}
		catch(Exception e)
		{
			ServerConsoleHandler.error(this, e.getMessage(), e);
			throw(new DbFileUtilException(e.getMessage(), e));
		}
		finally
		{
			try {
				if(read != null)
					read.close();
			}
			catch (IOException e) { }
			conn.easyClose(stmt);
			conn.easyClose(insert);
			conn.easyCommit();

			/* remove the unzipped files */
			if(files != null)
			{
				for(File file : files)
					FileUtils.delete(file);
			}
		}
		
		return results;
	}

}
