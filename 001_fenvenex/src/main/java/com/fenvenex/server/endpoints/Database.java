package com.fenvenex.server.endpoints;

import com.fenvenex.exception.RestServiceException;
import com.fenvenex.server.main.ServerConsoleHandler;
import com.fenvenex.server.main.ServerPropertyUtil;
import com.fenvenex.server.services.NonceHandler;
import com.fenvenex.server.services.absRestEndpoint;
import com.fenvenex.utilities.DataConnection;
import com.fenvenex.utilities.dbConnectFactory;
import com.fenvenex.utilities.parser.ParserEngine;
import com.fenvenex.utilities.parser.table.TableConstants;
import com.fenvenex.utilities.parser.table.TableParseException;
import com.fenvenex.utilities.parser.table.absRow;
import com.fenvenex.utilities.parser.table.absTable;
import com.fenvenex.utilities.remote.DatabaseEntry;
import com.fenvenex.utilities.remote.RunRecord;
import com.fenvenex.utilities.string.StringUtil;
import com.fenvenex.utilities.string.UuidUtil;

import java.io.ByteArrayInputStream;
import java.util.concurrent.ConcurrentHashMap;

public class Database extends absRestEndpoint {
	
	private String databaseUUID; 
	private String databaseName;
	
	public Database(NonceHandler n) {
		super(n);
		setEndpointDescription("Databases");
	}

