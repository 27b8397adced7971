/*
 * Talks to a remote gateway over HTTPS REST. authenticate sends Basic credentials and pulls a
 * nonce out of the JSON reply. getConnection turns that nonce into a Bearer header on a prepared
 * but unsent HttpURLConnection, and each remaining call sets its HTTP method on such a connection
 * and hands it to RestUtils. A nonce must be obtained before any of those calls. The timeouts are
 * static, so setTimeouts changes them for every instance, and caught failures are logged and
 * rewrapped as RestServiceException.
 */
package com.fenvenex.utilities;

import com.fenvenex.exception.RestException;
import com.fenvenex.exception.RestServiceException;
import com.fenvenex.exception.StfwExtensionException;
import com.fenvenex.server.main.ServerConsoleHandler;
import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.server.main.ServerPropertyUtil;
import com.fenvenex.utilities.crypto.PgpUtil;
import com.fenvenex.utilities.parser.ParserEngine;
import com.fenvenex.utilities.parser.json.JsonRow;
import com.fenvenex.utilities.parser.json.JsonTable;
import com.fenvenex.utilities.parser.table.TableConstants;
import com.fenvenex.utilities.parser.table.TableParseException;
import com.fenvenex.utilities.parser.table.absRow;
import com.fenvenex.utilities.remote.RemoteControlMessage;
import com.fenvenex.utilities.string.Base64Util;
import com.fenvenex.utilities.string.StringUtil;
import com.fenvenex.utilities.webservice.RestResponseData;
import com.fenvenex.utilities.webservice.RestUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.bouncycastle.openpgp.PGPPublicKey;

/**
 * Holds no per-instance state; every method works only from its arguments and the shared static
 * timeouts.
 */
public class stfwConnectUtility {
	
	/**
	 * Values are in milliseconds, and volatile so a change made by setTimeouts on one thread is
	 * seen by connections opened on others.
	 */
	private static volatile int CONNECT_TIMEOUT_MS = 15000;		// Default 15 Seconds
	private static volatile int READ_TIMEOUT_MS = 60000;		// 1 minute, 60 seconds, waiting to respond before giving exception
	private static volatile int TRANSFER_TIMEOUT_MS = 300000;	// 5 minutes, 300 seconds, waiting to respond before giving exception for larger transfers

	/**
	 * Takes seconds and stores milliseconds, e.g. setTimeouts(15, 60, 300) restores the defaults
	 * of 15000, 60000 and 300000; connections already opened keep the values they were given.
	 */
	public static void setTimeouts(int connect, int read, int transfer) {
		CONNECT_TIMEOUT_MS = connect*1000;
		READ_TIMEOUT_MS = read*1000;
		TRANSFER_TIMEOUT_MS = transfer*1000;
	}
	
