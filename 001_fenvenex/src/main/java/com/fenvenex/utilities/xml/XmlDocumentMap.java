/*
 * Builds a tree that describes the structure of an XML document, maps the tree onto relational
 * tables, creates those tables through JDBC and streams XML records into them as batched inserts.
 * A tree comes either from a StAX event stream, where each element becomes a node typed "parent"
 * if it holds element children or "value" if it holds text, or from a Configuration tree through
 * buildMap. buildTableStruct flattens the tree into the tables map, keyed by element name: each
 * parent node becomes a table and also a parentref column in its enclosing table. gatherTables,
 * createTables and the second loadData build that map on demand when it is null, while the first
 * loadData throws if it has not been built. loader then walks records recursively and shares
 * preparedStatements, loadRecords, batchCount, rollCount and nullTables across the nested calls,
 * and loadData closes the statements at the end.
 */
package com.fenvenex.utilities.xml;

import com.fenvenex.exception.XMLBadDataException;
import com.fenvenex.exception.XMLNoDataException;
import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.utilities.string.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.Namespace;
import javax.xml.stream.events.XMLEvent;

public class XmlDocumentMap {

	
	/**
	 * Gates debuglog, which prints to standard out only while this is true; it starts false and
	 * nothing here sets it.
	 */
	private boolean G_DEBUG = false;
	/**
	 * When set, loader passes each collected text value through StringUtil.removeStartEndNL before
	 * storing it.
	 */
	private boolean trimLeadTrailNL = false;
	/**
	 * Handed to each table created in the first branch of buildTableStruct; tables built in the
	 * merge branch do not receive it.
	 */
	private boolean skipControlCols = false;
	
	private void debuglog(String data){
		if( G_DEBUG ) System.out.println( data );
	}
	
	public void setTrimLeadTrailNL(boolean trimLeadTrailNL) {
		this.trimLeadTrailNL = trimLeadTrailNL;
	}

	public void setSkipControlCols(boolean skipControlCols) {
		this.skipControlCols = skipControlCols;
	}

	/**
	 * Batch size given to every XmlPreparedStatement that loader creates.
	 */
	private int G_BATCH_SIZE = 10000;
	
	/**
	 * Per table name: true when buildTableStruct registers the table, false once loader stores a
	 * text value for it; read by isAllNull and clearData.
	 */
	private LinkedHashMap<String,Boolean> nullTables = new LinkedHashMap<String,Boolean>();
	
	public String name;
	public String comment;
	/**
	 * Prefix of the element name; xmlnamespaces holds the element's namespace declarations joined
	 * with single spaces.
	 */
	public String xmlns = "";
	public String xmlnamespaces = "";
	public String type;
	/**
	 * For nodes read from a stream, this comes from the element's "type" attribute and defaults to
	 * "char".
	 */
	public String datatype = "char";
	/**
	 * Length of the last text value read for this node, not the longest one.
	 */
	public int maxLength;
	
	/**
	 * Rows added since the count was last reset; loader hands it to checkBatch and keeps the value
	 * that checkBatch returns.
	 */
	private int batchCount = 0;

	/**
	 * When true, child nodes whose type is null still become char columns in buildTableStruct.
	 */
	private boolean addNullCols = false;
	
	/**
	 * Child nodes in document order; getMapXmlRes and getMapJson walk this list, while walkMap
	 * walks orderedObjects.
	 */
	public 	ArrayList<XmlDocumentMap> attributes = new ArrayList<XmlDocumentMap>();
	public 	LinkedHashMap<String,XmlDocumentTable> tables = null;
	/**
	 * Can hold both XmlDocumentMap children and XmlDocumentTable objects, depending on which add
	 * method or builder filled it.
	 */
	public  ArrayList orderedObjects = null;
	/**
	 * One cached insert statement per table name for the current load; it is nulled once loadData
	 * finishes.
	 */
	private LinkedHashMap <String,XmlPreparedStatement> preparedStatements = null;
	private LinkedHashMap <String, XmlLoadRecord> loadRecords = null;
	
	/**
	 * Events counted by the stream constructor for this node only, because every recursive call
	 * builds its own instance; reaching MAX_OBJ_COUNT ends reading for that node.
	 */
	private long objCount = 0;
	/**
	 * Next RECORD_ID handed to nested records; loadData resets it to 1, and each nested loader
	 * call takes it and increments it.
	 */
	private int rollCount = 1;
	private long MAX_OBJ_COUNT = 5000;
	