	protected void resolveRequest() throws RestServiceException {

		// Fields persist on the endpoint instance, so both are cleared first; a key absent from
		// the post content leaves that field null.
		databaseUUID = null;
		databaseName = null;
		if(getUri().getPostContent() != null) {
			for(String _key: getUri().getPostContent().keySet()) {
				// Keys match case-insensitively; if both "uuid" and "name" are sent, lookups below
				// use the uuid and ignore the name.
				if(_key.equalsIgnoreCase("uuid"))
					this.databaseUUID = getUri().getPostContent().get(_key);
				else if(_key.equalsIgnoreCase("name"))
					this.databaseName = getUri().getPostContent().get(_key);
			}
		} else {
			databaseUUID = null;
			databaseName = null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public int processGet() throws RestServiceException {
		/* @formatter:off
		 * 
		 * Get one or all database connections
		 * 
		 * @formatter:on
		 */
		
		int status = HTTP_200_OK;
		DatabaseEntry found = null;
		
		resolveRequest();
		
		@SuppressWarnings("rawtypes")
		ConcurrentHashMap dbconn = (ConcurrentHashMap) globalContext.get("database.connections");
		// A uuid that misses still returns 200 with an empty object; only the message says it was
		// not found.
		if(StringUtil.isValid(databaseUUID)) {
			found = (DatabaseEntry) dbconn.get(databaseUUID);
			if(found != null) {
				status = HTTP_200_OK;
				responsePayload = found.getJsonString();
				message = "Database connection found";
			} else {
				status = HTTP_200_OK;
				responsePayload = "{}";
				message = "Database for uuid " + databaseUUID + " not found";
			}
		} else if(StringUtil.isValid(databaseName)) {
			found = null;
			// Name lookup is a linear, case-insensitive scan over entryname and takes the first
			// match in map iteration order, so duplicate names resolve unpredictably.
			for(Object key: dbconn.keySet()) {
				DatabaseEntry t = (DatabaseEntry) dbconn.get((String) key);
				if(t.getEntryname().equalsIgnoreCase(databaseName)) {
					found = t;
					break;
				}
			}
			if(found != null) {
				status = HTTP_200_OK;
				responsePayload = found.getJsonString();
				message = "Database connection found";
			} else {
				status = HTTP_200_OK;
				responsePayload = "{}";
				message = "Database named " + databaseName + " not found";

			}
			
		} else {
			// With neither uuid nor name, every entry is returned as a JSON array; an empty map
			// yields "[]".
			responsePayload = "[";
			boolean first = true;
			for(Object key: dbconn.keySet()) {
				DatabaseEntry t = (DatabaseEntry) dbconn.get((String) key);
				responsePayload += (first?"":",") + t.getJsonString();
				first = false;
			}
			responsePayload += "]";
		}
		
		
		return status;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int processPost() throws RestServiceException {
		/* @formatter:off
		 * 
		 * Create a database connection
		 * 
		 * @formatter:on
		 */

		try {
			
			ConcurrentHashMap<String,DatabaseEntry> dbconn = (ConcurrentHashMap<String, DatabaseEntry>) globalContext.get("database.connections");
			
			ByteArrayInputStream bais = new ByteArrayInputStream(body);

			ParserEngine pe;
			/* can upload multiple rows */
			pe = new ParserEngine(TableConstants.T_JSON, TableConstants.P_DATA);
			pe.parse(bais);

			// Rows are read from the table named "top"; each row is one connection to create or
			// replace.
			absTable t = pe.getTables().get("top");
			for(absRow r: t.getRows()) {
				DatabaseEntry existing = null;
				DatabaseEntry in = new DatabaseEntry((String) r.get("name"));
				
				in.setUuid((String) r.get("uuid"));
				// A row without a uuid gets a fresh one and is always added; a row with a uuid is
				// looked up so its stored password can be kept.
				if(!StringUtil.isValid(in.getUuid())) {
					in.setUuid(UuidUtil.generate());
				} else {
					/* grab the existing db from the hashmap */
					existing = dbconn.get(in.getUuid());
				}
				
				if(r.get("entryname") != null)
					in.setEntryname((String) r.get("entryname"));
				in.setDatabasetype((String) r.get("databasetype"));
				in.setHostname((String) r.get("hostname"));
				in.setPort((String) r.get("port"));
				in.setDbSid((String) r.get("dbSid"));
				in.setUsername((String) r.get("username"));
				// "true" as text, or a JSON true, which the parser gives as "1"
				String qo = String.valueOf(r.get("queryonly")).trim();
				in.setQueryOnly("true".equalsIgnoreCase(qo) || "1".equals(qo));
				// An empty or missing password keeps the existing entry's password, so clients can
				// update other fields without resending it. A new entry without one gets no
				// password set.
				String pwd = (String) r.get("password");
				if (StringUtil.isValid(pwd)) {
					in.setPassword(pwd);
				} else if (existing != null) {
					in.setPassword(existing.getPassword());
				}
				// The old entry is removed and replaced whole, so any field absent from the row
				// becomes whatever the parser returns for it, not the previous value.
				if(dbconn.containsKey(in.getUuid())) {
					message = "Connection updated";
					dbconn.remove(in.getUuid());
				} else 					
					message = "Connection added";
				dbconn.put(in.getUuid(), in);
				
				// Properties are saved after every row, so a multi-row upload that fails partway
				// leaves earlier rows saved.
				ServerPropertyUtil.saveProps(globalContext);
			}
			
			// The response lists all connections, not just the ones uploaded.
			responsePayload = "[";
			boolean first = true;
			for(String uuid: dbconn.keySet()) {
				DatabaseEntry server = dbconn.get(uuid);
				responsePayload += (first?"":",") + server.getJsonString();
				first = false;
			}
			responsePayload += "]";

			
		} catch(TableParseException tpe) {
			ServerConsoleHandler.error(this, tpe);
			throw new RestServiceException(tpe.getMessage(), tpe);
		}
		
		
		return HTTP_200_OK;
	}

	@Override
	public int processPut() throws RestServiceException {
		/* @formatter:off
		 * 
		 * @XXX PUT AND POST BOTH ADD TO THE SERVER!!!
		 * 
		 * @formatter:on
		 */

		return processPost();
	}

	@Override
	public int processDelete() throws RestServiceException {
		/* @formatter:off
		 * 
		 * Given a uuid or name remove the matching database connection
		 * 
		 * @formatter:on
		 */
		
		String status = "OK";
		String statusText = "";

		int rc = HTTP_200_OK;
		@SuppressWarnings("unchecked")
		DatabaseEntry found = null;
		DatabaseEntry t;

		resolveRequest();
		
		@SuppressWarnings("rawtypes")
		ConcurrentHashMap dbconn = (ConcurrentHashMap) globalContext.get("database.connections");
		
		// Removal by uuid saves and reports success only if an entry existed; a missing uuid
		// leaves status "OK" with an empty message.
		if(StringUtil.isValid(databaseUUID)) {
			found = (DatabaseEntry) dbconn.get(databaseUUID);
			dbconn.remove(databaseUUID);
		} else if(StringUtil.isValid(databaseName)) {
			for(Object key: dbconn.keySet()) {
				t = (DatabaseEntry) dbconn.get((String) key);
				if(t.getEntryname().equalsIgnoreCase(databaseName)) {
					found = t;
					dbconn.remove(found.getUuid());
					break;
				}
			}
		} else {
			status = "ERROR";
			// This branch runs only when both name and uuid are invalid, so the bracketed value is
			// the uuid as given.
			statusText = "Database connection [" + (StringUtil.isValid(databaseName)?databaseName:databaseUUID) + "] not found";
		}
		
		if(found != null) {
			
			ServerPropertyUtil.saveProps(globalContext);

			status = "SUCCESS";
			statusText = "Database connection [" + found.getEntryname() + "] removed";
		}
		
		responsePayload = "{\"status\":"+RunRecord.q(status)+",\"message\":"+RunRecord.q(statusText)+"}";

		return rc;
	}

	@Override
	public int processOptions() throws RestServiceException {
		/* @formatter:off
		 * 
		 * Verify a database connection
		 * 
		 * @formatter:on
		 */

		int rc = HTTP_200_OK;
		DatabaseEntry found = null;
		DatabaseEntry t;
		String status = "OK";
		String statusText = "";

		resolveRequest();
		
		@SuppressWarnings("rawtypes")
		ConcurrentHashMap dbconn = (ConcurrentHashMap) globalContext.get("database.connections");
		
		if(StringUtil.isValid(databaseUUID)) {
			found = (DatabaseEntry) dbconn.get(databaseUUID);
		} else if(StringUtil.isValid(databaseName)) {
			for(Object key: dbconn.keySet()) {
				t = (DatabaseEntry) dbconn.get((String) key);
				if(t.getEntryname().equalsIgnoreCase(databaseName)) {
					found = t;
					break;
				}
			}
		} else {
			status = "ERROR";
			statusText = "Database connection [" + (StringUtil.isValid(databaseName)?databaseName:databaseUUID) + "] not found";
		}
		
		if(found != null) {
			DataConnection conn = null;
			try {
				// Opening a connection is the verification; it is closed in finally whether or not
				// the attempt succeeds.
				conn = dbConnectFactory.getConnect(found.getDatabasetype(), found.getHostname(), found.getPort(), found.getDbSid(), found.getUsername(), found.getPassword(), found.getEntryname());
				status = "SUCCESS";
				statusText = "Database connection [" + found.getEntryname() + "] succeeded";
			} catch(Exception e){
				status = "ERROR";
				Throwable cause = e;
				// Walks the cause chain to the first non-empty message, stopping at the root. If
				// the root has none, the class name is reported instead.
				while (true) {
					String msg = cause.getMessage();
					if ((msg != null && !msg.isEmpty()) || cause.getCause() == null) {
						break;
					}
					cause = cause.getCause();
				}
				String detail = cause.getMessage();
				statusText = (detail != null) ? detail : cause.getClass().getSimpleName();
				ServerConsoleHandler.error(this, "Verify database [" + found.getEntryname() + "] failed: " + statusText);
				ServerConsoleHandler.error(this, e);
			} finally {
				if(conn != null)
					conn.easyClose();
			}
		} 
		
		// Verify failures still return HTTP 200; the outcome is carried in the status field.
		responsePayload = "{\"status\":"+RunRecord.q(status)+",\"message\":"+RunRecord.q(statusText)+"}";

		return rc;
	}

	@Override
	public int processPatch() throws RestServiceException {
		responsePayload = "unsupported";
		message = "";
		return HTTP_501_NOT_IMPLEMENTED;
	}
}