	/* ************************************************************************************************************
	 * The first thing we need to do is authenticate against the gateway server per REST specifications
	 */
	public String authenticate (String host, String port, String userName, String passwd)throws RestServiceException{
		
		HttpURLConnection connection=null;
		URL Url=null;
		
		//------------------------------------------------------------------
		// For default mode, no port entered
		if ("0".equalsIgnoreCase(port) || "-1".equalsIgnoreCase(port) || !StringUtil.isValid(port)){
			// A port of "0", "-1" or one StringUtil rejects means the default HTTPS port.
			port = "443";
		}
		
		//------------------------------------------------------------------
		// Open an connection resource to the target host
		ServerConsoleHandler.debug(this, "Login Request to /api/authenticate");
		try{
			String apiPath = "/api/authenticate";
			String destURL = "https://"+host+(port.equalsIgnoreCase("443")? "" : (":"+port))+apiPath;
			ServerConsoleHandler.debug(this,"Login Request to " +destURL);
		    Url = new URL(destURL);
		    connection = (HttpURLConnection) Url.openConnection();
		    connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		    connection.setReadTimeout(READ_TIMEOUT_MS);
		    connection.setDoOutput(true);
		    connection.setDoInput(true);
		    connection.setUseCaches(false);
		    // setFollowRedirects is a static HttpURLConnection method, so this call sets redirect
		    // following for every HttpURLConnection in the JVM, not just this one.
		    connection.setFollowRedirects(true);		
		    connection.setAllowUserInteraction(false);
		    // The Basic scheme carries Base64 of "user:password" joined by a single colon.
		    connection.setRequestProperty("AUTHORIZATION", "Basic "+Base64Util.encode64(userName + ":" + passwd));
		    connection.setRequestMethod("GET");
	        
	        // Asking for the response code is what actually sends the GET request and waits for
	        // the reply, bounded by the connect and read timeouts.
	        int rc = connection.getResponseCode();
	        String rm = connection.getResponseMessage();
	        ServerConsoleHandler.trace(this,"connection status: "+ connection.getResponseCode() + "; connection response: "+connection.getResponseMessage());
	        
	        ServerConsoleHandler.trace(this,rm);
	        // Any status of 300 or more, including an unfollowed redirect, counts as a failed
	        // login.
	        if (rc >= 300) {
	        	// Connection unsuccessful
	        	//
	        	ServerConsoleHandler.error(this,"Error: {" + rc + "} ["+rm+"]");
				ServerConsoleHandler.error(this,"Error: {" +rc+ "} ["+rm+"]");
				throw new RestServiceException("Fail, (" +rc+ ") " + rm);
	        } else {
	        	// Successful, Now Get the Nonce value required for our next transaction.
	        	//
	        	InputStream inputPayload = null;
	            inputPayload = connection.getInputStream();	        	
	            String payload = FileUtils.getStringFromInputStream(inputPayload);
	            // The payload carries the nonce, so only its size is logged
	            ServerConsoleHandler.debug(this,"Authentication response received (" + payload.length() + " chars)");
				// The reply is parsed as JSON into named tables; the top-level object becomes
				// table "top", and its first row holds the "nonce" field returned to the caller.
				ParserEngine stfw = new ParserEngine(TableConstants.T_JSON, TableConstants.P_DATA);
				stfw.parse(new ByteArrayInputStream(payload.getBytes()));
				JsonTable macro = (JsonTable) stfw.getTables().get("top");
	        	String nonce = (String) ((JsonRow) macro.getRows().get(0)).get("nonce");
	        	return nonce;	        	
			}
		} catch (Exception e) {
	    	ServerConsoleHandler.error(this,e.getMessage());
	    	ServerConsoleHandler.error(this,e);
			throw new RestServiceException(e.getMessage(), e);
	    } catch (Throwable et) {
	    	ServerConsoleHandler.error(this,et.getMessage());
	    	ServerConsoleHandler.error(this,et);
			throw new RestServiceException(et.getMessage(), et);
	    }	
	}
	
	// Authenticate with the given credentials, then open a connection using the obtained nonce
	public HttpURLConnection getConnection(String apiPath, String host, String port, String userName, String passwd)throws RestServiceException{
		// Authenticates first and then builds the connection, so each call costs a full login
		// round trip and uses a fresh nonce.
		return getConnection(apiPath,  host,  port,  authenticate(host, port, userName, passwd));
	}
	
	// Open a connection to the given API path, authorized with the nonce as bearer token
	public HttpURLConnection getConnection(String apiPath, String host, String port, String nonce)throws RestServiceException{
		
		HttpURLConnection connection=null;
		URL Url=null;
		
		//------------------------------------------------------------------
		// For default mode, no port entered
		if ("0".equalsIgnoreCase(port) || "-1".equalsIgnoreCase(port) || !StringUtil.isValid(port)){
			port = "443";
		}
		
		//------------------------------------------------------------------
		// Open an connection resource to the target host
		ServerConsoleHandler.debug(this, "Login Request to /api/authenticate");
		try{
			// A missing leading slash is added, so apiPath "api/Remote" and "/api/Remote" both
			// give ".../api/Remote".
			String destURL = "https://"+host+(port.equalsIgnoreCase("443")? "" : (":"+port))+(apiPath.startsWith("/")? "" : "/")+apiPath;
			ServerConsoleHandler.debug(this,"Login Request to " +destURL);
		    Url = new URL(destURL);
		    connection = (HttpURLConnection) Url.openConnection();
		    connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		    connection.setReadTimeout(READ_TIMEOUT_MS);
		    connection.setDoOutput(true);
		    connection.setDoInput(true);
		    connection.setUseCaches(false);
		    connection.setFollowRedirects(true);		
		    connection.setAllowUserInteraction(false);
		    // Nothing is sent yet; the caller must still set the request method and run the call,
		    // which is how every method below uses this.
		    connection.setRequestProperty("AUTHORIZATION", "Bearer "+nonce);
	        // Returns the connection with the connect and read timeouts already applied; callers
	        // may override the read timeout, as the attachment transfers do.
	        return connection;
			
		} catch (Exception e) {
	    	ServerConsoleHandler.error(this,e.getMessage());
	    	ServerConsoleHandler.error(this,e);
			throw new RestServiceException(e.getMessage(), e);
	    } catch (Throwable et) {
	    	ServerConsoleHandler.error(this,et.getMessage());
	    	ServerConsoleHandler.error(this,et);
			throw new RestServiceException(et.getMessage(), et);
	    }
	}
	