	/**
	 * Creates an empty node with tables and orderedObjects already allocated, so buildMap,
	 * addTable and addAttribute can fill them directly.
	 */
	public XmlDocumentMap(String name, String type, String datatype){
		this.name = name;
		this.type = type;
		this.datatype = datatype;
		this.tables = new LinkedHashMap<String,XmlDocumentTable>();
		this.orderedObjects = new ArrayList();
	}
	
	
	/**
	 * iEvent must be the element's start event; the constructor reads events until the matching
	 * end tag, recursing for each child so that the reader sits past that child's end tag when the
	 * call returns. When iEvent is not a start element, nothing is read and name stays null.
	 * tables is left null here, so buildTableStruct must run before the first loadData overload
	 * can be used.
	 */
	public XmlDocumentMap(XMLEventReader reader, XMLEvent iEvent) throws XMLStreamException {
		
		orderedObjects = new ArrayList();
		XMLEvent event;
		if(iEvent.isStartElement() ) {
			this.name = iEvent.asStartElement().getName().getLocalPart();
			this.comment = this.name;
			this.xmlns = iEvent.asStartElement().getName().getPrefix();
			Iterator it = iEvent.asStartElement().getNamespaces();
			boolean first = true;
			while( it.hasNext() ){
				Namespace n = (Namespace )it.next();
				// The first flag keeps a leading space out of the list: two declarations give
				// their two strings separated by one space.
				this.xmlnamespaces = this.xmlnamespaces + ((first)?"":" ") + n.toString();
				first = false;
			}
			
			while ( reader.hasNext() ) {
				event = reader.nextEvent();
				debuglog( event.toString() );
				// Whitespace-only text between elements is skipped so that indentation is not
				// taken as a value.
				while( checkChar(event) ) {
					event = reader.nextEvent();
				}
				if(event.isEndElement() ) {
					// The end tag is matched by local name, ignoring case; only the element's own
					// end tag finishes this node.
					if( event.asEndElement().getName().getLocalPart().equalsIgnoreCase( this.name ) ) {
						// An element with no content never got a type, so it becomes a value node;
						// for example, an empty element ends as "value" with maxLength 0.
						if( !StringUtil.isValid(type) ) this.type = "value";
						return;
					}
				}
				if(event.isStartElement() ) {
					// The child's datatype comes from a "type" attribute on its start tag,
					// compared without case against the attribute's full QName string; without one
					// it stays "char".
					String ltype = "char";
					Iterator<Attribute> iterator = event.asStartElement().getAttributes();
					while(iterator.hasNext()) {
					    Attribute attribute = iterator.next();
					    QName name = attribute.getName();
					    if( "type".equalsIgnoreCase( name.toString() ) ) {
					    	ltype = attribute.getValue();
					    	break;
					    }
					}
					// The node's type reflects the last kind of content seen, so text arriving
					// after a child sets it back to "value".
					this.type = "parent";
					// The recursive call consumes every event up to and including the child's end
					// tag.
					XmlDocumentMap child = new XmlDocumentMap(reader, event);
					child.datatype = ltype;
					this.attributes.add(child);
					orderedObjects.add( child );
				} else {
					// Comments are skipped; any other event that is not a start element is read as
					// character data.
					if( event.getEventType() == XMLStreamConstants.COMMENT ){
						// skip this
					} else {
						// found a value child, maxLength holds the length of the last value read
						this.type = "value";
						String val = event.asCharacters().getData();
						this.maxLength = val.length();
					}
				}
				
				// stop after MAX_OBJ_COUNT events
				if( (++objCount) == MAX_OBJ_COUNT ) return;
			}
		}
	}

	/**
	 * Unknown table names count as all-null, as do registered tables whose elements never carried
	 * text; the result is false only after loader stored a value for that table.
	 */
	public boolean isAllNull( String tableName ){
		if( !nullTables.containsKey(tableName) ) return true;
		return nullTables.get(tableName);
	}

	
	/**
	 * Reads the "name" child, every "column" child and every nested "table" child, giving each
	 * column a length of 30. The table goes into this node's tables and orderedObjects. Nested
	 * maps are only added to attributes, so their tables stay inside their own nodes.
	 */
	public static XmlDocumentMap buildMap( Configuration iConfig, String iTablePrefix, String isFillerPrefix, String isTypedColumnPostfix ) {
		
		Configuration config = iConfig;

		Configuration name = config.getChild("name");
		String tableName = name.getValue();
		Configuration [] columns = config.getChildren("column");
		Configuration [] map = config.getChildren("table");
		
		XmlDocumentMap table = new XmlDocumentMap(tableName, "parent", "char");
		// The filler prefix joined to the table name is passed where the stream-built tables get
		// their element path.
		XmlDocumentTable xmlTable = new XmlDocumentTable(iTablePrefix, tableName, isFillerPrefix+tableName, isTypedColumnPostfix, isFillerPrefix,null,null);
		for (Configuration col : columns) {
			String colName = col.getChild("name").getValue();
			String dataType = col.getChild("datatype").getValue();
			String comments = col.getChild("comment").getValue();
			xmlTable.addColumn( new XmlDocumentColumn( colName, comments, dataType, 30, iTablePrefix) );
		}
		table.tables.put( tableName, xmlTable);
		table.orderedObjects.add( xmlTable );
		
		for (Configuration childMap : map) {
			XmlDocumentMap child = buildMap( childMap, iTablePrefix, isFillerPrefix, isTypedColumnPostfix );
			table.attributes.add(child);
		}
		return table;
	}
	
	/**
	 * attributes and orderedObjects are updated together because the XML and JSON dump methods
	 * read different lists.
	 */
	public void addAttribute( XmlDocumentMap attribute ) {
		this.attributes.add(attribute);
		this.orderedObjects.add(attribute);
	}

	/**
	 * orderedObjects receives the table object itself here, not a map node.
	 */
	public void addTable( String name, XmlDocumentTable table ) {
		this.tables.put(name,table);
		this.orderedObjects.add(table);
	}

	public void setNullCols( boolean b ){
		this.addNullCols = b;
	}
	
	
	
