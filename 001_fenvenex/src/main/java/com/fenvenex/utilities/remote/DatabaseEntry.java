/*
 * Holds the connection details of one database and converts them three ways: to JSON without the
 * password, to a |-separated store string, and back from that string. getStoreString and
 * loadFromString must keep the same field order: uuid, entry name, type, host, port, SID, user
 * name, encrypted password and query flag. The password passes through SecureString when it is
 * stored, when it is loaded and when it is set.
 */
package com.fenvenex.utilities.remote;

import com.fenvenex.utilities.string.Base64Util;
import com.fenvenex.utilities.string.SecureString;
import com.fenvenex.utilities.string.StringUtil;

import java.util.ArrayList;

public class DatabaseEntry
{
  private String                uuid;
  private String                entryname;
  private String                databasetype;
  private String                hostname;
  private String                port;
  private String                dbSid;
  private String                username;
  private String                password;
  private boolean               queryOnly;

  /* The store format uses | as a field separator, so a host name containing
   * a | is stored base64 encoded behind this marker */
  private static final String   HOST_ENCODED = "b64:";

  public DatabaseEntry(String entryname)
  {
    this.entryname = entryname;
  }

  /**
   * Each string value passes through RunRecord.q, and queryonly is written as a bare true or false
   * literal. The password is left out of the JSON.
   */
  public String getJsonString() {
    String json = "{"; 
    json += "\"uuid\":"+RunRecord.q(uuid)+","; 
    json += "\"entryname\":"+RunRecord.q(entryname)+","; 
    json += "\"databasetype\":"+RunRecord.q(databasetype)+","; 
    json += "\"hostname\":"+RunRecord.q(hostname)+","; 
    json += "\"port\":"+RunRecord.q(port)+","; 
    json += "\"dbSid\":"+RunRecord.q(dbSid)+"," ;
    json += "\"username\":"+RunRecord.q(username)+","; 
    json += "\"queryonly\":"+queryOnly; 
    json += "}";
    
    return json;
  }

  /**
   * Every field is followed by a |, so the string ends with one after the query flag. Java
   * concatenation turns a null port, SID or similar field into the text "null", for example
   * "null|".
   */
  public String getStoreString() {
    String csv = "";
    csv += uuid + "|";
    csv += entryname + "|";
    csv += databasetype + "|";
    /* A | inside the host name would shift every later field */
    csv += (hostname != null && hostname.contains("|")) ? HOST_ENCODED+Base64Util.encode64(hostname) : hostname;
    csv += "|";
    csv += port + "|";
    csv += dbSid + "|";
    csv += username + "|";
    /* The password is stored encrypted; none is stored empty, not as the text "null" */
    csv += SecureString.encrypt(password == null ? "" : password) + "|";
    // Only "Q" or an empty field is written, and loadFromString checks for exactly "Q".
    csv += (queryOnly ? "Q" : "") + "|";

    return csv;
  }

  /**
   * Fields are read by position, so the string needs at least eight fields. With fewer,
   * ArrayList.get throws IndexOutOfBoundsException.
   */
  public static DatabaseEntry loadFromString(String storeString) {
    ArrayList<String> vals = StringUtil.split(storeString, '|');

    int index =0 ;
    String uuid = vals.get(index++);
    String entryname = vals.get(index++);

    DatabaseEntry dbe = new DatabaseEntry(entryname);
    dbe.setUuid(uuid);
    dbe.setDatabasetype(vals.get(index++));
    String hostField = vals.get(index++);
    // Reverses the host encoding in getStoreString; a field without the marker is used unchanged.
    dbe.setHostname(hostField != null && hostField.startsWith(HOST_ENCODED) ? Base64Util.decode64(hostField.substring(HOST_ENCODED.length())) : hostField);
    dbe.setPort(vals.get(index++));
    dbe.setDbSid(vals.get(index++));
    dbe.setUsername(vals.get(index++));

    dbe.setPassword(SecureString.decrypt(vals.get(index++)));
    /* "Q" marks a query only database, the field may be missing */
    dbe.setQueryOnly(vals.size() > index && "Q".equals(vals.get(index)));

    return dbe;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getEntryname() {
    return entryname;
  }

  public void setEntryname(String entryname) {
    this.entryname = entryname;
  }

  public String getDatabasetype() {
    return databasetype;
  }

  public void setDatabasetype(String databasetype) {
    this.databasetype = databasetype;
  }

  public String getHostname() {
    return hostname;
  }

  public void setHostname(String hostname) {
    this.hostname = hostname;
  }

  public String getPort() {
    return port;
  }

  public void setPort(String port) {
    this.port = port;
  }

  public String getDbSid() {
    return dbSid;
  }

  public void setDbSid(String dbSid) {
    this.dbSid = dbSid;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public boolean isQueryOnly() {
    return queryOnly;
  }

  public void setQueryOnly(boolean queryOnly) {
    this.queryOnly = queryOnly;
  }

  public String getPassword() {
    return password;
  }

  /**
   * The value is kept as given when SecureString.isEncrypted reports true; otherwise it is passed
   * through SecureString.decrypt first.
   */
  public void setPassword(String password) {
    if (SecureString.isEncrypted(password)) {
      this.password = password;
    } else {
      this.password = SecureString.decrypt(password);
    }
  }
}
