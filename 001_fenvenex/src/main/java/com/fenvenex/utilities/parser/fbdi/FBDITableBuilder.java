/*
 * Describes the tables of an Oracle FBDI workbook as an XML build package and creates matching
 * database tables. One constructor reads the workbook's visible, non-instruction sheets into
 * FBDITable objects and serializes them, with the loader settings, into the package string. The
 * other constructor parses such a string back into settings and tables. The shared tables list
 * then feeds the JSON and text views and buildTables, which checks, drops and creates each table
 * through a DataConnection.
 */
package com.fenvenex.utilities.parser.fbdi;

import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.utilities.DataConnection;
import com.fenvenex.utilities.dbConnectFactory;
import com.fenvenex.utilities.string.Base64Util;
import com.fenvenex.utilities.xml.Configuration;
import com.fenvenex.utilities.xml.XMLBuilderUtil;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.poi.ss.usermodel.Sheet;

public class FBDITableBuilder
{
	/**
	 * Holds the XML package text, either built from the workbook by the first constructor or
	 * supplied to the second; the create and drop SQL inside it are Base64 encoded.
	 */
	private String              buildPackage;
	
	private File                workbookFile;
	private int                 row;
	private String              prefix;
	private String              ucm;
	private String              process;
	private String              processCode;
	private ArrayList<FBDITable> tables = new ArrayList<FBDITable>();
	
	public FBDITableBuilder(File _wbfile, int _row, String _prefix, String _ucm, String _process, String _processCode ) 
	{
		workbookFile   = _wbfile;
		row            = _row;
		prefix         = _prefix;
		ucm            = _ucm;
		process        = _process;
		processCode    = _processCode;
		// This must run after the fields above are set, since the package embeds row, prefix, ucm,
		// process and processCode and passes them to the template reader.
		buildPackage   = createBuildPackage();
	}

	public FBDITableBuilder(String _pkg) throws Exception {
		buildPackage = _pkg;
		// This fills every other field and the tables list from the package. workbookFile becomes
		// the bare name plus .xlsm, and afterwards only its name is used.
		loadBuildPackage();
	}

	public String getBuildPackage() { return buildPackage; }
	
	/**
	 * Gets the columns from the embedded build package
	 */
	public String getJsonResourceCols() 
	{
		// Builds {"resources":[...]} with one entry per table, carrying its name, an empty schema
		// and the columns from FBDITable.getJsonResourceCols; with no tables the result is
		// {"resources":[]}.
		String output = "{\"resources\":[";
		boolean first = true;
		if (tables != null && tables.size() > 0) 
		{
			for (FBDITable table : tables) 
			{
				String tableJson = "{\"tablename\":\""+table.getTableName()+"\",\"schema\":\"\",\"columns\":[";			
				tableJson += table.getJsonResourceCols();
				tableJson += "]}";
				output += (first == true ? "" : ",")+tableJson;
				first = false;
			}
		}
		output += "]}";
		return output;
	}
	
	/**
	 * Gets the columns from all the tables in the embedded build package
	 */
	public String getJsonDisplayCols() 
	{
		// The outer record is named after the workbook file name up to its first dot, so
		// Loans.xlsm gives Loans; a name without a dot makes substring throw.
		String output = ""
		+"{\"record\":\"table\",\n"
		+"            \"name\":\""+this.workbookFile.getName().substring(0, this.workbookFile.getName().indexOf("."))+"\",\n"
		+"            \"columns\":[";
		boolean first = true;
		if (tables != null && tables.size() > 0) 
		{
			for (FBDITable table : tables) 
			{
				output += 
					((first == true ? "" : ",")+
					"{\"record\":\"table\",\n"
					+"            \"name\":\""+table.getTableName()+"\",\n"
					+"            \"columns\":[");			
				output += table.getJsonDisplayCols();
				output += "]}";
				first = false;
			}
		}
		output += "]}";
		return output;
	}
	