	/**
	 * Sets up the tables in advance: optional truncate, create and column comments
	 * 
	 * @param iSchemaOwner
	 * @param conn
	 * @param isFillerPrefix
	 * @param isTypedColumnPostfix
	 * @param iSchemaName
	 * @param print_summary_flag
	 * @param truncate_flag
	 * @param use_datatypes_flag
	 * @return
	 */
	public String gatherTables( String iSchemaOwner, Connection conn, String isFillerPrefix, String isTypedColumnPostfix, String iSchemaName, boolean print_summary_flag, boolean truncate_flag, boolean use_datatypes_flag ){
		
		// json is never added to, so this method returns an empty string; the work is in the
		// statements it executes.
		String json = "";
		
		// The table model is built only on first need, so a model that was already built is reused
		// with its original settings.
		if( null == tables ) this.buildTableStruct(iSchemaOwner, isFillerPrefix, isTypedColumnPostfix, use_datatypes_flag, iSchemaName );
		
		boolean first = true;
		
		
		for(String name : tables.keySet()){
			XmlDocumentTable attribute = tables.get(name);
			// getTableDDLStrings returns statements keyed by "TRUNCATE", "CREATE" and, in
			// createTables, "DROP"; commentStrings holds the column comment statements, which run
			// after the create.
			LinkedHashMap ddls = attribute.getTableDDLStrings(iSchemaOwner);
			ArrayList dindexs = attribute.commentStrings;
			
			// Truncation comes before the create so that an existing table is emptied. A failure,
			// for example when the table does not exist yet, is ignored.
			if( truncate_flag ){
				try {
					String deleteStr = (String)ddls.get("TRUNCATE");
					Statement stmt = conn.createStatement();
					stmt.execute( deleteStr );
					stmt.close();
					ServerLogger.debug(this, "Table truncated");
				} catch (SQLException e) {
				}
			}

			String ddl = (String)ddls.get("CREATE");
			try {
				Statement stmt = conn.createStatement();
				stmt.execute( ddl );
				stmt.close();
			} catch (SQLException se){
				if(!se.getMessage().startsWith("ORA-00955")){ // If this is object exists error, don't worry about it
					System.out.println(ddl);
					System.err.println(se.getMessage());
				}
				// Every create failure is traced, including the one that the check above keeps off
				// the console.
				ServerLogger.trace(this, "Error: " + se.getMessage());
				ServerLogger.trace(this, se);
			}
			// Add column comments
			{
				// One Statement is reused for every comment statement, and each failure is caught
				// on its own, so one bad comment does not stop the rest.
				try{
					Statement stmt = conn.createStatement();
					for(String s :(ArrayList<String>)dindexs) {
						try{
							stmt.execute(s);
						} catch (Exception se){
						}
					}
						stmt.close();
				} catch (SQLException se){
					ServerLogger.error(this, se);
				}

			}

		}
		
		return json;
		
	}

	
	
	/**
	 * Creates the tables in advance
	 * 
	 * @param iSchemaOwner
	 * @param conn
	 * @param isFillerPrefix
	 * @param isTypedColumnPostfix
	 * @param drop_flag
	 * @param truncate_flag
	 * @param use_datatypes_flag
	 * @return
	 */
	public String createTables( String iSchemaOwner, Connection conn, String isFillerPrefix, String isTypedColumnPostfix, boolean drop_flag, boolean truncate_flag, boolean use_datatypes_flag ){
		// Delegates with a null schema name, which buildTableStruct then passes on as the leader
		// name.
		return createTables( iSchemaOwner, conn, isFillerPrefix, isTypedColumnPostfix, null, drop_flag, truncate_flag, use_datatypes_flag );
	}
	
	
	/**
	 * Creates the tables in advance
	 * 
	 * @param iSchemaOwner
	 * @param conn
	 * @param isFillerPrefix
	 * @param isTypedColumnPostfix
	 * @param iSchemaName
	 * @param drop_flag
	 * @param truncate_flag
	 * @param use_datatypes_flag
	 * @return comma separated json of the tables
	 */
	public String createTables( String iSchemaOwner, Connection conn, String isFillerPrefix, String isTypedColumnPostfix, String iSchemaName, boolean drop_flag, boolean truncate_flag, boolean use_datatypes_flag ){
		
		// Runs, for each table in map order: drop, truncate, create, the alter statements, then
		// the column comments. After a drop the truncate fails and is ignored, and the create
		// rebuilds the table.
		String json = "";
		
		if( null == tables ) this.buildTableStruct(iSchemaOwner, isFillerPrefix, isTypedColumnPostfix, use_datatypes_flag, iSchemaName );
		
		boolean first = true;
		for( String tkey : tables.keySet() ){
				XmlDocumentTable attrTable = tables.get(tkey);
				// The flag is set before the DDL strings are generated so that they reflect it.
				attrTable.setUseDataTypes(use_datatypes_flag);
				LinkedHashMap ddls = attrTable.getTableDDLStrings( iSchemaOwner );
				ArrayList dindexs = attrTable.commentStrings;
				
				// Table JSON strings are joined by commas with no enclosing brackets; for example,
				// two tables give "json1,json2".
				json = json + ((first)?"":",") + attrTable.getJson();
				
				if( drop_flag ){
					try {
						String deleteStr = (String)ddls.get("DROP");
						Statement stmt = conn.createStatement();
						stmt.execute( deleteStr );
						stmt.close();
						ServerLogger.debug(this, "Table dropped");
					} catch (SQLException e) {
					}
				}

				
				if( truncate_flag ){
					try {
						String deleteStr = (String)ddls.get("TRUNCATE");
						Statement stmt = conn.createStatement();
						stmt.execute( deleteStr );
						stmt.close();
						ServerLogger.debug(this, "Table truncated");
					} catch (SQLException e) {
					}
				}

				String ddl = (String)ddls.get("CREATE");
				try { 
					Statement stmt = conn.createStatement();
					stmt.execute( ddl );
					stmt.close();
				} catch ( SQLException e ){
					if(!e.getMessage().startsWith("ORA-00955")){ // If this is object exists error, don't worry about it
						System.out.println(ddl);
						System.err.println(e.getMessage());
					}
					ServerLogger.trace(this, "Error: " + e.getMessage());
					ServerLogger.trace(this, e);
				}
					
				try {
					// checkForAlters runs after the create; each statement it returns is executed
					// and its failure ignored, while a failure from checkForAlters itself is
					// logged.
					ArrayList acts = attrTable.checkForAlters(iSchemaOwner, conn);
					Statement stmt = conn.createStatement();
					for(String s :(ArrayList<String>)acts) {
						try{
							stmt.execute(s);
						} catch (Exception se){
						}
					}
					stmt.close();
				} catch (SQLException se){
					ServerLogger.error(this, se);
				}
				first = false;
				try{
					Statement stmt = conn.createStatement();
					for(String s :(ArrayList<String>)dindexs) {
						try{
							stmt.execute(s);
						} catch (Exception se){
						}
					}
					stmt.close();
				} catch (SQLException se){
					ServerLogger.error(this, se);
				}
		}
		return json;
	}

