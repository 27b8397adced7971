package com.fenvenex.server.main;

import com.fenvenex.utilities.HttpConstants;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks for a newer Remote Adapter release once a day and logs it.
 *
 * The only request made is a GET for the published version.json, with a plain
 * "FenveNexRemoteAdapter/<version> (OS; arch)" user-agent. Any failure is ignored silently.
 *
 * The published version.json looks like:
 *   { "version": "1.5.5", "minimum": "1.0.0", "notes": "..." }
 *
 * Where it looks can be redirected with -Dfenvenex.update.url=... ; "off" or blank disables
 * the check entirely. Nothing is downloaded or installed.
 */
public class UpdateCheck
{
	//used when fenvenex.update.url is not set
	public static final String DEFAULT_URL = "https://updates.example/desktop/FenveNexRemoteAdapter/";

	//fallback download page for platforms without a specific installer
	public static final String DOWNLOAD_PAGE = "https://updates.example/downloads.html";

	//first check a minute after startup; then daily
	private static final long FIRST_CHECK_MS = 60_000L;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms; the long suffix keeps the product in long arithmetic.
	 */
	private static final long INTERVAL_MS = 24 * 60 * 60 * 1000L;
	private static final int TIMEOUT_MS = 10_000;

	//the latest published release. null until a check succeeds, so an offline server
	//never offers anything. "minimum" is the oldest version still supported; once this
	//build falls below it the update is no longer optional.
	private static volatile String latest = null;
	private static volatile String minimum = null;
	private static volatile String notes = "";

	private static final UpdateCheck LOG = new UpdateCheck();


	public static void start()
	{
		String url = folderUrl();
		if( url == null ) return;

		// A daemon thread, so it never holds the JVM open; a check that throws does not end the
		// loop.
		Thread t = new Thread( () ->
		{
			try
			{
				Thread.sleep( FIRST_CHECK_MS );

				while( true )
				{
					check( url );
					Thread.sleep( INTERVAL_MS );
				}
			}
			catch( InterruptedException e )
			{
				//shutting down
			}
		}, "update-check" );
		t.setDaemon( true );
		t.start();
	}


	//where the installers live. "off" turns the whole check off.
	public static String folderUrl()
	{
		// The property is trimmed and given a trailing slash, so "version.json" and the installer
		// names can be appended straight to it.
		String url = System.getProperty( "fenvenex.update.url", DEFAULT_URL ).trim();
		if( url.isEmpty() || "off".equalsIgnoreCase( url )) return( null );
		return( url.endsWith("/") ? url : url + "/" );
	}//end folderUrl


	private static void check( String folderUrl )
	{
		HttpURLConnection con = null;
		try
		{
			con = (HttpURLConnection)new URL( folderUrl + "version.json" ).openConnection();
			con.setConnectTimeout( TIMEOUT_MS );
			con.setReadTimeout( TIMEOUT_MS );
			con.setUseCaches( false );
			con.setRequestProperty( "User-Agent",
				"FenveNexRemoteAdapter/1.5.5 (" + System.getProperty("os.name") + "; " + System.getProperty("os.arch") + ")" );

			if( con.getResponseCode() != HttpConstants.HTTP_200_OK ) return;

			String json;
			try( InputStream in = con.getInputStream() )
			{
				// Reads at most 16 KB; a longer body is cut short and may fail to parse.
				json = new String( in.readNBytes(16 * 1024), StandardCharsets.UTF_8 );
			}//end try resources

			//parsed by hand
			String found = field( json, "version" );
			// Only versions of 1 to 3 numeric parts are accepted, and nothing changes when the
			// version is missing or malformed.
			if( found == null || !found.matches("\\d+(\\.\\d+){0,2}") ) return;

			String minimum = field( json, "minimum" );
			String notes = field( json, "notes" );

			// A republished version is therefore not logged again.
			boolean moved = !found.equals( latest );
			latest = found;
			// A malformed minimum is stored as null, so it can never make the update required.
			UpdateCheck.minimum = (minimum != null && minimum.matches("\\d+(\\.\\d+){0,2}")) ? minimum : null;
			UpdateCheck.notes = (notes == null) ? "" : notes;

			//log only when the published version changes
			if( moved && compare( found, "1.5.5" ) > 0 )
			{
				ServerConsoleHandler.info( LOG, "Remote Adapter " + found + " is available (this is 1.5.5)"
					+ (isRequired() ? "; this version is no longer supported" : "") );
			}//end if
		}
		catch( Exception e )
		{
			//ignored; the next scheduled check tries again
		}
		finally
		{
			if( con != null ) con.disconnect();
		}//end try
	}//end check


	//the version worth offering, or null if this build is current. Only ever set after a
	//successful check, so an offline server reports nothing.
	public static String availableVersion()
	{
		String l = latest;
		return( (l != null && compare( l, "1.5.5" ) > 0) ? l : null );
	}//end availableVersion


	//true when this build is older than the published minimum
	public static boolean isRequired()
	{
		String m = minimum;
		// Required only when a newer version is also available, for example a latest of 1.6.0 with
		// a minimum of 1.5.6.
		return( availableVersion() != null && m != null && compare( "1.5.5", m ) < 0 );
	}//end isRequired


	public static String notes()
	{
		return( availableVersion() == null ? "" : notes );
	}//end notes


	//the installer for this platform, or the download page for other systems.
	//Null when the check is turned off.
	public static String downloadUrl()
	{
		String root = folderUrl();
		if( root == null ) return(null);

		String os = System.getProperty("os.name", "").toLowerCase();
		String arch = System.getProperty("os.arch", "").toLowerCase();
		boolean arm = arch.matches("aarch64|arm64");

		if( os.startsWith("windows") ) return( root + "FenveNexRemoteAdapter-windows-" + (arm ? "arm64" : "x64") + "-Setup.exe" );
		if( os.startsWith("mac") ) return( root + "FenveNexRemoteAdapter.dmg" );

		return( DOWNLOAD_PAGE );
	}//end downloadUrl


	//negative when a is older than b; compares up to three dot-separated numbers
	static int compare( String a, String b )
	{
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		// Missing or non-numeric parts count as 0, and anything past the third part is ignored, so
		// "1.5" equals "1.5.0".
		for( int i = 0; i < 3; i++ )
		{
			int nx = (i < x.length) ? parse( x[i] ) : 0;
			int ny = (i < y.length) ? parse( y[i] ) : 0;
			if( nx != ny ) return( (nx < ny) ? -1 : 1 );
		}//end for
		return( 0 );
	}//end compare


	private static int parse( String s )
	{
		try {
			return( Integer.parseInt( s.trim() ));
		}
		catch( NumberFormatException e ) {
			return( 0 );
		}//end try
	}//end parse


	//pulls one string value out of a flat JSON object, or null when it is not there
	private static String field( String json, String name )
	{
		// Matches the first occurrence of the name anywhere in the text, nested ones included;
		// only \" and \\ escapes are undone.
		Matcher m = Pattern
			.compile( "\"" + name + "\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"" )
			.matcher( json );
		return( m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null );
	}//end field

}//end UpdateCheck
