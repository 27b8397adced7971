package com.fenvenex.server.main;

import com.fenvenex.exception.CryptoException;
import com.fenvenex.exception.RestServiceException;
import com.fenvenex.exception.StfwKeyGenException;
import com.fenvenex.utilities.FileUtils;
import com.fenvenex.utilities.crypto.KeyGen;
import com.fenvenex.utilities.crypto.PgpUtil;
import com.fenvenex.utilities.remote.DatabaseEntry;
import com.fenvenex.utilities.remote.FenvenexServerEntry;
import com.fenvenex.utilities.stfwConnectUtility;
import com.fenvenex.utilities.string.Base64Util;
import com.fenvenex.utilities.string.SecureString;
import com.fenvenex.utilities.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.openpgp.PGPException;

/**
 * Loads, saves and applies the server configuration held in the shared ServerObjectSpace, and
 * keeps the timeout values inside their allowed ranges.
 */
public class ServerPropertyUtil 
{
	/**
	 * Builds the registration JSON by plain concatenation, so values are not escaped; a quote in
	 * the name or description ends up inside the JSON as it stands.
	 */
	public static String getRegisterPayload( ServerObjectSpace context )
	{
		String data = "{" ;
		
		data += "\"server.id\":\"" + context.getString("server.id") + "\"";
		data += ",\"server.code\":\"" + context.getString("server.code") + "\"";
		data += ",\"server.name\":\"" + context.getString("server.name") + "\"";
		data += ",\"server.description\":\"" + context.getString("server.description") + "\"";
		data += ",\"server.port\":\"" + context.getString("server.port") + "\"";
		// The shared key and the database list go out Base64 encoded, so their newlines and quotes
		// never reach the JSON text.
		data += ",\"server.pgp.shared\":\"" + Base64Util.encode64( context.getString("server.pgp.shared") ) + "\"";
		// The version here has to stay in step with the version literals in loadProps and
		// UpdateCheck.
		data += ",\"version\":\"1.5.5\"";
		
		//datbase list - uuid | name
		ConcurrentHashMap<String, DatabaseEntry> databases = (ConcurrentHashMap<String, DatabaseEntry>)context.get("database.connections");
		boolean first = true;
		String list = "";
		// Entries come out in map order, which has no fixed sequence, one "uuid|name" per line
		// with no trailing newline.
		for( String key: databases.keySet() )
		{
			DatabaseEntry item = databases.get(key);
			list = list + (first ? "": "\n") + item.getUuid() + "|" + item.getEntryname();
			first = false;
		}//end for
		// The JSON key is spelled "datbases"; whatever reads the payload expects that spelling.
		data += ",\"datbases\":\"" + Base64Util.encode64( list ) + "\"";
		
		data += "}";
		return(data);
	}//end getRegisterPayload
	
	
	/**
	 * Authenticates with every saved server and registers this one; the first failure throws and
	 * the servers after it are not updated.
	 */
	public static void updateRegistrations( ServerObjectSpace context ) throws RestServiceException
	{
		ConcurrentHashMap<String, FenvenexServerEntry> stfservers = (ConcurrentHashMap<String, FenvenexServerEntry>)context.get("servers.fenvenex");
		stfwConnectUtility net = new stfwConnectUtility();
		
		if( stfservers != null) {
			for( FenvenexServerEntry entry : stfservers.values() )
			{
				String token = net.authenticate( entry.getHostname(), entry.getPort(), entry.getUsername(), entry.getPassword());
				net.register( context, entry.getHostname(), entry.getPort(), token);
			}//end for each saved
		}//end if
	}//end updateRegistrations
	
	
	/**
	 * Copies the properties into the context, applies the temp directory and timeouts, sets up or
	 * creates the PGP keys, decrypts the stored lists and then always saves, so any value
	 * corrected here is written straight back.
	 */
	public static void loadProps( ServerObjectSpace context, Properties props, String name ) throws CryptoException
	{
		String temp;
		
		context.putString("server.product", "FenveNex Remote Adapter");
		context.putString("server.version", "1.5.5");	

		context.putString("server.code", name );
		context.putString("server.id", (String)props.get("server.id") );
		context.putString("server.name", (String)props.get("server.name") );
		context.putString("server.description", (String)props.get("server.description") );
		context.putString("server.port", (String)props.get("server.port") );	
		context.putString("server.document.root", (String)props.get("server.document.root") );

		if( StringUtil.isValid( (String)props.get("server.bind.address") )) {
			context.putString("server.bind.address", ((String)props.get("server.bind.address")).trim() );
		}

		//apply where attachments are spooled before the temp directory first needs to exist
		if( StringUtil.isValid( (String)props.get("server.tempdir") )) {
			context.putString("server.tempdir", ((String)props.get("server.tempdir")).trim() );
		}
		// Runs before the timeouts and PGP setup, so the spool directory is in place before
		// anything later uses it.
		applyTempDirectory( context );

		//timeouts: check each one against its hard-coded range; anything out of range
		//reverts to default and the corrected value is written back out on save
		for( String key: TIMING_KEYS )
		{
			String value = (String)props.get(key);
			
			// Values that are missing or outside the allowed range are stored as the default, for
			// example a read timeout of "2" becomes "60".
			context.putString(key, ( timingProblem( key, value ) == null) ? value.trim() : String.valueOf( timingDefault( key )));
		}//end for
		applyTimings( context );

		//certificate is fixed; its password is the setting fenvenex.certificate.password, "password" when not given
		context.putString("server.certificate", "configuration/defaultkey.jks");
		context.putString("server.certificate.password", System.getProperty("fenvenex.certificate.password", "password") );
		
		ServerUser systemUser = new ServerUser( "sysadmin", (String)props.get("server.system.password"));
		context.put("server.system.user", systemUser );
		
		// Keys are created only when no public key is stored; the save at the end of this method
		// writes the new pair out, so later loads keep it. The private key's pass phrase is the
		// setting fenvenex.pgp.passphrase, "nevershare" when not given; a stored key needs the
		// pass phrase it was made with.
		String passphrase = System.getProperty("fenvenex.pgp.passphrase", "nevershare");
		if( props.containsKey("server.pgp.public") == false )
		{
			KeyGen keygen = new KeyGen();
			
			try
			{
				keygen.generate( "PGP", "FenveNex", 2048, passphrase);
				
				context.putString("server.pgp.public", keygen.getPublic() );
				context.putString("server.pgp.private", keygen.getPrivate() );
				context.putString("server.pgp.shared", keygen.getShared() );		
			}
			catch (StfwKeyGenException e)
			{
				throw new RuntimeException(e);
			}//end try
		}
		else
		{
			context.putString("server.pgp.public", Base64Util.decode64( (String)props.get("server.pgp.public") ));
			context.putString("server.pgp.private", Base64Util.decode64( (String)props.get("server.pgp.private") ));
			context.putString("server.pgp.shared", Base64Util.decode64( (String)props.get("server.pgp.shared") ));		
		}//end if
			
		// The decryption of both stored lists below depends on this utility, so it has to be built
		// after the keys are settled.
		PgpUtil pu = new PgpUtil( passphrase, context.getString("server.pgp.private"), context.getString("server.pgp.shared"), context.getString("server.pgp.public"), context  );
		context.put("server.pgp.utility", pu );
		
		// The map is always put in place, even when nothing is stored, so later code and saveProps
		// find it and it is never null.
		ConcurrentHashMap<String, DatabaseEntry> databases = new ConcurrentHashMap<String, DatabaseEntry>();
		context.put("database.connections", databases );
		if( props.containsKey("database.connections"))
		{
			temp = (String)props.get("database.connections");
			if( StringUtil.isValid(temp) )
			{
				temp = Base64Util.decode64( temp);
				try
				{
					temp = pu.decryptString( temp ).trim();
					// One entry per line, the same format saveProps writes; an entry loaded with a
					// uuid already seen replaces the earlier one.
					java.util.ArrayList<String> segments = StringUtil.split(temp, '\n');
					for( String segment: segments )
					{
						DatabaseEntry entry = DatabaseEntry.loadFromString( segment );
						databases.put( entry.getUuid(), entry);
					}//end for each segment
					
					context.put("database.connections", databases );
				}
				catch (PGPException e)
				{
					throw new CryptoException( e.getMessage(), e );
				}
			}//end if valid payload
		}//end if value
		
		ConcurrentHashMap<String, FenvenexServerEntry> servers = new ConcurrentHashMap<String, FenvenexServerEntry>();
		context.put("servers.fenvenex", servers );
		if( props.containsKey("servers.fenvenex"))
		{
			temp = (String)props.get("servers.fenvenex");
			if( StringUtil.isValid(temp) )
			{
				temp = Base64Util.decode64( temp);
				try
				{
					temp = pu.decryptString( temp ).trim();
					java.util.ArrayList<String> segments = StringUtil.split(temp, '\n');
					for( String segment: segments )
					{
						FenvenexServerEntry entry = FenvenexServerEntry.loadFromString( segment );
						servers.put( entry.getUuid(), entry);
					}//end for each segment
				}
				catch (PGPException e)
				{
					throw new CryptoException( e.getMessage(), e );
				}
			}//end if valid payload
		}//end if value
		
		

		// Writing the file also triggers updateRegistrations, so loading the configuration
		// contacts every saved server.
		saveProps( context );
		
	}//end loadProps
	
	
	/**
	 * Rewrites the whole properties file from the context and then refreshes the registrations.
	 * Returns false on any failure and never throws; when registration fails, the file has already
	 * been written.
	 */
	public static boolean saveProps( ServerObjectSpace context )
	{
		boolean rc = false;
		
		try
		{
			String temp;
			File file = (File)context.get("server.props.file");
			
			String proptext = HEADER;

			
			proptext += "server.id=" + InstallSupport.propertyValue(context.getString("server.id")) + "\n";
			proptext += "server.code=" + InstallSupport.propertyValue( context.getString("server.code")) + "\n";
			proptext += "server.name=" + InstallSupport.propertyValue( context.getString("server.name")) + "\n";
			proptext += "server.description=" + InstallSupport.propertyValue( context.getString("server.description")) + "\n";
			proptext += "server.port=" + InstallSupport.propertyValue( context.getString("server.port")) + "\n";
			proptext += "server.document.root=" + InstallSupport.propertyValue( context.getString("server.document.root")) + "\n";
						
			if( StringUtil.isValid( context.getString("server.bind.address"))) {
				proptext += "server.bind.address=" + InstallSupport.propertyValue( context.getString("server.bind.address")) + "\n";
			}
			
			//timeouts (invalid values are written as their defaults)
			for( String key: TIMING_KEYS )
			{
				proptext += key + "=" + timing( context, key ) + "\n";
			}//end for each timeout
			
			//attachment spool directory (blank for the default temp location)
			if( StringUtil.isValid( context.getString("server.tempdir"))) {
				proptext += "server.tempdir=" + InstallSupport.propertyValue( context.getString("server.tempdir")) + "\n";
			}//end if
			
			//server.certificate.password is not written; save the setup password
			ServerUser systemUser = (ServerUser)context.get("server.system.user");
			// When no system user exists yet, one is made with the default setup password so that
			// a password line is always written.
			if( systemUser == null ) {
				systemUser = new ServerUser( "sysadmin", "welcome1" );
				context.put("server.system.user", systemUser );
			}//end if
			
			//encrypt a plain-text setup password; without one, fall back to the user's stored password
			String pw = context.getString("server.system.password");
			// A plain-text setup password is encrypted before it is written and is also set on the
			// user, so the file never holds it as plain text.
			if( StringUtil.isValid( pw )) {
				if( SecureString.isEncrypted( pw ) == false ) {
					pw = SecureString.encrypt( pw );
					systemUser.setPassword( pw );
				}//end if
			}//end if
			else {
				pw = systemUser.getPassword();
			}//end if
			
			// The password taken from the user is encrypted the same way when it is still plain
			// text.
			if( StringUtil.isValid( pw ) && SecureString.isEncrypted( pw ) == false ) {
				pw = SecureString.encrypt( pw );
				systemUser.setPassword( pw );
			}//end if
			
			proptext += "server.system.password=" + InstallSupport.propertyValue(pw) + "\n";
			
			proptext += "server.pgp.public=" + Base64Util.encode64( context.getString("server.pgp.public") ) + "\n";
			proptext += "server.pgp.private=" + Base64Util.encode64( context.getString("server.pgp.private") ) + "\n";
			proptext += "server.pgp.shared=" + Base64Util.encode64( context.getString("server.pgp.shared") ) + "\n";

			PgpUtil pu =  (PgpUtil)context.get("server.pgp.utility");

			//databases
			ConcurrentHashMap<String, DatabaseEntry> databases = (ConcurrentHashMap<String, DatabaseEntry>)context.get("database.connections");
			boolean first = true;
			String list = "";
			if( databases != null) {
				
				Iterator<String> iterator = databases.keySet().iterator();
				String key;
			
				while( iterator.hasNext() )
				{
					key = iterator.next();
					list = list + (first ? "": "\n") + databases.get( key ).getStoreString();
					first = false;
				}//end while
	
			}//end if
			// An empty list leaves the key out of the file entirely; on the next load that means
			// an empty map.
			if( StringUtil.isValid( list ) ) {
				proptext += "database.connections=" + Base64Util.encode64( pu.encryptString( list ) ) + "\n";
			}
			
			//fenvenex servers
			ConcurrentHashMap<String, FenvenexServerEntry> servers = (ConcurrentHashMap<String, FenvenexServerEntry>)context.get("servers.fenvenex");
			first = true;
			list = "";
			if( servers != null) {
		
				Iterator<String> iterator = servers.keySet().iterator();
				String key;
				
				while( iterator.hasNext() )
				{
					key = iterator.next();
					list = list + (first ? "": "\n") + servers.get( key ).getStoreString();
					first = false;
				}//end while
				
			}//end if
			if( StringUtil.isValid(list) ) {
				proptext += "servers.fenvenex=" + Base64Util.encode64( pu.encryptString( list ) ) + "\n";
			}
			
			temp = proptext;
			// Written as ISO-8859-1, so characters outside that set do not survive the save.
			FileUtils.writeBytesToFile( file, temp.getBytes( StandardCharsets.ISO_8859_1 ) );
			
			updateRegistrations( context );
			
			rc = true;
		}
		catch( Exception e )
		{
			ServerConsoleHandler.error( "Exception", e );
			rc = false;
		}
		catch( Throwable t )
		{
			rc = false;
		}//end try
		
		
		return(rc);
	}//end saveProps


