/*
 * Serves REST requests for a shared registry of FenveNex server connection entries, kept as a map
 * from uuid to entry under the "servers.fenvenex" key of the global context. Handlers that pick
 * one entry first call resolveRequest, which reads uuid and name from the posted parameters; a
 * uuid takes precedence over a name, and a name matches the first entry in map iteration order
 * whose entryname is equal ignoring case. GET returns one entry or a JSON array of all of them,
 * POST and PUT parse a JSON body into entries and store them, DELETE removes one, and OPTIONS
 * signs in to the chosen server and registers this adapter with it. The registry is persisted
 * through ServerPropertyUtil.saveProps after each stored row and after each removal that found an
 * entry.
 */
package com.fenvenex.server.endpoints;

import com.fenvenex.exception.RestServiceException;
import com.fenvenex.server.main.ServerConsoleHandler;
import com.fenvenex.server.main.ServerPropertyUtil;
import com.fenvenex.server.services.NonceHandler;
import com.fenvenex.server.services.absRestEndpoint;
import com.fenvenex.utilities.parser.ParserEngine;
import com.fenvenex.utilities.parser.json.JsonTable;
import com.fenvenex.utilities.parser.table.TableConstants;
import com.fenvenex.utilities.parser.table.TableParseException;
import com.fenvenex.utilities.parser.table.absRow;
import com.fenvenex.utilities.parser.table.absTable;
import com.fenvenex.utilities.remote.RunRecord;
import com.fenvenex.utilities.remote.FenvenexServerEntry;
import com.fenvenex.utilities.stfwConnectUtility;
import com.fenvenex.utilities.string.StringUtil;
import com.fenvenex.utilities.string.UuidUtil;
import com.fenvenex.utilities.webservice.RestResponseData;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ConcurrentHashMap;

public class Server extends absRestEndpoint {
   /**
    * Selectors filled by resolveRequest; both are reset on every call so a value from an earlier
    * request on this instance never carries over.
    */
   private String	serverUUID;
   private String	serverName;

   public Server(NonceHandler nh) {
      super(nh);

      this.setEndpointDescription("Databases");
   }

   /**
    * Scans the posted parameter map, matching the keys "uuid" and "name" ignoring case; other keys
    * are ignored and a missing map leaves both selectors null.
    */
   protected void resolveRequest() throws RestServiceException {
      this.serverUUID = null;
      this.serverName = null;
      if(this.getUri().getPostContent() != null) {
         for(String key : this.getUri().getPostContent().keySet()) {
            if(key.equalsIgnoreCase("uuid")) {
               this.serverUUID = this.getUri().getPostContent().get(key);
            } else if(key.equalsIgnoreCase("name")) {
               this.serverName = this.getUri().getPostContent().get(key);
            }
         }
      } else {
         this.serverUUID = null;
         this.serverName = null;
      }

      return;
   }

   /**
    * Always answers 200, with the lookup outcome carried only in the payload and message: a found
    * entry yields its JSON, a miss yields "{}", and no selector yields an array of every entry.
    */
   public int processGet() throws RestServiceException {
      int          rc = HttpURLConnection.HTTP_OK;
      FenvenexServerEntry dbc = null;
      ConcurrentHashMap<String, FenvenexServerEntry>	servers;
      this.resolveRequest();

      servers = (ConcurrentHashMap<String, FenvenexServerEntry>) this.globalContext.get("servers.fenvenex");

      if(StringUtil.isValid(this.serverUUID)) {
         dbc = servers.get(this.serverUUID);

         if(dbc != null) {
            rc = HttpURLConnection.HTTP_OK;
            this.responsePayload = dbc.getJsonString();
            this.message = "Database connection found";
         } else {
            rc = HttpURLConnection.HTTP_OK;
            this.responsePayload = "{}";
            this.message = "Server for uuid " + this.serverUUID + " not found";
         }
      } else {
         // The name is matched by a linear scan of every entry, so lookup by name costs time in
         // proportion to the registry size.
         if(StringUtil.isValid(this.serverName)) {
            for(String test : servers.keySet()) {
               FenvenexServerEntry	t = servers.get(test);

               if(t.getEntryname().equalsIgnoreCase(this.serverName)) {
                  dbc = t;
                  break;
               }
            }
         }

         if(dbc != null) {
            rc = HttpURLConnection.HTTP_OK;
            this.responsePayload = dbc.getJsonString();
            this.message = "Database connection found";
         } else {
            if(StringUtil.isValid(this.serverName)) {
               rc = HttpURLConnection.HTTP_OK;
               this.responsePayload = "{}";
               this.message = "Server named " + this.serverName + " not found";
            } else {
               // cnt marks the first element so no comma goes before it: for entries A and B the
               // payload grows "[" to "[A" to "[A,B" and then "[A,B]"; an empty registry gives
               // "[]".
               int cnt;
               this.responsePayload = "[";
               cnt = 1;

               for(String name : servers.keySet()) {
                  dbc = servers.get(name);
                  this.responsePayload += ( (cnt != 0) ? "" : ",") + dbc.getJsonString();
                  cnt = 0;
               }

               this.responsePayload += "]";
            }
         }
      }

      return(rc);
   }