	/**
	 * Static, so the counter is shared by all instances; loadData resets it, and it only feeds the
	 * debug log line in loader.
	 */
	private static long X_ROWCOUNTER = 0;

	
	
	/**
	 * loadData - Starts the data load process
	 * 
	 * @param iSchemaName		- Schema name for the inserts
	 * @param load_id			- Unique load id
	 * @param reader			- XMLEventReader for stream capture
	 * @param con				- Database connection
	 * @param default_load_id
	 * @return LoadID 			- Load Id 
	 * @throws SQLException
	 * @throws XMLNoDataException 
	 * @throws XMLBadDataException 
	 */
	public String loadData( String iSchemaName, String load_id, XMLEventReader reader, Connection con, String default_load_id )
		throws SQLException, XMLNoDataException, XMLBadDataException {
		// Requires buildTableStruct to have run already and at least one table to exist. Each
		// start element met at this level goes to loader with parent id 0 and the next rcount.
		// loader returns without consuming anything for elements that have no table, so wrapper
		// elements are passed over and their children are tried as records in turn.
		X_ROWCOUNTER = 0;
		
		if( null == tables ) {
			throw new SQLException("Build Tablestruct has not been run");
		} else if( tables.size()==0 ){
			throw new XMLNoDataException("There was no data");
		}
		
		
		// Batch counting starts from zero for every load.
		this.batchCount = 0;
		
		int rcount = 1;
		// A fresh map per load, so getLoadRecords reports only the latest load.
		loadRecords = new LinkedHashMap <String, XmlLoadRecord>();
		this.rollCount = 1;
		while( reader.hasNext() ){
			try {
				XMLEvent event = reader.nextEvent();
				
				if( event.isStartElement() ){
					loader( iSchemaName, load_id, reader, event, null, 0, rcount++, con );
				}
			} catch ( XMLStreamException xse ){
	 			ServerLogger.error(this, xse);
	 			xse.printStackTrace();
	 			throw new XMLBadDataException(xse.getMessage(), xse);
			}
		}
		{
			Iterator iter = preparedStatements.keySet().iterator();
			while( iter.hasNext() ){
				String key = (String)iter.next();
				XmlPreparedStatement pstmt = preparedStatements.get(key);
			}
			// The statements are closed and the cache dropped so the next load prepares new
			// statements on its connection.
			close();
			preparedStatements = null;
		}
		return load_id;
	}

	
	/**
	 * loadData - Starts the data load process
	 * 
	 * @param table_prefix		- Table prefix for load files
	 * @param load_id			- Unique load id
	 * @param reader				- XMLEventReader for stream capture
	 * @param con				- Database connection
	 * @param isFillerPrefix
	 * @param isTypedColumnPostfix
	 * @param use_datatypes_flag
	 * @param iSchemaName
	 * @return LoadID 			- Load Id 
	 * @throws SQLException
	 * @throws XMLBadDataException 
	 */
	
	public String loadData( String table_prefix, String load_id, XMLEventReader reader, Connection con, String isFillerPrefix, String isTypedColumnPostfix, boolean use_datatypes_flag, String iSchemaName ) throws SQLException, XMLBadDataException {
		
		// Unlike the other overload, this builds the model on demand, uses table_prefix both as
		// the schema for buildTableStruct and as the schema for the inserts, and does not reset
		// batchCount or X_ROWCOUNTER.
		if( null == tables ) this.buildTableStruct(table_prefix, isFillerPrefix, isTypedColumnPostfix, use_datatypes_flag, iSchemaName );
		
		int rcount = 1;
		loadRecords = new LinkedHashMap <String, XmlLoadRecord>();
		this.rollCount = 1;
		while( reader.hasNext() ){
			try {
				XMLEvent event = reader.nextEvent();
				if( event.isStartElement() ){
					loader( table_prefix, load_id, reader, event, null, 0, rcount++, con );
				}
			} catch ( XMLStreamException xse ){
	 			xse.printStackTrace();
	 			throw new XMLBadDataException(xse.getMessage(), xse);
			}
		}
		{
			Iterator iter = preparedStatements.keySet().iterator();
			while( iter.hasNext() ){
				String key = (String)iter.next();
				XmlPreparedStatement pstmt = preparedStatements.get(key);
			}
			close();
			preparedStatements = null;
		}
		return load_id;
	}
	
	

	/**
	 * Per-table counters from the latest load; each loadData call replaces the map.
	 */
	public LinkedHashMap<String, XmlLoadRecord> getLoadRecords() {
		return this.loadRecords;
	}
	
	
	/*
	 * close - Closes the prepared statements
	 */
	public void close(){
		// Can be called before any load; a failure closing one statement is ignored so the
		// remaining ones still get closed. The map itself is left in place.
		if(preparedStatements == null) return;
		Iterator iter = preparedStatements.keySet().iterator();
		while( iter.hasNext() ){
			String key = (String)iter.next();
			XmlPreparedStatement pstmt = preparedStatements.get(key);
			try {
				pstmt.getPreparedStatement().close();
			} catch ( Exception sqe ){
				
			}
		}
	}
	
	
	/**
	 * Deletes this load's rows only from tables that isAllNull reports as all-null, which includes
	 * tables never registered in nullTables. The load id is bound as a parameter; on failure the
	 * error and the SQL with its value are logged, and the statement is closed either way.
	 */
	public void clearData( String load_id, Connection con ) throws SQLException {
		
		Iterator iter = tables.keySet().iterator();
		while( iter.hasNext() ){
			String key = (String)iter.next();
			XmlDocumentTable tl = tables.get(key);
			if(this.isAllNull(tl.getTableName()) ) {
				String table_name_string = tl.getDDLString("DELETE");
				PreparedStatement stmt = con.prepareStatement( table_name_string + " WHERE LOAD_ID=?" );
				try {
					stmt.setString( 1, load_id );
					stmt.execute();
				} catch ( SQLException se1 ) {
					ServerLogger.error(this, se1);
					ServerLogger.info(this,table_name_string + " WHERE LOAD_ID='" + load_id +"'");
				}
				stmt.close();
			}
		}
	}
	
	
	
