/*
 * Keeps one remote server's connection settings and converts them to and from two text forms: a
 * JSON object built by hand, and a pipe-separated store line that loadFromString reads back. The
 * store line carries the password through SecureString.encrypt and the public key as Base64. The
 * JSON carries the key as Base64 and leaves the password out. Fields are filled through the
 * constructor and setters, so any field left unset is written as the text null in both forms.
 */
package com.fenvenex.utilities.remote;

import com.fenvenex.utilities.string.Base64Util;
import com.fenvenex.utilities.string.SecureString;
import com.fenvenex.utilities.string.StringUtil;

import java.util.ArrayList;

public class FenvenexServerEntry
{
	private String uuid;
	private String entryname;
	private String hostname;
	private String port;
	private String username;
	private String password;
	private String publickey;
	
	public FenvenexServerEntry(String entryname)
	{
		this.entryname = entryname;
	}
	
	/**
	 * Values are put between quotes as they are. An invalid or missing public key still yields an
	 * empty publickey field, so the object always has the same six keys.
	 */
	public String getJsonString()
	{
		String str = "{" +
				"\"uuid\":" + "\"" + uuid + "\"," +
				"\"entryname\":" + "\"" + entryname + "\"," +
				"\"hostname\":" + "\"" + hostname + "\"," +
				"\"port\":" + "\"" + port + "\"," +
				"\"username\":" + "\"" + username + "\"";
		
		if (StringUtil.isValid(publickey))
		{
			str += "," + "\"publickey\":" + "\"" + Base64Util.encode64(publickey) + "\"";
		}
		else
		{
			str += "," + "\"publickey\":" + "\"" + "\"";
		}
		
		str += "}";
		
		return str;
	}

    /**
     * Writes seven fields, each followed by '|', in the order loadFromString reads them. With no
     * valid key the last field is empty, so the line ends in two pipes, e.g. "...|<encrypted>||".
     */
    public String getStoreString()
    {
        String str = "" +
                uuid + "|" +
                entryname + "|" +
                hostname + "|" +
                port + "|" +
                username + "|" +
                SecureString.encrypt(password) + "|";

        if (StringUtil.isValid(publickey))
        {
            str += Base64Util.encode64(publickey) + "|";
        }
        else
        {
            str += "|";
        }

        return str;
    }

	/**
	 * Reads fields by position 0 to 6 and needs all seven present. The key is Base64-decoded only
	 * when valid; otherwise it stays null.
	 */
	public static FenvenexServerEntry loadFromString(String entryString)
	{
		//uuid|entryname|hostname|port|username|password|publickey|
		ArrayList<String> segments = StringUtil.split(entryString, '|');
		
		String uuid = segments.get(0);
		String entryname = segments.get(1);
		
		FenvenexServerEntry serverEntry = new FenvenexServerEntry(entryname);

        serverEntry.setUuid(uuid);
        serverEntry.setHostname(segments.get(2));
        serverEntry.setPort(segments.get(3));
        serverEntry.setUsername(segments.get(4));
        serverEntry.setPassword(SecureString.decrypt(segments.get(5)));

        String publickey = segments.get(6);

        if (StringUtil.isValid(publickey))
        {
            serverEntry.setPublickey(Base64Util.decode64(publickey));
        }
		
		return serverEntry;
	}

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public String getEntryname()
    {
        return entryname;
    }

    public void setEntryname(String entryname)
    {
        this.entryname = entryname;
    }

    public String getHostname()
    {
        return hostname;
    }

    public void setHostname(String hostname)
    {
        this.hostname = hostname;
    }

    public String getPort()
    {
        return port;
    }

    public void setPort(String port)
    {
        this.port = port;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        if (SecureString.isEncrypted(password))
        {
            this.password = password;
        }
        else
        {
            this.password = SecureString.decrypt(password);
        }
    }

    public String getPublickey()
    {
        return publickey;
    }

    public void setPublickey(String publickey)
    {
        this.publickey = publickey;
    }
}
