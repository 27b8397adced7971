/*
 * Chooses one table parser engine from a type code and passes connection, schema, prefix and table
 * requests through to it. Construction fixes the engine; every later call acts on that one
 * instance.
 */
package com.fenvenex.utilities.parser;

import com.fenvenex.utilities.DataConnection;
import com.fenvenex.utilities.parser.delimited.DelimitedParserEngine;
import com.fenvenex.utilities.parser.fixed.FixedParserEngine;
import com.fenvenex.utilities.parser.json.JsonParserEngine;
import com.fenvenex.utilities.parser.sqlloader.SqlLoaderParserEngine;
import com.fenvenex.utilities.parser.table.TableConstants;
import com.fenvenex.utilities.parser.table.TableParseException;
import com.fenvenex.utilities.parser.table.absParserEngine;
import com.fenvenex.utilities.parser.table.absTable;
import com.fenvenex.utilities.parser.xml.XmlParserEngine;

import java.io.InputStream;
import java.util.LinkedHashMap;

public class DeparserEngine {
	private absParserEngine engine = null;
	
	/**
	 * mode is passed unchanged to whichever engine is built; a type code matching none of the five
	 * cases leaves engine null.
	 */
	public DeparserEngine(int engineType, int mode ) { 
		absParserEngine e = null;
		
		switch(engineType) {
			case TableConstants.T_JSON 				: e = new JsonParserEngine(mode); break;
			case TableConstants.T_XML  			: e = new XmlParserEngine(mode); break;
			case TableConstants.T_DELIM				: e = new DelimitedParserEngine(mode); break;
			case TableConstants.T_FIXED 				: e = new FixedParserEngine(mode); break;
			case TableConstants.T_SQLLOADER 				: e = new SqlLoaderParserEngine(mode); break;
		}

		engine = e;
	}

	/**
	 * Same selection as the two-argument constructor, then hands the connection to the new engine.
	 */
	public DeparserEngine(int engineType, int mode, DataConnection conn ) { 
		absParserEngine e = null;
		
		switch(engineType) {
			case TableConstants.T_JSON 				: e = new JsonParserEngine(mode); break;
			case TableConstants.T_XML  			: e = new XmlParserEngine(mode); break;
			case TableConstants.T_DELIM				: e = new DelimitedParserEngine(mode); break;
			case TableConstants.T_FIXED 				: e = new FixedParserEngine(mode); break;
			case TableConstants.T_SQLLOADER 				: e = new SqlLoaderParserEngine(mode); break;
		}

		engine = e;
		engine.setConnection(conn);
		
	}
	
	public void assemble(InputStream source) throws TableParseException {
		
	} // assemble


	/**
	 * Fails with TableParseException instead of returning null when no engine was chosen.
	 */
	public LinkedHashMap<String, absTable> getTables() throws TableParseException {
		if ( engine != null ) {
			return engine.getTables();
		} else {
			throw new TableParseException("No Engine Started");
		}
	}

	public absParserEngine getEngine() {
		return engine;
	}
	

	/**
	 * Requires that a known type code chose an engine, since the call goes straight to it.
	 */
	public void setConnection(DataConnection conn) {
		engine.setConnection(conn);
		
	}
	
	public void setSchema(String schema) {
		engine.setSchema(schema);
	}

	
	public void setPrefix(String prefix) {
		engine.setPrefix(prefix);
	}
	
	
} // DeparserEngine