	/**
	 * Returns true for a text event whose trimmed content fails StringUtil.isValid, so callers
	 * treat it as ignorable whitespace.
	 */
	private boolean checkChar( XMLEvent event ) {
		if( event.isCharacters() ){
			Characters cr = event.asCharacters();
			String vs = cr.getData();
			if( !StringUtil.isValid(vs.trim()) ){
				return true;
			}
		} else {
			if( event.isCharacters() ){
				Characters chars = event.asCharacters();
				String vs1 = chars.getData();
				String vs2 = vs1.replaceAll("\n", "__xxnl__");
				if( vs2.trim().equalsIgnoreCase("__xxnl__") ){
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * loader
	 * 
	 * @param iSchemaName
	 * @param load_id
	 * @param reader
	 * @param event
	 * @param path
	 * @param parent_id
	 * @param current_id
	 * @param conn
	 * @throws SQLException
	 */
	private void loader( String iSchemaName, String load_id, XMLEventReader reader, XMLEvent event, String path, int parent_id, int current_id, Connection conn ) throws SQLException, XMLBadDataException {
		// The statement cache is created lazily because loadData does not set it up before the
		// first call.
		if( preparedStatements == null ){
			preparedStatements = new LinkedHashMap <String, XmlPreparedStatement> ();
		}
		
		// event is the record's start tag; its local name picks the table, and elements with no
		// table return at once with nothing consumed.
		String tableName = event.asStartElement().getName().getLocalPart();
		String xmlns = event.asStartElement().getName().getPrefix();
		debuglog( tableName + " : " + xmlns + " : " + (X_ROWCOUNTER++) );
		Iterator it = event.asStartElement().getNamespaces();
		String xmlnamespaces = "";
		boolean first = true;
		while( it.hasNext() ){
			Namespace n = (Namespace )it.next();
			xmlnamespaces = xmlnamespaces + ((first)?"":" ") + n.toString();
			first = false;
		}
		XmlDocumentTable table = tables.get(tableName);
		if( table == null ) return;
		
		XmlPreparedStatement pstmt = null;
		try {
		
			// Statements are cached by table name, so rows for the same table from different
			// depths share one batch.
			if( preparedStatements.containsKey(table.getTableName()) ) {
				pstmt = preparedStatements.get( table.getTableName() );
			} else {
				pstmt = new XmlPreparedStatement( table.getInsertStatement(iSchemaName), conn, G_BATCH_SIZE );
				preparedStatements.put( table.getTableName(), pstmt );
			}
			
			// Each row added for a table increments that table's XmlLoadRecord.
			XmlLoadRecord loadRecord = null;
			if( loadRecords.containsKey(table.getTableName()) ) {
				loadRecord = loadRecords.get( table.getTableName() );
			} else {
				loadRecord = new XmlLoadRecord( table.getTableName() );
				loadRecords.put( table.getTableName(), loadRecord );
			}
			
			// Column name to value for this one record; every call builds its own map, so nested
			// records do not mix their columns.
			LinkedHashMap<String,String> recordEColumns = new LinkedHashMap<String,String>();
			
			while( reader.hasNext() ) {
				String recordData = null;
				try {
					XMLEvent localEvent = reader.nextEvent();
					// skip whitespace-only text and comments
					while( checkChar(localEvent) || localEvent.getEventType() == XMLStreamConstants.COMMENT ){
						localEvent = reader.nextEvent();
					}
					
					// The record ends at the end tag with the same local name, ignoring case.
					if( localEvent.isEndElement() && localEvent.asEndElement().getName().getLocalPart().equalsIgnoreCase(tableName) ) {
						if( table != null ) {
							// XMLNS is overwritten with the record's own prefix, replacing any
							// child prefix stored earlier.
							recordEColumns.put("XMLNS", xmlns );
							recordEColumns.put("XMLSPACES", xmlnamespaces );
							// These defaults matter only for records that had no child, because
							// every child step sets LOAD_ID, RECORD_ID and PARENT_ID itself. For
							// example, an empty record read as rcount 3 gets RECORD_ID "3" and
							// PARENT_ID "0".
							if(!recordEColumns.containsKey("LOAD_ID")) recordEColumns.put("LOAD_ID", load_id );
							if(!recordEColumns.containsKey("RECORD_ID")) recordEColumns.put("RECORD_ID", Integer.toString(current_id) );
							if(!recordEColumns.containsKey("PARENT_ID")) recordEColumns.put("PARENT_ID", "0" );
							// End of the record: add it to the batch
							ServerLogger.debug(this, pstmt );
							ServerLogger.debug(this,  "        " + recordEColumns );
							table.prepareData( pstmt.getPreparedStatement(), recordEColumns );
							pstmt.getPreparedStatement().addBatch();
							loadRecord.add();
							batchCount++;
							// checkBatch receives the incremented count and returns the count to
							// keep; when the batch is flushed is decided inside
							// XmlPreparedStatement.
							batchCount = pstmt.checkBatch(batchCount);
						}
						break;
					}
					
					recordEColumns.put( "LOAD_ID", load_id );
					recordEColumns.put( "RECORD_ID", Integer.toString(current_id) );
					
					XMLEvent nLocalEvent = localEvent;
					while( nLocalEvent.getEventType() == XMLStreamConstants.COMMENT ){
						nLocalEvent = reader.nextEvent();
						while( checkChar(nLocalEvent) ){		// skip whitespace-only text
							nLocalEvent = reader.nextEvent();
						} 
					}
					localEvent = nLocalEvent;
					// At this point the event is expected to be a child's start tag.
					String childName = localEvent.asStartElement().getName().getLocalPart();
					recordEColumns.put("XMLNS", localEvent.asStartElement().getName().getPrefix() );
					
					
					// The name returned here is used both to look up the column and as the key the
					// value is stored under.
					childName = XMLReservedNames.checkColumnName( childName );
					
					
					// Check for post and self parent references
					
					XmlDocumentColumn attrs = table.getColumn( childName );					
					// parentref columns come from buildTableStruct for nested parent nodes, so
					// these children are read as records of their own.
					if( ( attrs != null && "parentref".equalsIgnoreCase(attrs.type) )
							|| ( attrs != null && "selfreference".equalsIgnoreCase(attrs.databaseType) ) ){								
							
						recordEColumns.put("PARENT_ID", Integer.toString(parent_id) );
						// The column named after the child element, in upper case, stores this
						// record's id; the nested call receives the same id as its parent_id,
						// which links the child row back. For example, record 1 with a nested
						// child taken as rollCount 1 gives the child row RECORD_ID 1 and PARENT_ID
						// 1.
						recordEColumns.put(localEvent.asStartElement().getName().getLocalPart().toUpperCase(), Integer.toString(current_id) );
						// Element names are joined with underscores, for example "Order", then
						// "Order_Line".
						String sub_path = null == path ? ""+tableName : path + "_" + tableName;
						// It the table is in heyperarchy, send heyperarchy to next
						loader( iSchemaName, load_id, reader, localEvent, sub_path, current_id, rollCount++, conn );		// if there are no children, this will be returned imediately
					
					} else {
						recordEColumns.put("PARENT_ID", Integer.toString(parent_id) );
						recordData = null;
						XMLEvent cdataEvent = null;
						try {
							// Reads the first content event of a plain value child.
							cdataEvent = reader.nextEvent();
						} catch ( Exception xse ){
							throw new XMLBadDataException(xse.getMessage(), xse);
						}
						while( checkChar(cdataEvent) ){		// skip whitespace-only text
							cdataEvent = reader.nextEvent();
						}
						// An empty child such as a self-closing tag stores nothing, so its column
						// is absent from the record map.
						if( cdataEvent.isEndElement() ) { // the child has no data 
						} else {
							// Text split over several character events is concatenated up to the
							// first end tag, which closes the child.
							recordData = cdataEvent.asCharacters().getData();
							// Marks the table as holding data, so isAllNull turns false and
							// clearData then leaves this table alone.
							nullTables.put(table.getTableName(), false);
							while( !cdataEvent.isEndElement() ){
								cdataEvent = reader.nextEvent();
								if( cdataEvent.isCharacters()) {
									recordData = recordData + cdataEvent.asCharacters().getData();
								} 
							}			
							if(trimLeadTrailNL && recordData != null) {
								recordData = StringUtil.removeStartEndNL(recordData);
							}
							
	 						// A later child with the same name overwrites the earlier value in
	 						// this record.
	 						recordEColumns.put( childName, recordData );
							
							// Check to see if this is the end for the parent
							if( cdataEvent.isEndElement() && cdataEvent.asEndElement().getName().getLocalPart().equalsIgnoreCase(tableName)) {
								if( table != null ) {
									table.prepareData( null, recordEColumns );
								} 
								break;
							}
						}
					}
				} catch ( XMLStreamException xse ){
		 			ServerLogger.error(this, xse);
		 			xse.printStackTrace();
		 			throw new XMLBadDataException(xse.getMessage(), xse);
				}
			}
		} finally {
			// Runs on every exit from a mapped element, including nested returns and exceptions,
			// so whatever the statement holds pending is executed each time.
			ServerLogger.debug(this,pstmt);
			pstmt.executeBatch();
		}
	}
	
	
	
	/**
	 * getMapString
	 * 
	 * @param num        - Indentation
	 * @return String    - Text dump of the map
	 */
	public String getMapString( int num ){
		// Example: with num 2, name "Order" and type "parent", the line is two spaces, "Order"
		// padded to 30, "parent" padded to 7, then "(0)". Children are indented by two more, and
		// each one is followed by an extra newline.
		String post = StringUtil.rpad("",num," ")+StringUtil.rpad(this.name,30," ")+StringUtil.rpad(this.type,7," ")+"(" + this.maxLength + ")\n";
		Iterator it = attributes.iterator();
		while( it.hasNext() ){
			XmlDocumentMap map = (XmlDocumentMap)it.next();
			post = post + map.getMapString(num+2) + "\n";
		}
		return post;
	}
	
	
	/**
	 * getMapXml 
	 * 
	 * @return String         == Return a xml description of the map
	 */
	public String getMapXml(){
		String ret = "";
		if( orderedObjects.size() == 0 ) return "";
		// Only the first ordered entry is dumped, and it is cast to a map node.
		XmlDocumentMap table = (XmlDocumentMap)orderedObjects.get(0);
		ret = table.walkMap();
		return ret;
	}

	
	/**
	 * walkMap
	 * 
	 * @return String        - XML Eq of map
	 */
	public String walkMap(){
		String ret = "";
		// Any type other than "parent", including null, is written as a column. Parents recurse
		// over orderedObjects, so the output follows document order, with names and comments
		// inserted as they are.
		if( !"parent".equalsIgnoreCase(type) ) {
			ret = ret + "<column><name>"+this.name+"</name><comment>"+comment+"</comment><type>"+this.type+"</type><datatype>"+this.datatype+"</datatype></column>"; 
		} else {
			ret = ret + "<table><name>"+this.name+"</name>"; 
			Iterator iter = orderedObjects.iterator();
			while( iter.hasNext() ){
				XmlDocumentMap child = (XmlDocumentMap)iter.next();
				ret = ret + child.walkMap();
			}
			ret = ret + "</table>"; 
		}
		return ret;
	}
	
	

	/**
	 * getMapXmlRes  - For reading resource files, this needs to dump in the table table directive 
	 * 
	 * @return String    - The xml resource file
	 */
	public String getMapXmlRes(){
		// Unlike walkMap, this does not wrap the current node itself; it starts from its children
		// and walks attributes.
		String ret = "";
		Iterator it = this.attributes.iterator();
		while( it.hasNext() ){
			XmlDocumentMap map = (XmlDocumentMap)it.next();
			if( "parent".equalsIgnoreCase(map.type) ){
				ret = ret + "<table><name>"+map.name+"</name>"; 
				ret = ret + map.getMapXmlRes();
				ret = ret + "</table>";
			} else {
				ret = ret + "<column><name>"+map.name+"</name><comment>"+map.comment+"</comment><type>"+map.type+"</type><datatype>"+map.datatype+"</datatype></column>";
			}
		}
		return ret;
	}
	
	

	/**
	 * getMapJson
	 * 
	 * @return String
	 */
	public String getMapJson(){
		// Example: children a (value) and b (parent holding value c) give
		// {"record":"column","name":"a",...},{"record":"table","name":"b","columns":[{"record":"column","name":"c",...}]}.
		// Objects are joined by "},{" inside one outer pair of braces, and a node without children
		// gives "{}".
		String ret = "{";
		Iterator it = this.attributes.iterator();
		boolean first = true;
		while( it.hasNext() ){
			XmlDocumentMap map = (XmlDocumentMap)it.next();
			if( "parent".equalsIgnoreCase(map.type) ){
				ret = ret + ((first)?"":"},{")+"\"record\":\"table\",\"name\":\""+map.name+"\",\"columns\":[";
				ret = ret + map.getMapJson();
				ret = ret + "]";
			} else {
				ret = ret + ((first)?"":"},{")+"\"record\":\"column\",\"name\":\""+map.name+"\",\"type\":\""+map.type+"\",\"datatype\":\""+map.datatype+"\"";
			}
			first = false;
		}
		return ret+"}";
	}
	
	

	/**
	 * getTableStrings  - Debug output of the tables and their insert statements
	 * 
	 * @param schema      - schema owner
	 * @return String     - a buncha sql statements
	 */
	public String getTableStrings( String schema ){
		// For each table, its toString and its insert statement, one per line.
		String ret = "";
		Iterator iter = this.tables.keySet().iterator();
		while( iter.hasNext() ){
			String skey = (String)iter.next();
			XmlDocumentTable table = tables.get(skey);
			ret = ret + table + "\n";
			ret = ret + table.getInsertStatement( schema ) + "\n";
		}
		return ret;
	}
	
	/**
	 * True only at the start of a build, until the first parent child is met. That first nested
	 * call gets iSchemaName as its leader; the later nested calls get null. Every table built
	 * while this is false gets setOverrideName with the leader it received, so only the first
	 * nested table is given the schema name and the others are given null.
	 */
	public boolean leaderOn;
	
	/**
	 * buildTableStruct
	 * 
	 * @param schema
	 * @param isFillerPrefix
	 * @param isTypedColumnPostfix
	 * @param use_datatypes_flag
	 * @param iSchemaName
	 */
	public void buildTableStruct( String schema, String isFillerPrefix, String isTypedColumnPostfix, boolean use_datatypes_flag, String iSchemaName ){
		// The map is replaced so a rebuild starts empty, and the root is processed with a null
		// path.
		this.leaderOn = true;
		this.tables = new LinkedHashMap<String,XmlDocumentTable>();
		buildTableStruct( schema, isFillerPrefix, isTypedColumnPostfix, this.attributes,this.name,null,use_datatypes_flag,iSchemaName );
	}
	
	

	/**
	 * mergeTables
	 * 
	 * @param table
	 * @param table1
	 */
	private void mergeTables( XmlDocumentTable table, XmlDocumentTable table1 ){
		// Merging a table
		// Ok tables already exist at this point, we need to merge the tables.. 
		
		// Add columns
		Iterator siter = table.getColumns().keySet().iterator();
		// Runs a union in both directions over the stored table's columns: a key held by only one
		// table is added to the other, and where both hold it, a parentref version is copied
		// across.
		while( siter.hasNext() ) {
			String key = (String)siter.next();
			XmlDocumentColumn tcol = table.getColumn(key);
			XmlDocumentColumn tcol1 = table1.getColumn(key);
			if( tcol1 == null && tcol != null ) {
				table1.addColumn( tcol );
			} else if ( tcol1 != null && tcol == null ) {
				table.addColumn( tcol1 );
			} else {
				if( tcol.type != null && "parentref".equalsIgnoreCase(tcol.type) ){
					table1.addColumn( tcol );
				} else if( tcol1.type != null && "parentref".equalsIgnoreCase(tcol1.type) ){
					table.addColumn( tcol1 );
				}
			}
		}
		// Afterwards the stored table holds every column of the new table, and the new table's
		// version replaces any same-named column whose type is set.
		siter = table1.getColumns().keySet().iterator();
		while( siter.hasNext() ) {
			String key1 = (String)siter.next();
			if( table.getColumn(key1)==null ) {
				table.addColumn( table1.getColumn(key1) );
			} else if( table1.getColumn(key1).type != null ){
				table.addColumn( table1.getColumn(key1) );
			}
		}
	}
	
	
	
	/**
	 * buildTableStruct     - Builds the table model for the xml file from the map,
	 *                        recursing into parent nodes
	 *                        
	 * @param schema
	 * @param isFillerPrefix
	 * @param isTypedColumnPostfix
	 * @param newAttrs
	 * @param table
	 * @param path
	 * @param use_datatypes_flag
	 * @param iSchemaName
	 */			
	private void buildTableStruct( String schema, String isFillerPrefix, String isTypedColumnPostfix, ArrayList<XmlDocumentMap> newAttrs, String table, String path, boolean use_datatypes_flag, String iSchemaName ){
		// Tables are keyed by element name, so an element name that occurs at several places
		// shares one table. The first occurrence creates and registers it, and later occurrences
		// are merged into it.
		XmlDocumentTable tabl = tables.get(table);
		if(null == tabl ){
			// The namespace lookup only searches this node's children and grandchildren. When path
			// equals the table name, it copies from the matching child; otherwise it copies from
			// the grandchild named table, under a child whose name starts the path. Deeper tables
			// keep whichever namespace values were set last, and single quotes become double
			// quotes.
			if( path != null ){
				Iterator iter = this.attributes.iterator();
				while( iter.hasNext() ){
					XmlDocumentMap map = (XmlDocumentMap)iter.next();
					if( path.equalsIgnoreCase(table) ){
						if( map.name.equalsIgnoreCase(table) ) {
							this.xmlns = map.xmlns;
							this.xmlnamespaces = map.xmlnamespaces.replaceAll("'","\"");
							break;
						}
					} else if ( path.startsWith(map.name) ) {
						Iterator iter1 = map.attributes.iterator();
						while( iter1.hasNext() ){
							XmlDocumentMap map1 = (XmlDocumentMap)iter1.next();
							if( map1.name.equalsIgnoreCase(table) ) {
								this.xmlns = map1.xmlns;
								this.xmlnamespaces = map1.xmlnamespaces.replaceAll("'","\"");
								break;
							}
						}
					}
				}
			}
			XmlDocumentTable ntable = new XmlDocumentTable( schema, table, path, isFillerPrefix, isTypedColumnPostfix, this.xmlns, this.xmlnamespaces  );
			ntable.setUseDataTypes( use_datatypes_flag );
			ntable.setSkipControlCols( skipControlCols );
			if( leaderOn == false ) {
				ntable.setOverrideName(iSchemaName);
			}
			
			// The root call has a null path, so the root element never becomes a stored table,
			// though its columns are still built on ntable.
			if( null != path )
			{
				tables.put( table, ntable );
				orderedObjects.add( ntable );
				// Each registered table counts as all-null until loader stores a value for it.
				nullTables.put(ntable.getTableName(), true );
			}
			
			Iterator iter1 = newAttrs.iterator();
			while( iter1.hasNext() ){
				XmlDocumentMap attr = (XmlDocumentMap)iter1.next();
				// Value nodes and, when addNullCols is set, untyped nodes become char columns;
				// parent nodes become parentref columns and tables of their own.
				if( "value".equalsIgnoreCase(attr.type) ){
					ntable.addColumn(attr, "char");
				} else if( attr.type == null && this.addNullCols ){
					ntable.addColumn(attr, "char");
				} else if( "parent".equalsIgnoreCase(attr.type)  ){
					ntable.addColumn( attr, "parentref");
					String path_0 = (null == path)?""+attr.name:path + "_" + attr.name;
					String leader = null;
					if( leaderOn ) {
						leader = iSchemaName;
						leaderOn = false;
					}
					// The recursion passes the child's own nodes and the longer path, so nested
					// parents become tables keyed by their own names.
					buildTableStruct( schema, isFillerPrefix, isTypedColumnPostfix, attr.attributes, attr.name, path_0, use_datatypes_flag, leader  );
				}
			}	
		} else {
			// For an already seen table, the namespace lookup is repeated only for elements with
			// this exact name; for all others the namespace fields keep their last values.
			if( table.equalsIgnoreCase("IsirCode") && path != null ){
				Iterator iter = this.attributes.iterator();
				while( iter.hasNext() ){
					XmlDocumentMap map = (XmlDocumentMap)iter.next();
					if( path.equalsIgnoreCase(table) ){
						if( map.name.equalsIgnoreCase(table) ) {
							this.xmlns = map.xmlns;
							this.xmlnamespaces = map.xmlnamespaces.replaceAll("'","\"");
							break;
						}
					} else if ( path.startsWith(map.name) ) {
						Iterator iter1 = map.attributes.iterator();
						while( iter1.hasNext() ){
							XmlDocumentMap map1 = (XmlDocumentMap)iter1.next();
							if( map1.name.equalsIgnoreCase(table) ) {
								this.xmlns = map1.xmlns;
								this.xmlnamespaces = map1.xmlnamespaces.replaceAll("'","\"");
								break;
							}
						}
					}
				}
			}
			// A temporary table is built from this occurrence's children, still recursing into
			// nested parents, and is merged into the stored table rather than registered itself.
			XmlDocumentTable ntable = new XmlDocumentTable( schema, table, path, isFillerPrefix, isTypedColumnPostfix, this.xmlns, this.xmlnamespaces  );
			if( leaderOn == false ) {
				ntable.setOverrideName(iSchemaName);
			}
			Iterator iter1 = newAttrs.iterator();
			while( iter1.hasNext() ){
				XmlDocumentMap attr = (XmlDocumentMap)iter1.next();
				if( "value".equalsIgnoreCase(attr.type) ){
					ntable.addColumn(attr, "char");
				} else if( attr.type == null && this.addNullCols ){
					ntable.addColumn(attr, "char");
				} else if( "parent".equalsIgnoreCase(attr.type)  ){
					ntable.addColumn( attr, "parentref");
					String path_0 = (null == path)?""+attr.name:path + "_" + attr.name;
					String leader = null;
					if( leaderOn ) {
						leader = iSchemaName;
						leaderOn = false;
					}
					buildTableStruct( schema, isFillerPrefix, isTypedColumnPostfix, attr.attributes, attr.name, path_0, use_datatypes_flag, leader  );
				}
			}	
			// Merging gives the stored table the columns found only at this occurrence.
			this.mergeTables(tabl, ntable);
		}
	}


}