	/**
	 * Returns a display version of the embedded FBDI loader package
	 */
	@Override
	public String toString() 
	{
		String output = "=================================================\n";
		output +=   "Oracle FBDI Loader Definition\n";
		output +=   "    Workbook    : "+workbookFile.getName()+"\n";
		output +=   "    UCM Account : "+ucm+"\n";
		output +=   "    Process Name: "+process+"\n";
		output +=   "    Process Code: "+processCode+"\n";
		output +=   "=================================================\n\n";
		if (tables != null && tables.size() > 0) 
		{
			for (FBDITable table : tables) 
			{
				output +="-------------------------------------------------------------------------------\n";
				output += table.toString();
				output += "\n";
			}
		}	
		return output;
	}
	public ArrayList<FBDITable> getTables() {
		return tables;
	}
	
	private void loadBuildPackage() throws Exception 
	{
		System.out.println(buildPackage); 
		// parse as a proper XML entry
		Configuration root = XMLBuilderUtil.convertToConfigE(buildPackage);
		// pull up to highest level
		row                = root.getChild("row").getValueAsInteger();
		prefix             = root.getChild("prefix").getValue();
		ucm                = root.getChild("ucm").getValue();
		process            = root.getChild("process").getValue();
		processCode        = root.getChild("processCode").getValue();
		String workbookName = "";
		if (root.hasChild("workbookName")) 
		{
			workbookName =  root.getChild("workbookName").getValue();
		}
		// workbookName is optional in the package. When it is absent the name becomes .xlsm alone,
		// and getJsonDisplayCols then yields an empty record name.
		workbookFile = new File(workbookName + ".xlsm");
		Configuration [] config = root.getChildren();
		for (int loop=0; loop<config.length; loop++) 
		{
			// Only fbdi_table children become tables, in document order; the description written
			// by createBuildPackage is not read back.
			if (config[loop].getName().equalsIgnoreCase("fbdi_table")) 
			{
				Configuration c0    = config[loop];
				String tablename    = c0.getChild("tablename").getValue();
				String filename     = c0.getChild("filename").getValue();
				String tableCreate  = Base64Util.decode64(c0.getChild("create").getValue());
				String tableDrop    = Base64Util.decode64(c0.getChild("drop").getValue());
				FBDITable table = new FBDITable(workbookName, tablename, filename, process, processCode, ucm, prefix, tableCreate, tableDrop);
				tables.add(table);
			}
		}
	}
	
