/*
 * Carries one remote request or its reply: status, message, ids, optional database and server
 * entries, and two key/value maps. serialize flattens the message into nine |-separated fields,
 * base64 encodes the whole line and PGP encrypts it for the key with the given fingerprint.
 * deserialize decrypts the text, decodes it and reads the fields back in the same order into a new
 * message. The nested entries, the status message and both maps are base64 encoded inside the
 * line, so their own | characters do not split it.
 */
package com.fenvenex.utilities.remote;

import com.fenvenex.exception.CryptoException;
import com.fenvenex.utilities.crypto.PgpUtil;
import com.fenvenex.utilities.string.Base64Util;
import com.fenvenex.utilities.string.StringUtil;

import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;

public class RemoteControlMessage
{
  public int status;
  public String statusMessage;
  public String requestId;
  public String requestType;
  public String dbUuuid;
  public DatabaseEntry remoteDatabase;
  public FenvenexServerEntry remoteServer;

  public LinkedHashMap<String,String> requestData=new LinkedHashMap<String,String>();
  public LinkedHashMap<String,String> responseData=new LinkedHashMap<String,String>();

  public PGPPublicKey encryptKey;

  @Override
  public String toString()
  {
    // Lists both maps one pair per line, for logging.
    String ret="RemoteControlMessage [status=" + status + ", statusMessage="+statusMessage+", requestId=" + requestId + ", requestType=" + requestType + "]\n";
    ret+="\nRequest Data\n";
  for (String key : requestData.keySet())
  {
    ret+="   "+key+"="+requestData.get(key)+"\n";
  }
  ret+="Response Data\n";
  for (String key : responseData.keySet())
  {
    ret+="   "+key+"="+responseData.get(key)+"\n";
  }
    return ret;
  }

  public String serialize(PgpUtil pgpUtil,String fingerPrint) throws CryptoException
  {
    String altserv="";
    String base64RequestDBEntry="";
    String base64RequestServerEntry="";

    if (remoteDatabase!=null)
    {
      base64RequestDBEntry=Base64Util.encode64(remoteDatabase.getStoreString());
    }
    if (remoteServer!=null)
    {
      base64RequestServerEntry=Base64Util.encode64(remoteServer.getStoreString());
    }
    // Field order: requestId, status, statusMessage, requestType, database entry, server entry and
    // dbUuuid; the two data fields follow. An absent entry leaves its field empty.
    String plain=altserv+requestId+"|"+status+"|"+Base64Util.encode64(statusMessage)+"|"+requestType+"|"+base64RequestDBEntry+"|"+base64RequestServerEntry+"|"+dbUuuid;
    String plainData="";
    boolean first=true;
    for (String key : requestData.keySet())
    {
      // Pairs are joined as key|value|key|value, for example {a=1, b=2} becomes "a|1|b|2". The
      // result is then base64 encoded into one field.
      plainData+=(first ? "" : "|")+key+"|"+requestData.get(key);
      first=false;
    }
    if (StringUtil.isValid(plainData))
    {
      plain=plain+"|"+Base64Util.encode64(plainData);
    }
    else
    {
      // An empty map still adds its separator, so the field count stays at nine.
      plain=plain+"|";
    }
    plainData="";
    first=true;
    for (String key : responseData.keySet())
    {
      plainData+=(first ? "" : "|")+key+"|"+responseData.get(key);
      first=false;
    }
    if (StringUtil.isValid(plainData))
    {
      plain=plain+"|"+Base64Util.encode64(plainData);
    }
    else
    {
      plain=plain+"|";
    }


    // The whole line is base64 encoded before encryption.
    String base64Transfer=Base64Util.encode64(plain);
// Serialize and encrypt
try
{
  String serialized = pgpUtil.encryptString(base64Transfer,fingerPrint);

  return serialized;
}
catch (PGPException e)
{
  throw new CryptoException(e.getMessage(),e);
}
catch (NoSuchProviderException e)
{
  throw new CryptoException(e.getMessage(),e);
}
  }

  /**
   * Returns a new message; the instance it is called on is left unchanged. Any PGPException is
   * wrapped in a CryptoException.
   */
  public RemoteControlMessage deserialize(PgpUtil pgpUtil, String serialized) throws CryptoException
  {
    try
    {
      String deecrypt = pgpUtil.decryptString(serialized);
//Deserialize
      RemoteControlMessage msg=new RemoteControlMessage();

      ArrayList<String> vals = StringUtil.split(Base64Util.decode64(deecrypt),'|');

      int i=0;
      msg.requestId=vals.get(i++);
      // A non-numeric status makes Integer.parseInt throw NumberFormatException, which is not
      // caught here.
      msg.status=Integer.parseInt(vals.get(i++));
      msg.statusMessage=vals.get(i++);
      msg.requestType=vals.get(i++);

      String base64RequestDBEntry=vals.get(i++);
      String base64RequestServerEntry=vals.get(i++);
      msg.dbUuuid=vals.get(i++);

      if (StringUtil.isValid(base64RequestDBEntry))
      {
        msg.remoteDatabase=DatabaseEntry.loadFromString(Base64Util.decode64(base64RequestDBEntry));
      }
      if (StringUtil.isValid(base64RequestServerEntry))
      {
        msg.remoteServer=FenvenexServerEntry.loadFromString(Base64Util.decode64(base64RequestServerEntry));
      }
      // The status message is decoded only when StringUtil.isValid accepts it; otherwise the raw
      // field is kept.
      if (StringUtil.isValid(msg.statusMessage))
      {
        msg.statusMessage=Base64Util.decode64(msg.statusMessage);
      }


      String requestDataVals=vals.get(i++);
      String responseDataVals=vals.get(i++);

      if (StringUtil.isValid(requestDataVals))
      {
        ArrayList<String> parsRequestVals = StringUtil.split(Base64Util.decode64(requestDataVals),'|');
        int j=0;
        // Reads alternating keys and values, so "a|1|b|2" yields a=1 and b=2. A later duplicate
        // key overwrites the earlier one.
        while (j<parsRequestVals.size())
        {
          String key=parsRequestVals.get(j++);
          String value=parsRequestVals.get(j++);
          msg.requestData.put(key, value);
        }
      }

      if (StringUtil.isValid(responseDataVals))
      {
        ArrayList<String> parsResponseVals = StringUtil.split(Base64Util.decode64(responseDataVals),'|');
        int j=0;
        while (j<parsResponseVals.size())
        {
          String key=parsResponseVals.get(j++);
          String value=parsResponseVals.get(j++);
          msg.responseData.put(key, value);
        }
      }
      return msg;
    }
    catch (PGPException e)
    {
      throw new CryptoException(e.getMessage(),e);
    }
  }
}
