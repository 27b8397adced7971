package com.fenvenex.utilities.remote;

import com.fenvenex.exception.CryptoException;
import com.fenvenex.exception.DataConnectionException;
import com.fenvenex.exception.RestServiceException;
import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.server.main.ServerThread;
import com.fenvenex.utilities.DataConnection;
import com.fenvenex.utilities.FileUtils;
import com.fenvenex.utilities.crypto.PgpUtil;
import com.fenvenex.utilities.dbConnectFactory;
import com.fenvenex.utilities.dbdata.DbDataMover;
import com.fenvenex.utilities.parser.ParserEngine;
import com.fenvenex.utilities.parser.json.JsonTable;
import com.fenvenex.utilities.parser.table.TableConstants;
import com.fenvenex.utilities.parser.table.absRow;
import com.fenvenex.utilities.stfwConnectUtility;
import com.fenvenex.utilities.string.Base64Util;
import com.fenvenex.utilities.string.BoolUtil;
import com.fenvenex.utilities.string.StringUtil;
import com.fenvenex.utilities.webservice.RestResponseData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.openpgp.PGPPublicKey;

/** Runs a query or a push in the database, then reports success or
 *  failure.  This class does the work; RunTracker does the
 *  recording. */
public class RequestExecutor extends ServerThread {
	private RemoteControlMessage request=null;
	private ServerObjectSpace globalContext=null;
	private FenvenexServerEntry server;
	private String nonce;
	private PgpUtil pgpUtil;
	private PGPPublicKey encryptKey;
	private stfwConnectUtility stfwutil;

	static final String QUERY_ONLY_MESSAGE = "Non-Query transactions are not enabled for this database";

	public RequestExecutor(ServerObjectSpace pGlobalContext,
							RemoteControlMessage request,
							FenvenexServerEntry server,
							String nonce) {
		this.globalContext=pGlobalContext;
		this.encryptKey=request.encryptKey;
		this.request=request;
		this.server=server;
		this.nonce=nonce;
		this.pgpUtil=(PgpUtil) globalContext.get("server.pgp.utility");
		this.stfwutil=new stfwConnectUtility();

		DatabaseEntry dbe=database();
		RunTracker.start(request, server, dbe==null ? null : dbe.getEntryname());

		info(this, "Request Thread for ["+request.requestId+"] created");
	}

	/** The main thread of this class */
	@Override
	public void threadMain() {
		info(this, "Request Thread for ["+request.requestId+"] started");

		// The order matters: the received step is recorded before any check, so a refused or
		// unknown request still shows who sent it and for which database.
		String reqid=request.requestId;
		DatabaseEntry dbe=database();

		RunTracker.begin(reqid, "received");
		RunTracker.detail(reqid, "received", "Request ID", reqid);
		RunTracker.detail(reqid, "received", "Type", request.requestType);
		RunTracker.detail(reqid, "received", "From",
			server.getEntryname()+" ("+server.getHostname()+":"+server.getPort()+")");
		RunTracker.detail(reqid, "received", "Database",
			dbe!=null ? dbe.getEntryname() : "Unknown ("+request.dbUuuid+")");
		RunTracker.done(reqid, "received");

		// Only Query databases accept only query requests; anything else is refused here, before
		// any connection is opened, and the failure lands on the accepted step.
		if (dbe!=null && dbe.isQueryOnly() && !request.requestType.equalsIgnoreCase("query")) {
			/** refused at the door, before anything runs */
			error(this, "Request ["+reqid+"] refused: ["+request.requestType
					+"] request for Only Query database ["+dbe.getEntryname()+"]");
			RunTracker.detail(reqid, "received", "Database setting", "Only Query");
			reportFailure(QUERY_ONLY_MESSAGE, "accepted");
			return;
		}

		/* check request type */
		if (request.requestType.equalsIgnoreCase("query") ||
				request.requestType.equalsIgnoreCase("push")) {
			/* this is a valid request type */
		} else {
			/* unknown request type */
			error(this, "  Request Thread for ["+request.requestId+"] error, type ["+request.requestType+"] is unknown.");
			// An unknown type fails the received step, since the accepted step has not begun yet.
			reportFailure("Unknown request type ["+request.requestType+"]", "received");
			return;
		}

		RunTracker.begin(reqid, "accepted");

		/** tell the central we are processing */
		request.status=1;
		request.statusMessage="Request of type ["+request.requestType+"] accepted.";
		// A failed status update does not stop the request; it is only noted on the run record.
		RunTracker.detail(reqid, "accepted", "Status sent",
			updateRequest() ? "Accepted" : "Accepted (FenveNex could not be told)");

		if (request.requestType.equalsIgnoreCase("query")) {
			runQuery();
		} else if (request.requestType.equalsIgnoreCase("push")) {
			pushData();
		}
	}