	/**
	 * Builds the registration body from the controller's properties and POSTs it to
	 * /api/Remote?register, returning the raw response for the caller to inspect.
	 */
	public RestResponseData register (ServerObjectSpace controller, String host, String port, String nonce) throws RestServiceException{
		HttpURLConnection ournection = null;
		String json = "";
		RestResponseData response=null;
		try{
			ournection = getConnection("/api/Remote?register", host, port, nonce);
			ournection.setRequestMethod("POST");
			json = ServerPropertyUtil.getRegisterPayload(controller);
			RestUtils rest = new RestUtils();
			response = rest.runCall(ournection, json);
			ServerConsoleHandler.debug(this,response.responseMessage);
		} catch (Exception e) {
	    	ServerConsoleHandler.error(this,e.getMessage());
	    	ServerConsoleHandler.error(this,e);
			throw new RestServiceException(e.getMessage(), e);
	    } catch (Throwable et) {
	    	ServerConsoleHandler.error(this,et.getMessage());
	    	ServerConsoleHandler.error(this,et);
			throw new RestServiceException(et.getMessage(), et);
	    }
		return response;
	}

	/**
	 * Fetches pending remote requests with a GET on /api/Remote?<header>, then parses the reply
	 * into table "top", which may carry a Base64 public key, and table "requests", with one Base64
	 * message per row.
	 */
	public ArrayList<RemoteControlMessage> getRequests (ServerObjectSpace controller, PgpUtil pgp, String header, String host, String port, String nonce) throws RestServiceException{
		HttpURLConnection ournection = null;
		String json = "";
		RestResponseData response = null;
		ArrayList<RemoteControlMessage> rslt = new ArrayList<RemoteControlMessage>();
		try{
			ournection = getConnection("/api/Remote?"+header, host, port, nonce);
			ournection.setRequestMethod("GET");
			RestUtils rest = new RestUtils();
			response = rest.runCall(ournection, null);
			ServerConsoleHandler.debug(this,response.responseMessage);
			
			json = response.responsePayload;
			ParserEngine stfw = new ParserEngine(TableConstants.T_JSON, TableConstants.P_DATA);
			stfw.parse(new ByteArrayInputStream(json.getBytes()));
			JsonTable macro = (JsonTable) stfw.getTables().get("top");
			JsonTable payload = (JsonTable) stfw.getTables().get("requests");
			RemoteControlMessage msg = null;
			PGPPublicKey pubkey = null;
			String pubkeyString = (String) macro.getRows().get(0).get("pubkey");
			// When "top" has no valid pubkey the key stays null, and every message below gets a
			// null encryptKey.
			if(StringUtil.isValid(pubkeyString)) pubkey = pgp.addPublicKey(Base64Util.decode64(pubkeyString),true);
			// Each row is Base64-decoded and then handed to RemoteControlMessage.deserialize with
			// the same pgp instance that just received the public key.
			for(absRow row : payload.getRows()){
				String encodedData = (String) row.get("requests");
				String decodedData = Base64Util.decode64(encodedData);
				msg = new RemoteControlMessage().deserialize(pgp, decodedData);
				// All messages from one call share the single key taken from "top".
				msg.encryptKey = pubkey;
				rslt.add(msg);
			}
			
		} catch (Exception e) {
	    	ServerConsoleHandler.error(this,e.getMessage());
	    	ServerConsoleHandler.error(this,e);
			throw new RestServiceException(e.getMessage(), e);
	    } catch (Throwable et) {
	    	ServerConsoleHandler.error(this,et.getMessage());
	    	ServerConsoleHandler.error(this,et);
			throw new RestServiceException(et.getMessage(), et);
	    }
		return rslt;
	}

	/**
	 * POSTs the rpcHistory text as the body to /api/Remote?<server.id>, with the id read from the
	 * controller's "server.id" property.
	 */
	public boolean updateRequest(ServerObjectSpace controller, String host, String port, String nonce, String rpcHistory) throws RestServiceException {
		
		HttpURLConnection ournection = null;
		String json = "";
		RestResponseData response = null;
		try{
			String uuid = controller.getString("server.id");
			ournection = getConnection("/api/Remote?"+uuid, host, port, nonce);
			ournection.setRequestMethod("POST");
			RestUtils rest = new RestUtils();
			response = rest.runCall(ournection, rpcHistory);
		} catch (Exception e) {
	    	ServerConsoleHandler.error(this,e.getMessage());
	    	ServerConsoleHandler.error(this,e);
			throw new RestServiceException(e.getMessage(), e);
	    } catch (Throwable et) {
	    	ServerConsoleHandler.error(this,et.getMessage());
	    	ServerConsoleHandler.error(this,et);
			throw new RestServiceException(et.getMessage(), et);
	    }
		// The response is not examined, so true only means no exception was thrown.
		return true;
	}

