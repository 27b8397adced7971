/*
 * Reports and updates server settings held in the shared globalContext. GET assembles a JSON reply
 * from context values, the PGP public key, update-check results and the JDBC driver list. POST
 * parses a JSON body and, for each row, first validates the timings and the temp directory, then
 * stores, applies and saves the changes. It ends by calling processGet, so the reply shows the
 * settings as they stand after the update. PUT is handled exactly like POST; the remaining methods
 * answer 501 Not Implemented.
 */
package com.fenvenex.server.endpoints;

import com.fenvenex.exception.CryptoException;
import com.fenvenex.exception.RestServiceException;
import com.fenvenex.server.main.InstallSupport;
import com.fenvenex.server.main.ServerConsoleHandler;
import com.fenvenex.server.main.ServerPropertyUtil;
import com.fenvenex.server.main.UpdateCheck;
import com.fenvenex.server.services.NonceHandler;
import com.fenvenex.server.services.absRestEndpoint;
import com.fenvenex.utilities.FileUtils;
import com.fenvenex.utilities.JdbcDrivers;
import com.fenvenex.utilities.crypto.PgpUtil;
import com.fenvenex.utilities.parser.ParserEngine;
import com.fenvenex.utilities.parser.table.TableConstants;
import com.fenvenex.utilities.parser.table.TableParseException;
import com.fenvenex.utilities.parser.table.absRow;
import com.fenvenex.utilities.parser.table.absTable;
import com.fenvenex.utilities.string.Base64Util;
import com.fenvenex.utilities.string.SecureString;
import com.fenvenex.utilities.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class About extends absRestEndpoint
{
  public About(NonceHandler nonceHandler)
  {
    super(nonceHandler);
    setEndpointDescription("About");
  }
  
  /**
   * Builds the reply by plain string concatenation. Free-text values such as the name,
   * description, paths, notes and URL are Base64-encoded before being placed between quotes;
   * codes, port, version, id and timings are inserted as they stand.
   */
  public int processGet()
    throws RestServiceException
  {
    PgpUtil pgpUtil = (PgpUtil)this.globalContext.get("server.pgp.utility");
    // Stays empty if the key cannot be read, so the reply still goes out with an empty publickey
    // field instead of failing.
    String publicKey = "";
    try
    {
      publicKey = new String(Base64Util.encode64(pgpUtil.getServerPublicKey()));
    }
    catch (CryptoException cryptoException)
    {
      // The error is logged twice, once as its message text and once as the exception itself.
      ServerConsoleHandler.error(this, cryptoException.getMessage());
      ServerConsoleHandler.error(this, cryptoException);
    }
    // updaterequired is written without quotes, so it appears as a JSON boolean. A null update
    // version, download URL or driver directory, or a tempdir that fails isValid, becomes an empty
    // string. The driver jar names are joined with newlines before being encoded.
    this.responsePayload = ("{ \"servercode\":\"" + this.globalContext.getString("server.code") + "\"\n" + ",\"servername\":\"" + Base64Util.encode64(this.globalContext.getString("server.name")) + "\"\n" + ",\"serverdesc\":\"" + Base64Util.encode64(this.globalContext.getString("server.description")) + "\"\n" + ",\"port\":\"" + this.globalContext.getString("server.port") + "\"\n" + ",\"tempdir\":\"" + Base64Util.encode64(StringUtil.isValid(this.globalContext.getString("server.tempdir")) ? this.globalContext.getString("server.tempdir") : "") + "\"\n" + ",\"tempinuse\":\"" + Base64Util.encode64(ServerPropertyUtil.tempDirectoryInUse()) + "\"\n" + ",\"connecttimeout\":\"" + ServerPropertyUtil.timing(this.globalContext, "server.connect.timeout") + "\"\n" + ",\"readtimeout\":\"" + ServerPropertyUtil.timing(this.globalContext, "server.read.timeout") + "\"\n" + ",\"transfertimeout\":\"" + ServerPropertyUtil.timing(this.globalContext, "server.transfer.timeout") + "\"\n" + ",\"pollinterval\":\"" + ServerPropertyUtil.timing(this.globalContext, "server.poll.interval") + "\"\n" + ",\"product\":\"" + this.globalContext.getString("server.product") + "\"\n" + ",\"version\":\"" + this.globalContext.getString("server.version") + "\"\n" + ",\"updateversion\":\"" + (UpdateCheck.availableVersion() == null ? "" : UpdateCheck.availableVersion()) + "\"\n" + ",\"updaterequired\":" + UpdateCheck.isRequired() + "\n" + ",\"updatenotes\":\"" + Base64Util.encode64(UpdateCheck.notes()) + "\"\n" + ",\"updateurl\":\"" + Base64Util.encode64(UpdateCheck.downloadUrl() == null ? "" : UpdateCheck.downloadUrl()) + "\"\n" + ",\"server\":\"" + this.globalContext.getString("server.code") + "\"\n" + ",\"serverid\":\"" + this.globalContext.getString("server.id") + "\"\n" + ",\"publickey\":\"" + publicKey + "\"\n" + ",\"driversdir\":\"" + Base64Util.encode64(JdbcDrivers.directory() == null ? "" : JdbcDrivers.directory().getAbsolutePath()) + "\"\n" + ",\"drivers\":\"" + Base64Util.encode64(String.join("\n", JdbcDrivers.jarNames())) + "\"\n" + "}");
    this.message = "Session is Valid.";
    return HTTP_200_OK;
  }
  
  /**
   * Each parsed row is fully validated, stored and saved before the next row is read, so an error
   * in a later row stops processing after earlier rows have already been saved.
   */
  public int processPost()
    throws RestServiceException
  {
    try
    {
      ByteArrayInputStream stream = new ByteArrayInputStream(this.body);
      // The JSON body is parsed into tables, and the rows are read from the table named top.
      ParserEngine engine = new ParserEngine(TableConstants.T_JSON, TableConstants.P_DATA);
      engine.parse(stream);
      Iterator rowIterator = engine.getTables().get("top").getRows().iterator();
      while (rowIterator.hasNext())
      {
        absRow row = (absRow)rowIterator.next();
        String serverName = (String)row.get("servername");
        String serverDesc = (String)row.get("serverdesc");
        String port = (String)row.get("port");
        String password = (String)row.get("password");
        // A LinkedHashMap keeps insertion order, so both the checking loop and the storing loop
        // visit connect, read, transfer and poll in that order, and the first bad value is the one
        // reported.
        LinkedHashMap timings = new LinkedHashMap();
        timings.put("server.connect.timeout", (String)row.get("connecttimeout"));
        timings.put("server.read.timeout", (String)row.get("readtimeout"));
        timings.put("server.transfer.timeout", (String)row.get("transfertimeout"));
        timings.put("server.poll.interval", (String)row.get("pollinterval"));
        String tempDir = (String)row.get("tempdir");
        // A null tempdir means the field was absent and the setting is left alone. A value that
        // fails isValid becomes "", which later clears the setting. Any other value is
        // Base64-decoded and trimmed.
        if (tempDir != null) {
          tempDir = StringUtil.isValid(tempDir) ? Base64Util.decode64(tempDir).trim() : "";
        }
        // validate every setting before anything is stored
        String value = null;
        Iterator keyIterator = timings.keySet().iterator();
        while (keyIterator.hasNext())
        {
          String key = (String)keyIterator.next();
          value = (String)timings.get(key);
          // A blank timing is neither checked here nor stored below, so it keeps its current
          // value.
          String problem = StringUtil.isValid(value) ? ServerPropertyUtil.timingProblem(key, value) : null;
          if (problem != null) {
            throw new RestServiceException(problem);
          }
        }
        if (tempDir != null)
        {
          // The empty string that clears the setting also goes through this check before anything
          // is stored.
          String tempDirProblem = FileUtils.tempDirectoryProblem(tempDir);
          if (tempDirProblem != null) {
            throw new RestServiceException(tempDirProblem);
          }
        }
        Iterator storeIterator = timings.keySet().iterator();
        while (storeIterator.hasNext())
        {
          String timingKey = (String)storeIterator.next();
          // Timings are stored trimmed, so " 30 " is saved as "30".
          if (StringUtil.isValid((String)timings.get(timingKey))) {
            this.globalContext.putString(timingKey, ((String)timings.get(timingKey)).trim());
          }
        }
        // Called only after all the timing keys are written, so it reads the new values from the
        // context.
        ServerPropertyUtil.applyTimings(this.globalContext);
        if (tempDir != null)
        {
          // An empty value removes the key, while any other value replaces it; in both cases the
          // directory setting is then reapplied.
          if (tempDir.isEmpty()) {
            this.globalContext.remove("server.tempdir");
          } else {
            this.globalContext.putString("server.tempdir", tempDir);
          }
          ServerPropertyUtil.applyTempDirectory(this.globalContext);
        }
        // A value that fails isValid is not decoded, and if it is non-null it is stored below
        // exactly as received.
        if (StringUtil.isValid(serverName)) {
          serverName = Base64Util.decode64(serverName);
        }
        if (StringUtil.isValid(serverDesc)) {
          serverDesc = Base64Util.decode64(serverDesc);
        }
        // a plain-text password replaces the initial install password
        boolean replacesInitialPassword = (StringUtil.isValid(password)) && (!SecureString.isEncrypted(password));
        // The password is stored as received, whether it is already encrypted or plain text; a
        // value that fails isValid leaves the current password in place.
        if (StringUtil.isValid(password)) {
          this.globalContext.putString("server.system.password", password);
        }
        // a field the request leaves out keeps its current value
        if (serverName != null) {
          this.globalContext.putString("server.name", serverName);
        }
        if (serverDesc != null) {
          this.globalContext.putString("server.description", serverDesc);
        }
        // The port is stored as received: it is neither Base64-decoded nor validated.
        if (port != null) {
          this.globalContext.putString("server.port", port);
        }
        // Every put for the row is made before this single save.
        ServerPropertyUtil.saveProps(this.globalContext);
        if (replacesInitialPassword)
        {
          // Runs only after the save succeeds, and only when a plain-text password was supplied.
          InstallSupport.initialPasswordReplaced(this.globalContext.getString("server.base_dir"));
        }
      }
      // Returning the GET reply shows the caller the settings as they now stand.
      return processGet();
    }
    catch (TableParseException tableParseException)
    {
      // A parse failure is logged and then rethrown as a RestServiceException that keeps the
      // parser's message and cause.
      ServerConsoleHandler.error(this, tableParseException);
      throw new RestServiceException(tableParseException.getMessage(), tableParseException);
    }
  }
  
  public int processPut()
    throws RestServiceException
  {
    // PUT goes through the same parse, validate and save path as POST.
    return processPost();
  }
  
  public int processDelete()
    throws RestServiceException
  {
    this.responsePayload = "unsupported";
    this.message = "";
    return HTTP_501_NOT_IMPLEMENTED;
  }
  
  public int processOptions()
    throws RestServiceException
  {
    this.responsePayload = "unsupported";
    this.message = "";
    return HTTP_501_NOT_IMPLEMENTED;
  }
  
  public int processPatch()
    throws RestServiceException
  {
    this.responsePayload = "unsupported";
    this.message = "";
    return HTTP_501_NOT_IMPLEMENTED;
  }
}