	private boolean updateRequest() {
		try {
			/** tell the central the current status */
			request.statusMessage=request.statusMessage.replace("\n", "");
			// The message is serialized with the key ID of the request's encryption key, written
			// as a decimal string.
			String xml=request.serialize(pgpUtil, Long.toString(request.encryptKey.getKeyID()));
			stfwutil.updateRequest(globalContext, server.getHostname(), server.getPort(), nonce, xml);
			return true;
		} catch (RestServiceException e) {
			error(this, e.getMessage());
			error(this, e);
		} catch (CryptoException e) {
			error(this, e.getMessage());
			error(this, e);
		}
		return false;
	}

	/** tells the operator we are processing, and records it.  Not a db step */
	private void reportRunning() {
		request.status=2;
		request.statusMessage="Request ["+request.requestId+"] started";
		boolean ok=updateRequest();
		RunTracker.detail(request.requestId, "accepted", "Status sent",
			ok ? "Running" : "Running (FenveNex could not be told)");
		RunTracker.done(request.requestId, "accepted");
	}

	/** records success for FenveNex Central */
	private void reportSuccess(String message) {
		RunTracker.begin(request.requestId, "report");
		request.status=3;
		request.statusMessage=message;
		reportFinal(message);
	}

	/** records failure for FenveNex Central */
	private void reportFailure(String error) {
		reportFailure(error, null);
	}

	/** records failure for FenveNex Central.  Fails the named step on the
	    run record */
	private void reportFailure(String error, String failedStep) {
		if (error==null) error="Unexpected error";
		error=error.replace("\n", "");
		RunTracker.fail(request.requestId, failedStep, error);
		request.status=5;
		request.statusMessage=error;
		reportFinal(error);
	}

	/**
	 * Only a RestServiceException queues the result for resending. A CryptoException leaves xml
	 * null, so nothing is queued and the run record shows the result neither delivered nor
	 * pending.
	 */
	private void reportFinal(String runRecordMessage) {
		String xml=null;
		boolean delivered=false;
		try {
			/** tell the central we are done */
			request.statusMessage=request.statusMessage.replace("\n", "");
			xml=request.serialize(pgpUtil, Long.toString(request.encryptKey.getKeyID()));
			stfwutil.updateRequest(globalContext, server.getHostname(), server.getPort(), nonce, xml);
			delivered=true;
		} catch (RestServiceException e) {
			/** the result could not reach Central yet.  It is saved and
			    sent again later */
			error(this, "Request ["+request.requestId+"] FenveNex did not take the result, it will be resent: "+e.getMessage());
			// xml can still be null here when serialize itself threw, so a null payload may be
			// queued.
			PendingReports.add(request.requestId, server.getUuid(), xml, 1);
		} catch (CryptoException e) {
			error(this, e.getMessage());
			error(this, e);
		}
		// The third argument is true only when delivery failed and a serialized result was already
		// built.
		RunTracker.finish(request.requestId, delivered, !delivered && xml!=null, runRecordMessage);
	}