	public RestResponseData uploadAttachment(ServerObjectSpace controller, String host, String port, String nonce, File tmpFile) throws RestServiceException {
	    //create connection	    
	    HttpURLConnection ournection = null;
		RestResponseData response = null;
	    try{
	    	// Given a temp file named "a.zip", the path becomes
	    	// /api/StfwAttachment?filename=a.zip&filetype=zip&persistent=false; filetype is always
	    	// zip whatever the file holds.
	    	String apiPath = "/api/StfwAttachment?";
	    	String parm = "filename="+tmpFile.getName();
	    	String parms = apiPath + parm;
	    	parm = "filetype=zip";
	    	parms = parms + "&" + parm;
	    	parm = "persistent=false";
	    	parms = parms + "&" + parm;
			ournection = getConnection(parms, host, port, nonce);
			// Uploads can run long, so the read timeout is raised from READ_TIMEOUT_MS to
			// TRANSFER_TIMEOUT_MS after getConnection set it.
			ournection.setReadTimeout(TRANSFER_TIMEOUT_MS);
			ournection.setRequestMethod("POST");
			RestUtils rest = new RestUtils();
			response = rest.runCall(ournection, tmpFile, "application/zip");
		} catch (ProtocolException e) {
			throw new RestServiceException(e.getMessage(), e);
		} catch (TableParseException e) {
			throw new RestServiceException(e.getMessage(), e);
		} catch (StfwExtensionException e) {
			throw new RestServiceException(e.getMessage(), e);
		} catch (IOException e) {
			throw new RestServiceException(e.getMessage(), e);
		} catch (RestException e) {
			throw new RestServiceException(e.getMessage(), e);
		}
		return response;
	}

	/**
	 * Requests /api/StfwAttachment?uuid=<uuid> with the longer transfer read timeout and returns
	 * the file that RestUtils.runLargeDownload writes the body into.
	 */
	public File downloadAttachment(String host, String port, String nonce, String uuid) throws RestServiceException {
	    //create connection
	    HttpURLConnection ournection = null;
		File tmpFile = null;
	    try{
	    	String apiPath = "/api/StfwAttachment?";
	    	String parm = "uuid="+uuid;
	    	String parms = apiPath + parm;
			ournection = this.getConnection(parms, host, port, nonce);
			ournection.setReadTimeout(TRANSFER_TIMEOUT_MS);
			ournection.setRequestMethod("GET");
			RestUtils rest = new RestUtils();
			tmpFile = rest.runLargeDownload(ournection);
		} catch (ProtocolException e) {
			throw new RestServiceException(e.getMessage(), e);
		} catch (IOException e) {
			throw new RestServiceException(e.getMessage(), e);
		} catch (RestException e) {
			throw new RestServiceException(e.getMessage(), e);
		}
		return tmpFile;
	}
	
	/**
	 * Reads the request history for a server, e.g. uuid "u1" with daysparm "7" requests
	 * /api/Remote?uuid=u1&days=7, and the days filter is dropped when daysparm is not valid.
	 */
	public JsonTable getHistory (String uuid, String host, String port, String nonce, String daysparm) throws RestServiceException{
		HttpURLConnection ournection = null;
		RestResponseData response = null;
		try{
			String apiPath = "/api/Remote?";
	    	String parm = "uuid="+uuid;
	    	String parms = apiPath + parm;
			if(StringUtil.isValid(daysparm)) {
				parms = parms + "&" + "days=" + daysparm;
			}
			ournection = getConnection(parms, host, port, nonce);
			ournection.setRequestMethod("GET");
			RestUtils rest = new RestUtils();
			response = rest.runCall(ournection, null);
			ServerConsoleHandler.debug(this,response.responseMessage);
			
			String json = response.responsePayload;
			ParserEngine stfw = new ParserEngine(TableConstants.T_JSON, TableConstants.P_DATA);
			stfw.parse(new ByteArrayInputStream(json.getBytes()));
			JsonTable macro = (JsonTable) stfw.getTables().get("top");
			JsonTable payload = (JsonTable) stfw.getTables().get("requests");
			// Only the "requests" table goes back to the caller; a reply with no such table yields
			// null.
			return payload;
			
		} catch (Exception e) {
	    	ServerConsoleHandler.error(this,e.getMessage());
	    	ServerConsoleHandler.error(this,e);
			throw new RestServiceException(e.getMessage(), e);
	    } catch (Throwable et) {
	    	ServerConsoleHandler.error(this,et.getMessage());
	    	ServerConsoleHandler.error(this,et);
			throw new RestServiceException(et.getMessage(), et);
	    }
	}

}