	/** Puts the configured attachment spool directory (blank = default) into effect process-wide. */
	public static void applyTempDirectory( ServerObjectSpace context )
	{
		FileUtils.setTempDirectory( context.getString("server.tempdir"), "fenvenex-" + context.getString("server.code") );
	}//end applyTempDirectory


	/** Returns the directory attachments are being spooled under, or an "unavailable" message
	 * when it cannot be determined. */
	public static String tempDirectoryInUse()
	{
		try {
			return( FileUtils.tempDirectory().getAbsolutePath() );
		}
		catch( IOException e ) {
			return("unavailable: " + e.getMessage());
		}//end try
	}//end tempDirectoryInUse


	//measured in SECONDS - each server timeout has a different acceptable range; anything
	//outside its range (or not a number) is corrected to the default on load and re-saved
	public static final String[] TIMING_KEYS =
	{
		"server.connect.timeout",
		"server.read.timeout",
		"server.transfer.timeout",
		"server.poll.interval"
	};


	//written at the top of the saved properties file
	private static final String HEADER = "#***********************************************************************************\n" + 
		"#* NAME:     FenveNex Remote ServerConfiguration Properties\n" + 
		"#* PURPOSE:\n" + 
		"#*\n" + 
		"#* REVISIONS:\n" + 
		"#* VER        DATE         AUTHOR           DESCRIPTION\n" + 
		"#* ---------  -----------  ---------------  ----------------------------------------\n" + 
		"#* 1.0        07-Feb-2025  FenveNex         INITIAL CREATION\n" + 
		"#*\n" + 
		"#*#*********************************************************************************\n" + 
		"#* .                              OWNERSHIP NOTICE                                 .\n" + 
		"#* .                                                                               .\n" + 
		"#* .    This program and related material are the sole property of Acme Soft Inc   .\n" + 
		"#* .     This program, associated data, and logical algorithm are protected by     .\n" + 
		"#* .    personal copyright, and may not be used, copied or distributed  without    .\n" + 
		"#* .                 express written permission from Acme Soft Inc                 .\n" + 
		"#* .                                                                               .\n" + 
		"#* .                    Copyright (C) 2025-present Acme Soft Inc                   .\n" + 
		"#* .                                                                               .\n" + 
		"#***********************************************************************************\n";