	/** when the database is flagged Only Query, the connection for the query
	    is held read only.  Errors are recorded but do not stop the query
	    from running */
	private void readOnly(DataConnection dc) {
		String reqid=request.requestId;
		try {
			// Auto-commit is turned off so a read-only transaction can be opened; numerictype 10
			// is left as it is.
			if (dc.numerictype!=10 &&
				dc.getAutoCommit()) {
				dc.setAutoCommit(false); /* to allow read only */
			}
			dc.setReadOnly(true);
			// For numerictype 1 the read-only flag alone is not relied on, and an explicit
			// read-only transaction is started as well.
			if (dc.numerictype==1) {
				try (Statement st=dc.createStatement()) {
					st.execute("SET TRANSACTION READ ONLY");
				}
			}
			RunTracker.detail(reqid, "connect", "Access", "Read only (Only Query database)");
		} catch (SQLException e) {
			RunTracker.detail(reqid, "connect", "Access",
				"Only Query database; read-only mode not available: "+e.getMessage());
		}
	}

	/** an exception during the run: logged, then recorded as the failure */
	private void failed(Exception e) {
		error(this, e.getMessage());
		error(this, e);
		// Some exceptions have no message, so the class name is sent instead of null.
		reportFailure(e.getMessage()!=null ? e.getMessage() : e.getClass().getSimpleName());
	}

	/** get the database configuration for this database */
	private DatabaseEntry database() {
		// Returns null when the request has no database UUID, when no connection map is
		// registered, or when the UUID is not in it.
		@SuppressWarnings("unchecked") ConcurrentHashMap<String, DatabaseEntry> dbConnections=(ConcurrentHashMap<String, DatabaseEntry>) globalContext.get("database.connections");
		return request.dbUuuid!=null && dbConnections!=null
							 ? dbConnections.get(request.dbUuuid) : null;
	}

	/** connect to the requested database.  The connect step is recorded */
	private DataConnection connect(DatabaseEntry e) throws DataConnectionException, IOException {
		// Makes sure the temporary directory is ready before any download or extract writes files
		// into it.
		FileUtils.tempDirectory();

		String reqid=request.requestId;
		RunTracker.begin(reqid, "connect");
		RunTracker.detail(reqid, "connect", "Database type", e.getDatabasetype());
		RunTracker.detail(reqid, "connect", "Host", e.getHostname()+":"+e.getPort());
		RunTracker.detail(reqid, "connect", "Service / SID", e.getDbSid());
		RunTracker.detail(reqid, "connect", "User", e.getUsername());

		DataConnection dc2=null;
		// The connection is tagged with the request ID so it can be recognised on the database
		// side.
		dc2 = dbConnectFactory.getConnect(e.getDatabasetype(), e.getHostname(), e.getPort(), e.getDbSid(),
				e.getUsername(), e.getPassword(), "REM: "+request.requestId);

		// When getConnect throws, the connect step stays open; the exception goes to failed() in
		// the caller.
		RunTracker.done(reqid, "connect");
		return dc2;
	}

	/** human readable size of a file */
	private static String size(File f) {
		if (f==null || !f.exists()) return "";
		long b=f.length();
		if (b<1024) return b+" bytes";
		if (b<1024*1024) return String.format("%.1f KB", b/1024.0);
		return String.format("%.1f MB", b/(1024.0*1024.0));
	}

	@Override
	protected void threadStop() {
	}

	@Override
	public String toString() {
		return "";
	}