   /**
    * Each row of the parsed body creates or replaces one entry; the response is the whole registry
    * afterward, not just the rows sent.
    */
   public int processPost() throws RestServiceException {
      int          rc = HttpURLConnection.HTTP_OK;
      absTable     jt;

      try {
         ConcurrentHashMap<String, FenvenexServerEntry>	servers = (ConcurrentHashMap<String, FenvenexServerEntry>) this.globalContext.get("servers.fenvenex");
         ByteArrayInputStream     bis = new ByteArrayInputStream(this.body);
         ParserEngine jp = new ParserEngine(TableConstants.T_JSON, TableConstants.P_DATA);
         jp.parse(bis);

         // The JSON parser exposes the top-level data as the table named "top", and each of its
         // rows describes one connection.
         jt = jp.getTables().get("top");
         for(absRow row : jt.getRows()) {
            FenvenexServerEntry dbc = null;
            // A new entry is built from the row alone, so apart from the password nothing is
            // merged from a stored entry with the same uuid.
            FenvenexServerEntry	testConnection = new FenvenexServerEntry((String) row.get("name"));

            testConnection.setUuid((String) row.get("uuid"));

            // A row without a uuid gets a fresh one and is therefore always added; with a uuid,
            // the stored entry is looked up so its password can be reused.
            if(!StringUtil.isValid(testConnection.getUuid())) {
               testConnection.setUuid(UuidUtil.generate());
            } else {
               dbc = servers.get(testConnection.getUuid());
            }

            if(row.get("entryname") != null) {
               testConnection.setEntryname((String) row.get("entryname"));
            }
            testConnection.setHostname((String) row.get("hostname"));
            testConnection.setPort((String) row.get("port"));
            testConnection.setUsername((String) row.get("username"));
            // A blank password keeps the stored one, so a client can edit an entry without
            // resending its secret; a new entry with no password is left without one.
            String	testPassword = (String) row.get("password");
            if(StringUtil.isValid(testPassword)) {
               testConnection.setPassword(testPassword);
            } else {
               if(dbc != null) {
                  testConnection.setPassword(dbc.getPassword());
               }
            }

            if(!StringUtil.isValid(testConnection.getUuid())) {
               testConnection.setUuid(UuidUtil.generate());
            }

            // When the body has several rows, the message reflects only the last row.
            if(servers.containsKey(testConnection.getUuid())) {
               this.message = "Connection updated";
               servers.remove(testConnection.getUuid());
            } else {
               this.message = "Connection added";
            }

            servers.put(testConnection.getUuid(), testConnection);
            // Saving after each row means rows stored before a later failure are already
            // persisted.
            ServerPropertyUtil.saveProps(
                  this.globalContext
            );
         }

         int cnt;
         this.responsePayload = "[";
         cnt = 1;

         for(String name : servers.keySet()) {
            FenvenexServerEntry	dbc = servers.get(name);
            this.responsePayload += ( (cnt != 0) ? "" : ",") + dbc.getJsonString();
            cnt = 0;
         }

         this.responsePayload += "]";
      } catch(TableParseException e) {
         ServerConsoleHandler.error(this, e);
         throw new RestServiceException(e.getMessage(), e);
      }

      return(rc);
   }

   /**
    * PUT and POST share one behavior: both add or replace by uuid.
    */
   public int processPut() throws RestServiceException {
      return(this.processPost());
   }

   /**
    * Always returns 200 with a status/message JSON object; status becomes SUCCESS only when an
    * entry was found and removed.
    */
   public int processDelete() throws RestServiceException {
      int			rc = HttpURLConnection.HTTP_OK;
      FenvenexServerEntry dbc = null;
      ConcurrentHashMap<String, FenvenexServerEntry>	servers;
      String		status = "OK";
      String		message = "";
      this.resolveRequest();

      servers = (ConcurrentHashMap<String, FenvenexServerEntry>) this.globalContext.get("servers.fenvenex");
      // With a uuid the removal is attempted directly; dbc stays null when no entry had that uuid,
      // so nothing is saved and status stays OK with an empty message.
      if(StringUtil.isValid(this.serverUUID)) {
         dbc = servers.get(this.serverUUID);
         servers.remove(this.serverUUID);
      } else {
         // The scan stops at the first match, so only one of several entries sharing a name is
         // removed per request.
         if(StringUtil.isValid(this.serverName)) {
            for(String test : servers.keySet()) {
               FenvenexServerEntry	t = servers.get(test);

               if(t.getEntryname().equalsIgnoreCase(this.serverName)) {
                  servers.remove(t.getUuid());
                  dbc = t;
                  break;
               }
            }
         } else {
            status = "ERROR";
            message = "FenveNex connection [" + ( (StringUtil.isValid(this.serverName)) ? this.serverName : this.serverUUID) + "] not found";
         }
      }

      // The registry is saved only when an entry was actually removed.
      if(dbc != null) {
         ServerPropertyUtil.saveProps(
               this.globalContext
         );
         status = "SUCCESS";
         message = "FenveNex connection [" + dbc.getEntryname() + "] removed";
      }

      // RunRecord.q formats each value for the JSON string fields of this reply.
      this.responsePayload = "{" +
            "\"status\":" + RunRecord.q(status) + "," +
            "\"message\":" + RunRecord.q(message) +
            "}";

      return(rc);
   }