	private String createBuildPackage() 
	{
		// The file name must contain .xlsm, otherwise indexOf returns -1, substring throws and the
		// constructor fails; Loans.xlsm gives Loans.
		String workbookName = workbookFile.getName().substring(0, workbookFile.getName().indexOf(".xlsm")); 
		System.out.println("-- File is from [" + workbookFile.getName() + "] {"+workbookName+"}");
		FBDITable table = null;
		try {
			// get the Excel extract
			OracleFBDITemplate oracleTemplate = new OracleFBDITemplate(workbookFile.getAbsolutePath());
			// get sheet names for tab names
			Sheet[] spreadsheets = oracleTemplate.getSheets();
			// This is the one-based position of the current sheet. Minus one, it is the index
			// passed to isSheetHidden, so it advances for skipped sheets too.
			int spreadsheetCounter = 1;
			// for each Oracle defined tab (sheet/table)
			for (Sheet spreadsheet : spreadsheets) 
			{
				// skip instructions sheets and hidden sheets
				if ( !spreadsheet.getSheetName().startsWith("Instructions") && !oracleTemplate.isSheetHidden(spreadsheetCounter - 1)) 
				{ 
					// make a table from this sheet
					table = oracleTemplate.getTable(workbookName, spreadsheet, row, process, processCode, ucm, prefix, false, false);
				}
				// process the table
				if (table != null) {
					table.toCreateTableString(null);
					// collect the table
					tables.add(table);
				} else {
					System.out.println("-- Skipped sheet [" + spreadsheet.getSheetName() + "] in file [" + this.workbookFile.getAbsolutePath() + "]");
				}
				// increment spreadsheet counter
				spreadsheetCounter++;
				// The reset stops a skipped sheet from being mistaken for the previous sheet's
				// table.
				table = null;
			}
		} catch (IOException e) {
			ServerLogger.error(this, e);
			e.printStackTrace();
		} finally {
			// Because the return sits in finally, the package is built from whatever tables were
			// collected before any failure. An exception thrown in the try, checked or not, does
			// not reach the constructor.
			String output = "<fbdi_package>\n";
			output += "  <row>" + row + "</row>\n";
			output += "  <prefix>" + prefix + "</prefix>\n";
			output += "  <ucm>" + ucm + "</ucm>\n";
			output += "  <process>" + process + "</process>\n";
			output += "  <processCode>" + processCode + "</processCode>\n";
			output += "  <workbookName>" + workbookName + "</workbookName>\n";
			// process collected tables
			for (FBDITable lotable : tables) 
			{
				String ltableName    = lotable.getTableName();
				String ltableCreate  = lotable.getTableCreate();
				String ltableDrop    = lotable.getTableDrop();
				output += "  <fbdi_table>\n";
				output += "    <tablename>" + ltableName + "</tablename>\n";
				output += "    <description>" + lotable.getDescription() + "</description>\n";
				output += "    <filename>" + lotable.getUcmFileName() + "</filename>\n";
				// SQL is Base64 encoded so it survives as element text; loadBuildPackage decodes
				// it.
				output += "    <create>" + Base64Util.encode64(ltableCreate) + "</create>\n";
				output += "    <drop>" + Base64Util.encode64(ltableDrop) + "</drop>\n";
				output += "  </fbdi_table>\n";
			}	
			output += "</fbdi_package>\n";
			return output;			
		}
	}
	/**
	 * Returns the names of all tables in the package, whether they were created, re-created or
	 * left alone.
	 */
	public ArrayList<String> buildTables(DataConnection _dconn, boolean forceTableCreation) throws SQLException 
	{
		String loConnType                      = _dconn.type;
		ArrayList<String>    tablesCreated     = new ArrayList<String>();
		HashMap<String, String> tablesDrops    = new HashMap<String, String>();
		HashMap<String, String> tablesChecks   = new HashMap<String, String>();
		HashMap<String, String> tablesCreators = new HashMap<String, String>();
		ArrayList<FBDITable>  ldbtables = getTables();
		for (FBDITable fbt : ldbtables) 
		{
			tablesCreated.add(fbt.getTableName());
			// Per-table SQL is keyed by table name, so a duplicated name keeps the SQL of its last
			// table for both list entries.
			tablesChecks.put(
					fbt.getTableName(),
					dbConnectFactory.getConnTableExist(loConnType, _dconn.getSchema(), fbt.getTableName())
					);
			tablesCreators.put(
					fbt.getTableName(),
					dbConnectFactory.getDbTyped(fbt.getTableCreate(), loConnType)
					);
			tablesDrops.put(fbt.getTableName(),fbt.getTableDrop());
		}
		Statement stmt = _dconn.createStatement();
		for (String tableName : tablesCreated) 
		{
			ServerLogger.trace(this,"==========================================================================================");
			ServerLogger.trace(this,tablesChecks.get(tableName));
			// The dialect-specific existence query must return a row whose first column is 1 when
			// the table exists and 0 when it does not. Any other value falls to the final branch
			// and nothing is run.
			ResultSet rs = stmt.executeQuery(tablesChecks.get(tableName));
			rs.next();
			int existsFlag = rs.getInt(1);
			rs.close();
			// Existing tables are dropped and recreated only when forceTableCreation is true;
			// otherwise they are kept.
			if (existsFlag == 1 && forceTableCreation) {
				ServerLogger.trace(this,"The table [" + tableName + "] exists, dropping and re-creating");
				ServerLogger.trace(this,tablesDrops.get(tableName) + ";");
				// A failing drop is ignored so that the create still runs.
				try {
					stmt.execute(tablesDrops.get(tableName));
				} catch (SQLException se) {
				}
				ServerLogger.trace(this,tablesCreators.get(tableName) + ";");
				stmt.execute(tablesCreators.get(tableName));
			} else if (existsFlag == 0) {
				ServerLogger.trace(this,"The table [" + tableName + "] does not exist, creating");
				ServerLogger.trace(this,tablesCreators.get(tableName) + ";");
				stmt.execute(tablesCreators.get(tableName));
			} else {
				ServerLogger.trace(this,"The table [" + tableName + "] exists.");
			}
		}
		stmt.close();
		return tablesCreated;
	}
}