	private void pushData() {
		String reqid=request.requestId;
		/**
		  Push:  One parameter
			ATTACHMENT - Decode64 - UUID of the attachment in FenveNex Central
		*/
		String attachmentuuid=request.requestData.get("ATTACHMENT");
		// The key is looked up first in upper case, then in lower case.
		if (attachmentuuid==null) attachmentuuid=request.requestData.get("ATTACHMENT".toLowerCase());
		if (StringUtil.isValid(attachmentuuid)) {
			attachmentuuid=Base64Util.decode64(attachmentuuid);

			/**
				LOADUUID - UUID to save the data into through connection
				PREFIX - Decode64 when encoded - Prefix to string before the table
				TABLENAME - Decode64 when encoded - DB table to insert data into
				TRUNCATE - Decode64 - T = Delete all records in table first
				DROP - Decode64 - T = Drop and recreate table
			*/
			String pscUuid=request.requestData.get("LOADUUID");
			String prefix=request.requestData.get("PREFIX");
			String tableName=request.requestData.get("TABLENAME");
			// "T" (as the central server sends it) or a word interpretBoolean takes; a missing value is false.
			String truncateFlag=Base64Util.decode64(request.requestData.get("TRUNCATE"));
			String dropFlag=Base64Util.decode64(request.requestData.get("DROP"));
			boolean truncate="T".equalsIgnoreCase(truncateFlag) || BoolUtil.interpretBoolean(truncateFlag, false);
			boolean dropCreate="T".equalsIgnoreCase(dropFlag) || BoolUtil.interpretBoolean(dropFlag, false);

			// TABLENAME and PREFIX may be sent plain or Base64 encoded, so each is decoded only
			// when it looks like Base64.
			if (Base64Util.isBase64(tableName)) tableName=Base64Util.decode64(tableName);
			if (Base64Util.isBase64(prefix)) prefix=Base64Util.decode64(prefix);
			// Used only on the run record; the loader receives tableName and prefix separately.
			String fullTableName=(StringUtil.isValid(prefix) ? prefix : "")+tableName;

			DatabaseEntry e=database();
			if (e!=null) {
				// Reported only once the database is known, so an unknown database fails without a
				// running status.
				reportRunning();

				DataConnection dc=null;
				File fZipped=null, fUnzipped=null;
				try {
					dc = connect(e);

					RunTracker.begin(reqid, "download");
					RunTracker.detail(reqid, "download", "Attachment ID", attachmentuuid);
					/** download data to database load */
					fZipped = stfwutil.downloadAttachment(server.getHostname(), server.getPort(), nonce, attachmentuuid);
					RunTracker.detail(reqid, "download", "Size", size(fZipped));
					RunTracker.done(reqid, "download");

					RunTracker.begin(reqid, "decrypt");
					fUnzipped = pgpUtil.decryptFile(fZipped);
					RunTracker.detail(reqid, "decrypt", "Decrypted size", size(fUnzipped));
					RunTracker.done(reqid, "decrypt");

					RunTracker.begin(reqid, "load");
					RunTracker.detail(reqid, "load", "Target table", fullTableName);
					RunTracker.detail(reqid, "load", "Drop table first", dropCreate ? "Yes" : "No");
					RunTracker.detail(reqid, "load", "Truncate first", truncate ? "Yes" : "No");
					RunTracker.detail(reqid, "load", "Load ID", pscUuid);
					/** now load the data into the database */
					DbDataMover loader=new DbDataMover();
					// The loader returns row counts keyed by table; each count goes into the
					// response under its table name.
					LinkedHashMap<String, Integer> results=loader.loadFileToTable(null, dc, pscUuid, tableName, fUnzipped, truncate, dropCreate, prefix);

					Set<String> tableKeys=results.keySet();
					for (String table : tableKeys) {
						request.responseData.put(table, Integer.toString(results.get(table)));
						RunTracker.detail(reqid, "load", "Rows loaded into "+table,
							String.format("%,d", results.get(table)));
					}
					RunTracker.done(reqid, "load");

					reportSuccess("Data Pushed");
				} catch (Exception ex) {
					failed(ex);
				} finally {
					// Both temporary files are deleted on success and on failure alike, and the
					// connection is closed last.
					FileUtils.delete(fZipped);
					FileUtils.delete(fUnzipped);
					if (dc!=null) dc.easyClose();
				}
			} else {
				/* database is unknown */
				reportFailure("The database for request ["+request.requestId+"] is unknown.");
			}
		} else {
			/** bad request parameters */
			reportFailure("Parameter for [push] is required for a ["+request.requestType+"] request type");
		}
	}