   /**
    * Uses the same uuid-then-name selection as DELETE but leaves the registry unchanged; any
    * outcome is reported in the status and message of a 200 reply.
    */
   public int processOptions() throws RestServiceException {
	   /*
	    * Options signs in to the remote FenveNex server and registers
	    * this adapter with it.
	    */

      int			rc = HttpURLConnection.HTTP_OK;
      FenvenexServerEntry dbc = null;
      ConcurrentHashMap<String, FenvenexServerEntry>	servers;
      String		status = "OK";
      String		message = "";
      this.resolveRequest();

      servers = (ConcurrentHashMap<String, FenvenexServerEntry>) this.globalContext.get("servers.fenvenex");
      if(StringUtil.isValid(this.serverUUID)) {
         dbc = servers.get(this.serverUUID);
      } else {
         if(StringUtil.isValid(this.serverName)) {
            for(String test : servers.keySet()) {
               FenvenexServerEntry	t = servers.get(test);

               if(t.getEntryname().equalsIgnoreCase(this.serverName)) {
                  dbc = t;
                  break;
               }
            }
         } else {
            status = "ERROR";
            message = "FenveNex connection [" + ( (StringUtil.isValid(this.serverName)) ? this.serverName : this.serverUUID) + "] not found";
         }
      }

      if(dbc != null) {
         try {
            stfwConnectUtility	stfc = new stfwConnectUtility();
            // A sign-in failure throws RestServiceException, which the outer catch turns into
            // ERROR with the exception's own message.
            String			stfwToken = stfc.authenticate(dbc.getHostname(), dbc.getPort(), dbc.getUsername(), dbc.getPassword());

            try {
               // Registration uses the token from the sign-in above, so it can only run after
               // authenticate succeeds.
               RestResponseData	stfResp = stfc.register(this.globalContext, dbc.getHostname(), dbc.getPort(), stfwToken);
               ParserEngine jp = new ParserEngine(TableConstants.T_JSON, TableConstants.P_DATA);
               jp.parse(new ByteArrayInputStream(stfResp.responsePayload.getBytes()));
               JsonTable jt = (JsonTable) jp.getTables().get("top");
               // Only the first row of the remote reply is read; a status of "success", compared
               // ignoring case, counts as accepted, and any other value is reported with the
               // remote message when one is present.
               absRow row = jt.getRows().get(0);
               if("success".equalsIgnoreCase((String)row.get("status"))) {
                  status = "SUCCESS";
                  message = "FenveNex connection [" + dbc.getEntryname()
                        + "] succeeded: signed in and registered this adapter";
               } else {
                  status = "ERROR";
                  message = "Signed in to FenveNex connection [" + dbc.getEntryname()
                        + "], but it did not accept this adapter's registration"
                        + ( (StringUtil.isValid((String)row.get("message"))) ? ": " + row.get("message") : ".");
               }
            } catch(RestServiceException rse) {
               status = "ERROR";
               message = "Signed in to FenveNex connection [" + dbc.getEntryname()
                     + "], but registering this adapter failed: " + rse.getMessage();
            } catch(TableParseException e) {
               status = "ERROR";
               message = "Signed in to FenveNex connection [" + dbc.getEntryname()
                     + "], but registering this adapter failed: " + e.getMessage();
            }
         } catch(RestServiceException e1) {
            status = "ERROR";
            message = e1.getMessage();
         }
      }

      this.responsePayload = "{" +
            "\"status\":" + RunRecord.q(status) + "," +
            "\"message\":" + RunRecord.q(message) +
            "}";

      return(rc);
   }

   /**
    * PATCH is refused with 501 and a plain "unsupported" payload.
    */
   public int processPatch() throws RestServiceException {
      this.responsePayload = "unsupported";
      this.message = "";
      return(HttpURLConnection.HTTP_NOT_IMPLEMENTED);
   }
}