	private static int timingDefault( String key )
	{
		if( key.equals("server.connect.timeout") ) { return( 15 ); }
		if( key.equals("server.read.timeout") ) { return( 60 ); }
		if( key.equals("server.transfer.timeout") ) { return( 300 ); }
		return( 5 );
	}


	private static int[] timingRange( String key )
	{
		if( key.equals("server.connect.timeout") ) { return( new int[]{ 1, 600 } ); }
		if( key.equals("server.read.timeout") ) { return( new int[]{ 5, 3600 } ); }
		if( key.equals("server.transfer.timeout") ) { return( new int[]{ 30, 86400 } ); }
		return( new int[]{ 1, 3600 } );
	}


	private static String timingLabel( String key )
	{
		if( key.equals("server.connect.timeout") ) { return( "Connect wait limit" ); }
		if( key.equals("server.read.timeout") ) { return( "Wait for data limit" ); }
		if( key.equals("server.transfer.timeout") ) { return( "Attachment wait limit" ); }
		return( "Poll period" );
	}


	/** Returns an error message when the value is not an integer within the allowed range
	 * (or null when it is acceptable). */
	public static String timingProblem( String key, String value )
	{
		int[] range = timingRange( key );
		String msg = timingLabel( key ) + " must be a whole number of seconds from " + range[0] + " to " + range[1] + ".";
		
		if( value == null || value.trim().matches("[0-9]{1,9}") == false ) {
			return( msg );
		}//end if
		
		int secs = Integer.parseInt( value.trim() );
		return( (secs >= range[0] && secs <= range[1]) ? null : msg );
	}//end timingProblem


	/** Returns the (valid, in-range) timeout in seconds. */
	public static int timing( ServerObjectSpace context, String key )
	{
		String value = context.getString( key );
		return( (timingProblem( key, value ) == null) ? Integer.parseInt( value.trim() ) : timingDefault( key ));
	}//end timing


	/** Applies the configured connect, read and transfer timeouts process-wide. */
	public static void applyTimings( ServerObjectSpace context )
	{
		com.fenvenex.utilities.stfwConnectUtility.setTimeouts(
			timing( context, "server.connect.timeout" ),
			timing( context, "server.read.timeout" ),
			timing( context, "server.transfer.timeout" ) );
	}//end applyTimings
	
}//end ServerPropertyUtil