	private void runQuery() {
		String reqid=request.requestId;

		// The key is looked up first in upper case, then in lower case.
		String query=request.requestData.get("query".toUpperCase());
		if (query==null) query=request.requestData.get("query".toLowerCase());
		if (StringUtil.isValid(query)) {
			query=Base64Util.decode64(query);
			RunTracker.detail(reqid, "received", "SQL", query);

			DatabaseEntry e=database();
			if (e!=null) {
				reportRunning();

				DataConnection dc=null;
				File fUnzipped=null, fZipped=null;
				try {
					dc = connect(e);
					/* when flagged Only Query, the connection is held
					   read only, if the database engine allows it to be */
					if (e.isQueryOnly()) readOnly(dc);

					RunTracker.begin(reqid, "extract");
					/** write the data file */
					DbDataMover writer=new DbDataMover();
					fUnzipped = writer.extractQueryToFile(dc, query, request.requestId, null);
					info(this, "Request ["+request.requestId+"] Data file ["+fUnzipped.getAbsolutePath()+"]");
					RunTracker.detail(reqid, "extract", "Rows", String.format("%,d", writer.lastRowCount));
					RunTracker.detail(reqid, "extract", "Columns", writer.lastColumnCount);
					RunTracker.detail(reqid, "extract", "File size (zipped)", size(fUnzipped));
					RunTracker.done(reqid, "extract");

					RunTracker.begin(reqid, "encrypt");
					/** encrypt the data file for the key of the request */
					fZipped = pgpUtil.encryptFileForTransfer(fUnzipped, Long.toString(encryptKey.getKeyID()));
					RunTracker.detail(reqid, "encrypt", "Encrypted for key",
						Long.toHexString(encryptKey.getKeyID()).toUpperCase());
					RunTracker.detail(reqid, "encrypt", "Encrypted size", size(fZipped));
					RunTracker.done(reqid, "encrypt");

					RunTracker.begin(reqid, "upload");
					RunTracker.detail(reqid, "upload", "Size", size(fZipped));
					/** upload the data file */
					RestResponseData restData=stfwutil.uploadAttachment(globalContext,
								server.getHostname(), server.getPort(), nonce, fZipped);
					// The plain file is deleted as soon as the upload is done; the finally block
					// deletes it again.
					FileUtils.delete(fUnzipped); /* delete unencrypted, compressed file */

					/** response with the attachment UUID */
					ParserEngine parser=new ParserEngine(TableConstants.T_JSON, TableConstants.P_DATA);
					// The upload reply is JSON; the attachment UUID is read from the first row of
					// its top table.
					parser.parse(new ByteArrayInputStream(restData.responsePayload.getBytes()));
					JsonTable jt=(JsonTable) parser.getTables().get("top");
					String attachmentuuid=(String) jt.getRows().get(0).get("UUID");
					info(this, "Request ["+request.requestId+"] Data uploaded ["+attachmentuuid+"]");
					RunTracker.detail(reqid, "upload", "Attachment ID", attachmentuuid);
					RunTracker.done(reqid, "upload");

					request.responseData.put("attachmentuuid", attachmentuuid);
					reportSuccess("Data extracted and uploaded");
				} catch (Exception ex) {
					failed(ex);
				} finally {
					FileUtils.delete(fUnzipped);
					FileUtils.delete(fZipped);
					if (dc!=null) {
						// For Only Query databases the open transaction is rolled back before the
						// connection is closed.
						if (e.isQueryOnly()) {
							/* a read connection should end with a
							   rollback, never a commit */
							try {
								// A rollback is needed only when auto-commit is off, which
								// readOnly sets.
								if (!dc.getAutoCommit()) dc.rollback();
							} catch (SQLException rb) {
								/* best effort, no data to undo in any case */
								error(this, rb.getMessage());
							}
						}
						dc.easyClose();
					}
				}
			} else {
				/* database is unknown */
				reportFailure("The database for request ["+request.requestId+"] is unknown.");
			}
		} else {
			/** bad request parameters */
			reportFailure("Parameter for [query] is required for a ["+request.requestType+"] request type");
		}
	}
}
