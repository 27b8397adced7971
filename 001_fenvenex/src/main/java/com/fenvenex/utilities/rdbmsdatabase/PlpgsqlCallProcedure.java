/*
 * Runs a stored procedure or function over JDBC, possibly several times, binding inputs from each
 * PlsqlParameter's value list and handing outputs back through setResponseValue. go builds the
 * call text and prepares it once. Before each execution it sets the session setting local.userid
 * to threadName. After each execution, collect moves the dbms_log lines stored under that thread
 * name into calllogs and then deletes them. The iteration order of the parameter map fixes the
 * 1-based placeholder index of each parameter, so callers must insert parameters in the order the
 * call expects.
 */
package com.fenvenex.utilities.rdbmsdatabase;

import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.utilities.FileUtils;
import com.fenvenex.utilities.string.StringUtil;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PlpgsqlCallProcedure
{

	private String m_procedure = null;
	private boolean m_isFunction = false;
	/**
	 * LinkedHashMap keeps insertion order, which go uses as the JDBC parameter index; for a
	 * function the first entry takes index 1, the return-value placeholder.
	 */
	public LinkedHashMap<String, PlsqlParameter> m_params = null;
	public static String PLSQL_STATUS_SUCCESS = "SUCCESS";
	public static String PLSQL_STATUS_WARN = "WARNING";
	public static String PLSQL_STATUS_ERROR = "ERROR";
	public String finalStatus = "";
	public String finalMessage = "";
	/**
	 * go adds one entry per execution, holding that run's dbms_log lines joined with newlines.
	 */
	public ArrayList<String> calllogs = new ArrayList<String>();
	public ArrayList<String> calloutputs = new ArrayList<String>();
	public ArrayList<File> callfiles = new ArrayList<File>();
	public String callFileName = null;
	public String threadName;

	public PlpgsqlCallProcedure(final String procedure, final boolean isFunction, final LinkedHashMap<String, PlsqlParameter> params, final String threadName)
	{
		super();
		this.m_procedure = procedure;
		this.m_isFunction = isFunction;
		this.m_params = params;
		this.threadName = threadName;
	}

	// Escapes single quotes so the value can be used inside an SQL string literal
	private static String escapeLiteral(final String value)
	{
		// String.valueOf turns a null value into the text null instead of throwing.
		return String.valueOf(value).replace("'", "''");
	}

	public void go(final Connection conn) throws SQLException
	{
		CallableStatement cs = null;
		Statement s = null;
		ResultSet rsOutput = null;

		String procedure = "";
		if (this.m_isFunction)
		{
			procedure = "{? = call ";
		}
		else
		{
			procedure = "call ";
		}
		procedure += this.m_procedure;
		procedure += "(";
		// For a function, one map entry is the return value and gets no argument placeholder.
		// Example: three entries give {? = call name(?,?)} for a function and call name(?,?,?) for
		// a procedure.
		int p = this.m_params.size();
		if (this.m_isFunction)
		{
			p--;
		}
		boolean first = true;
		for (int i = 1; i <= p; i++)
		{
			procedure += (first) ? "" : ",";
			procedure += "?";
			first = false;
		}
		procedure += ")";
		if (this.m_isFunction)
		{
			procedure += "}";
		}

		ServerLogger.info(this, "----> " + procedure);

		cs = conn.prepareCall(procedure);
		try
		{
		// The call runs as many times as the longest input value list; a single value is sent in
		// every run, and other shorter lists get an empty value for the later runs.
		int howmanytimes = 1;
		for (final String key : this.m_params.keySet())
		{
			final PlsqlParameter param = this.m_params.get(key);
			if (param.isInput())
			{
				// Only lists longer than one value raise the run count, so single-value, empty or
				// null lists leave it at 1.
				if (param.getValue() != null && param.getValue().size() > 1)
				{
					ServerLogger.info(this, "Parameter [" + param.getParamName() + "] has [" + param.getValue().size() + "] value(s)");
					if (howmanytimes < param.getValue().size())
					{
						howmanytimes = param.getValue().size();
					}
				}
			}
		}

		ServerLogger.info(this, "This procedure will be called " + howmanytimes + " times.");
		for (int i = 1; i <= howmanytimes; i++)
		{
			s = conn.createStatement();
			int j = 1;
			for (final String key : this.m_params.keySet())
			{
				final PlsqlParameter param = this.m_params.get(key);
				if (param.isInput())
				{
					final ArrayList<String> tmp_s = param.getValue();
					// Example: with lists of three, one and two values, run 3 sends the third
					// value, repeats the single value, and falls to the else branch for the
					// two-value list.
					if (tmp_s != null && (tmp_s.size() >= i || tmp_s.size() == 1))
					{
						ServerLogger.info(this, "Parameter " + j + " set to [" + tmp_s.get(Math.min(i, tmp_s.size()) - 1) + "]");
						this.set(cs, param, j, tmp_s.get(Math.min(i, tmp_s.size()) - 1));
					}
					else
					{
						ServerLogger.info(this, "Parameter " + j + " set to [null]");
						// set turns the empty value into -1 for integer and bigint and into an
						// empty string for other types.
						this.set(cs, param, j, "");
					}
				}
				// A parameter that is both input and output is bound and registered under the same
				// index.
				if (param.isOutput())
				{
					ServerLogger.info(this, "Parameter " + j + " registered for output");
					this.register(cs, param, j);
				}
				j++;
			}
			s.close();
			s = conn.createStatement();
			// Runs before every execution; the thread name is embedded in a quoted literal, hence
			// escapeLiteral.
			s.execute("SET local.userid = '" + escapeLiteral(this.threadName) + "';");
			s.close();

			ServerLogger.info(this, "Execute call");
			cs.execute();
			// Called after each run, so calllogs gains one entry per execution.
			this.collect(conn);
			// now we can now get the output
			j = 1;
			for (final String key : this.m_params.keySet())
			{
				final PlsqlParameter param = this.m_params.get(key);
				if (param.isOutput())
				{
					// Every output is stored as a string. Integer and bigint are read with
					// getObject so that a SQL NULL stays null rather than becoming 0.
					if ("character varying".equalsIgnoreCase(param.getParamType()))
					{
						final String v = cs.getString(j);
						param.setResponseValue(v);
						ServerLogger.info(this, "Output " + param.getParamName() + " = [" + v + "]");
					}
					if ("text".equalsIgnoreCase(param.getParamType()))
					{
						final String v = cs.getString(j);
						param.setResponseValue(v);
						ServerLogger.info(this, "Output " + param.getParamName() + " = [" + v + "]");
					}
					else if ("integer".equalsIgnoreCase(param.getParamType()))
					{
						final Object o = cs.getObject(j);
						final String v = o == null ? null : o.toString();
						param.setResponseValue(v);
						ServerLogger.info(this, "Output " + param.getParamName() + " = [" + v + "]");
					}
					else if ("bigint".equalsIgnoreCase(param.getParamType()))
					{
						final Object o = cs.getObject(j);
						final String v = o == null ? null : o.toString();
						param.setResponseValue(v);
						ServerLogger.info(this, "Output " + param.getParamName() + " = [" + v + "]");
					}
					else if ("REF CURSOR".equalsIgnoreCase(param.getParamType()))
					{
						// setResponseValue is called once for each cursor row, with that row's
						// first column.
						rsOutput = (ResultSet) cs.getObject(j);
						if (rsOutput != null)
						{
							ServerLogger.info(this, "Output " + param.getParamName() + " = loaded with values");
							while (rsOutput.next())
							{
								param.setResponseValue(rsOutput.getString(1));
							}
							rsOutput.close();
						}
					}
				}
				// j advances for every parameter, input-only ones included, so it matches the
				// indexes used when binding.
				j++;
			}
		} // end for (int i = 1; i <= howmanytimes; i++)
		}
		finally
		{
			cs.close();
		}
	}

	/**
	 * SQL errors are logged, not thrown, so go carries on. If rs or callstmt was never created,
	 * the empty catches in finally absorb the NullPointerException from close.
	 */
	private void collect(final Connection conn)
	{
		// Rows are matched on threadName in the procedure column and read in line_num order.
		final String sql = "select logline from dbms_log where procedure='" + escapeLiteral(this.threadName) + "' order by line_num";
		Statement callstmt = null;
		ResultSet rs = null;
		try
		{
			callstmt = conn.createStatement();
			rs = callstmt.executeQuery(sql);
			String callresults = "";
			while (rs.next())
			{
				callresults += rs.getString(1) + "\n";
			}
			this.calllogs.add(callresults);
			callstmt.execute("delete from dbms_log where procedure='" + escapeLiteral(this.threadName) + "'");
			ServerLogger.debug(this, "Add log to callogs [" + this.calllogs.size() + "]");
		}
		catch (final SQLException e)
		{
			ServerLogger.error(this, e);
		}
		finally
		{
			try
			{
				rs.close();
			}
			catch (final Exception ex)
			{
			}
			try
			{
				callstmt.close();
			}
			catch (final Exception ex)
			{
			}
		}
	}

	/**
	 * Deletes each file listed in callfiles through FileUtils.delete.
	 */
	public void cleanup()
	{
		if (this.callfiles != null)
		{
			for (final File f : this.callfiles)
			{
				FileUtils.delete(f);
			}
		}
	}

	/**
	 * Values failing StringUtil.isValid become an empty string for character types and -1 for
	 * integer and bigint; a non-numeric value for those two throws NumberFormatException from
	 * parseInt or parseLong.
	 */
	private void set(final CallableStatement cs, final PlsqlParameter param, final int paramIndex, final String value) throws SQLException
	{
		if ("character varying".equalsIgnoreCase(param.getParamType()))
		{
			if (StringUtil.isValid(value))
			{
				cs.setString(paramIndex, value);
			}
			else
			{
				cs.setString(paramIndex, "");
			}
		}
		else if ("text".equalsIgnoreCase(param.getParamType()))
		{
			if (StringUtil.isValid(value))
			{
				cs.setString(paramIndex, value);
			}
			else
			{
				cs.setString(paramIndex, "");
			}
		}
		else if ("integer".equalsIgnoreCase(param.getParamType()))
		{
			if (StringUtil.isValid(value))
			{
				cs.setInt(paramIndex, Integer.parseInt(value));
			}
			else
			{
				cs.setInt(paramIndex, -1);
			}
		}
		else if ("bigint".equalsIgnoreCase(param.getParamType()))
		{
			if (StringUtil.isValid(value))
			{
				// bigint is set as a long, so values outside the int range are accepted.
				cs.setLong(paramIndex, Long.parseLong(value));
			}
			else
			{
				cs.setInt(paramIndex, -1);
			}
		}
		else
		{
			if (StringUtil.isValid(value))
			{
				cs.setString(paramIndex, value);
			}
			else
			{
				cs.setString(paramIndex, "");
			}
		}
	}

	/**
	 * Types not listed here are registered as VARCHAR, but go only reads back character varying,
	 * text, integer, bigint and REF CURSOR outputs.
	 */
	private void register(final CallableStatement cs, final PlsqlParameter param, final int paramIndex) throws SQLException
	{
		if ("character varying".equalsIgnoreCase(param.getParamType()))
		{
			cs.registerOutParameter(paramIndex, Types.VARCHAR);
		}
		else if ("bigint".equalsIgnoreCase(param.getParamType()))
		{
			cs.registerOutParameter(paramIndex, Types.BIGINT);
		}
		else if ("integer".equalsIgnoreCase(param.getParamType()))
		{
			cs.registerOutParameter(paramIndex, Types.INTEGER);
		}
		else if ("REF CURSOR".equalsIgnoreCase(param.getParamType()))
		{
			cs.registerOutParameter(paramIndex, Types.REF_CURSOR);
		}
		else if ("text".equalsIgnoreCase(param.getParamType()))
		{
			// text output is registered as VARCHAR and read back with getString.
			cs.registerOutParameter(paramIndex, Types.VARCHAR);
		}
		else
		{
			cs.registerOutParameter(paramIndex, Types.VARCHAR);
		}
	}
}
