/*
 * Calls one stored procedure or function over JDBC, possibly several times, and gathers what it
 * returns. The constructor fixes the target and a LinkedHashMap of PlsqlParameter entries whose
 * iteration order gives the JDBC placeholder positions. For each run, go binds the inputs,
 * registers the outputs, executes, reads outputs back into the parameters and calls collect, which
 * queries the package's optional status, log, report and cursor helpers into the public result
 * fields. After the last run, DBMS_OUTPUT lines are appended to calloutputs. Temp files gathered
 * in callfiles stay on disk until cleanup is called.
 */
package com.fenvenex.utilities.rdbmsdatabase;

import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.utilities.FileUtils;
import com.fenvenex.utilities.string.StringUtil;

import oracle.jdbc.OracleTypes;

import java.io.File;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PlsqlCallProcedure {


	private String m_package;
	private String m_procedure;
	private boolean m_isFunction;
	/**
	 * Iteration order is placeholder order: the first entry maps to index 1, so for a function the
	 * first entry must be the return value.
	 */
	public LinkedHashMap<String, PlsqlParameter> m_params;
	
	public static String PLSQL_STATUS_SUCCESS = "SUCCESS";
	public static String PLSQL_STATUS_WARN = "WARNING";
	public static String PLSQL_STATUS_ERROR = "ERROR";
	
	/**
	 * Set by GETRESULT__ after each run, so the last run's values win; they stay "" when the
	 * package lacks that helper.
	 */
	public String finalStatus  = "";
	public String finalMessage = "";
	/**
	 * calllogs gets one log per run; calloutputs gets one report output per run, then every
	 * DBMS_OUTPUT line fetched at the end.
	 */
	public ArrayList<String> calllogs = new ArrayList<String>();
	public ArrayList<String> calloutputs = new ArrayList<String>();
	public ArrayList<File> callfiles = new ArrayList<File>();
	public String callFileName = null;
	
	/**
	 * Passed to dbms_output.get_lines as the number of lines to fetch.
	 */
	public long m_maxLines;
	
	public PlsqlCallProcedure(String packagename, String procedure, boolean isFunction, 
			LinkedHashMap<String, PlsqlParameter> params, long limitLines) {
		
		m_package = packagename;
		m_procedure = procedure;
		m_isFunction = isFunction;
		m_params = params;
		m_maxLines = limitLines;
		
	}
	
	/**
	 * Throws SQLException from preparing, binding or executing, but only after the finally block
	 * has tried to fetch DBMS_OUTPUT.
	 */
	public void go(Connection connection) throws SQLException {
		
		CallableStatement cs = null;
		try {
			int i=1, n=1;

			// For a function F in package P with three map entries, this builds "{call ? :=
			// P.F(?,?)}": the first entry takes the leading placeholder, so only size minus one
			// placeholders go in the argument list.
			String preParamsBlock = "{call "+( (m_isFunction)? "? := ":" ");
			String sqlBlock = preParamsBlock + ((m_package==null)?"":(m_package+".")) +m_procedure+"(";
			int paramsLength = m_params.size()-((m_isFunction)? 1:0);
			boolean first = true;
			for (i=1; i<=paramsLength; i++) {
				sqlBlock += ((first)?"":",")+"?";
				first = false;
			}
			sqlBlock += ")}";
			ServerLogger.info(this, "----> "+sqlBlock);
			cs = connection.prepareCall(sqlBlock);
			
			// The call is repeated once per value of the input parameter with the most values
			int runcount = 1;
			// Inputs that are single-valued or null leave runcount at 1; inputs with 3, 1 and 2
			// values give 3 runs.
			for (String key : m_params.keySet()) {
				PlsqlParameter param = m_params.get(key);
				
				if (param.isInput()) {
					ArrayList<String> values = param.getValue();
					if (values!=null && values.size()>1) {
						ServerLogger.info(this, "Parameter ["+param.getParamName()+"] has ["+values.size()+"] value(s)");
						if (runcount<param.getValue().size()) {
							runcount = param.getValue().size();
						}
					}
				}
			}
			
			ServerLogger.info(this, "This procedure will be called "+runcount+" times.");
			for (i=1; i<=runcount; i++) {
				// DBMS_OUTPUT is enabled before every run so lines the call writes are buffered
				// for the fetch in the finally block.
				Statement stmt = connection.createStatement();  
				String query = "BEGIN DBMS_OUTPUT.ENABLE(); END;";  
				stmt.executeUpdate(query);  
				stmt.close();
				// n restarts at 1 because the same prepared call is rebound on every run.
				n=1;
				for (String key : m_params.keySet()) {
					PlsqlParameter param = m_params.get(key);

					if (param.isInput()) {
						ArrayList<String> values = param.getValue();
						// With runcount 3, a list [a] binds a, a, a, while a list [x, y] binds x,
						// y, then "" on run 3, which set turns into -1 for a NUMBER.
						if (values!=null && (values.size()>=i || values.size()==1)) {	
							ServerLogger.info(this,"Parameter "+n+" set to ["+values.get(Math.min(i, values.size())-1)+"]");
							set(cs, param, n, values.get(Math.min(i, values.size())-1));
						}
						else {
							ServerLogger.info(this,"Parameter "+n+" set to ["+null+"]");
							set(cs, param, n, "");
						}
					}
					// An IN/OUT parameter is both bound and registered at the same index.
					if (param.isOutput()) {
						ServerLogger.info(this,"Parameter "+n+" registered for output");
						register(cs, param, n);
					}
					
					// n advances for every entry, even one that is neither input nor output, so
					// positions stay aligned with the map order.
					n++;
				}
				
				ServerLogger.info(this, "Execute call");
				cs.execute();
				
				// Runs after every execute, so the result lists grow by one entry per run for each
				// helper the package provides.
				collect(connection);
				
				n=1;
				for (String key : m_params.keySet()) {
					PlsqlParameter param = m_params.get(key);
					
					if (param.isOutput()) {
						// setResponseValue appends, so values from each run accumulate on the
						// parameter.
						if ("VARCHAR2".equalsIgnoreCase(param.getParamType())) {
							String ovalue = cs.getString(n);
							param.setResponseValue(ovalue);
							ServerLogger.info(this,"Output "+param.getParamName()+" = ["+ovalue+"]");
						}
						if ("CLOB".equalsIgnoreCase(param.getParamType())) {
							String ovalue = cs.getString(n);
							param.setResponseValue(ovalue);
							ServerLogger.info(this,"Output "+param.getParamName()+" = ["+ovalue+"]");
						}
						else if ("NUMBER".equalsIgnoreCase(param.getParamType())) {
							String ovalue = cs.getString(n);
							param.setResponseValue(ovalue);
							ServerLogger.info(this,"Output "+param.getParamName()+" = ["+ovalue+"]");
						}
						else if ("REF CURSOR".equalsIgnoreCase(param.getParamType())) {
							// Only column 1 of each row is kept, adding one response value per
							// row.
							ResultSet lrs = (ResultSet)cs.getObject(n);
							if (lrs!=null) {
								ServerLogger.info(this,"Output "+param.getParamName()+" = loaded with values");
								while (lrs.next()) {
									param.setResponseValue(lrs.getString(1));
								}
								lrs.close();
							}
						}
					}
					n++;
				}				
			}

			
		}
		finally {
		
			// Fetch the lines buffered by DBMS_OUTPUT during the calls
			try {			
				// Fetches once, after all runs; any error here is swallowed, so an exception from
				// the call itself is what reaches the caller.
				CallableStatement callableStatement = connection.prepareCall(
				"DECLARE"+
				  "   num integer := "+m_maxLines+";"+
				  "BEGIN"+
				  "   dbms_output.get_lines(?, num);"+
				  "END;");			
				callableStatement.registerOutParameter(1, Types.ARRAY, "DBMSOUTPUT_LINESARRAY");
	            callableStatement.execute();
	            String[] linesArray = (String[]) callableStatement.getArray(1).getArray();
	            callableStatement.close();
	            for (String s : linesArray) {
	            	// Lines that StringUtil.isValid rejects are stored as "\n", so blank lines in
	            	// the output are kept.
	            	calloutputs.add(((StringUtil.isValid(s))?s:"\n"));
	            }
				cs.close();
			}
			catch (Throwable t) { }
		}
		
	}

	// Each optional helper procedure of the package is tried in turn; unsupported ones are skipped
	private void collect(Connection con) {
		
		CallableStatement ccs = null;
		
		try {
			ServerLogger.debug(this, "Attempting to get status...");
			// Each helper below is a separate call with its own try, so a missing one does not
			// stop the rest.
			ccs = con.prepareCall("{call "+m_package+".GETRESULT__(?, ?)}");
			ccs.registerOutParameter(1, Types.VARCHAR);
			ccs.registerOutParameter(2, Types.VARCHAR);
			ccs.execute();
			String finalStatus = ccs.getString(1);
			String finalMessage = ccs.getString(2);
			this.finalStatus  = finalStatus;
			this.finalMessage = finalMessage;
		}
		catch (Exception e) {
			ServerLogger.debug(this, "Status not supported ("+e.getMessage()+")");
		}
		finally {
			try { ccs.close(); } catch (Exception e) { }
		}
				
		
		try {
			ServerLogger.debug(this, "Attempting to get log output...");
			ccs = con.prepareCall("{call "+m_package+".GETLOGOUTPUT__(?)}");
			ccs.registerOutParameter(1, Types.CLOB);
			ccs.execute();
			String log = ccs.getString(1);
			calllogs.add(log);
			ServerLogger.debug(this, "Add log to callogs ["+calllogs.size()+"]");
		}
		catch (Exception e) {
			ServerLogger.debug(this, "Log output not supported ("+e.getMessage()+")");
		}
		finally {
			try { ccs.close(); } catch (Exception e) { }
		}		
		

		try {
			ServerLogger.debug(this, "Attempting to get report output...");
			ccs = con.prepareCall("{call "+m_package+".GETREPORTOUTPUT__(?)}");
			ccs.registerOutParameter(1, Types.CLOB);
			ccs.execute();
			String output = ccs.getString(1);
			calloutputs.add(output);
			ServerLogger.debug(this, "Add output to calloutputs ["+calloutputs.size()+"]");
		}
		catch (Exception e) {
			ServerLogger.debug(this, "Report output not supported ("+e.getMessage()+")");
		}
		finally {
			try { ccs.close(); } catch (Exception e) { }
		}		
		
		
		try {
			ServerLogger.debug(this, "Attempting to get cursor output file name...");
			ccs = con.prepareCall("{call ? := "+m_package+".GETXMLFILENAME__()}");
			ccs.registerOutParameter(1, Types.VARCHAR);
			ccs.execute();
			// Only the name is stored; nothing here opens or reads that file.
			callFileName = ccs.getString(1);
		}
		catch (Exception e) {
			ServerLogger.debug(this, "Report filename not supported ("+e.getMessage()+")");
		}
		finally {
			try { ccs.close(); } catch (Exception e) { }
		}		
		
		
		
		try {
			ServerLogger.debug(this, "Attempting to get cursor output...");
			// Rows from the cursor's first column are written one per line between DOCUMENT tags
			// into a new temp file; the file is added to callfiles only after the whole cursor has
			// been written.
			ccs = con.prepareCall("{call ? := "+m_package+".GETXMLCURSOR__()}");
			ccs.registerOutParameter(1, OracleTypes.CURSOR);
			ccs.execute();
			ResultSet xlrs = (ResultSet)ccs.getObject(1);
			File tfile = FileUtils.newTempFile("ccrun", "output");

			FileUtils.writeLineToFile(tfile.getAbsolutePath(), "<DOCUMENT>");
			while (xlrs.next()) {
				String outval = xlrs.getString(1);
				FileUtils.writeLineToFile(tfile.getAbsolutePath(), outval);
			}
			FileUtils.writeLineToFile(tfile.getAbsolutePath(), "</DOCUMENT>");
			callfiles.add(tfile);
			xlrs.close();
		}
		catch (Exception e) {
			ServerLogger.debug(this, "Report cursor not supported ("+e.getMessage()+")");
		}
		finally {
			try { ccs.close(); } catch (Exception e) { }
		}
		
	}

	/**
	 * Deletes the temp files written by collect; callfiles itself still holds the references
	 * afterwards.
	 */
	public void cleanup() {
		if (callfiles!=null) {
			for (File f : callfiles) {
				FileUtils.delete(f);
			}
		}
	}

	/**
	 * When the value is empty, a NUMBER gets -1 and any other type gets ""; non-numeric text for a
	 * NUMBER makes the BigDecimal constructor throw NumberFormatException.
	 */
	private void set(CallableStatement cs, PlsqlParameter param, int n, String val) throws SQLException {
		if ("VARCHAR2".equalsIgnoreCase(param.getParamType())) {
			if (StringUtil.isValid(val)) {
				cs.setString(n, val);
			}
			else {
				cs.setString(n, "");
			}
		}
		else if ("NUMBER".equalsIgnoreCase(param.getParamType())) {
			if (StringUtil.isValid(val)) {
				// Numbers are bound as BigDecimal, so decimal fractions and large values are kept.
				cs.setBigDecimal(n, new BigDecimal(val));
			}
			else {
				cs.setInt(n, -1);
			}
		}
		else {
			if (StringUtil.isValid(val)) {
				cs.setString(n, val);
			}
			else {
				cs.setString(n, "");
			}
		}
	}

	/**
	 * CLOB and unrecognised types are registered as VARCHAR and read back with getString; REF
	 * CURSOR is registered as an Oracle cursor and read back as a ResultSet.
	 */
	private void register(CallableStatement cs, PlsqlParameter param, int n) throws SQLException {
		if ("VARCHAR2".equalsIgnoreCase(param.getParamType())) {
			cs.registerOutParameter(n, Types.VARCHAR);
		}
		else if ("NUMBER".equalsIgnoreCase(param.getParamType())) {
			cs.registerOutParameter(n, Types.NUMERIC);
		}
		else if ("REF CURSOR".equalsIgnoreCase(param.getParamType())) {
			cs.registerOutParameter(n, OracleTypes.CURSOR);				
		}
		else if ("CLOB".equalsIgnoreCase(param.getParamType())) {
			cs.registerOutParameter(n, Types.VARCHAR);				
		}
		else {
			cs.registerOutParameter(n, Types.VARCHAR);
		}
	}
	
}
