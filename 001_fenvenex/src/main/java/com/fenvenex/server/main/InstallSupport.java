package com.fenvenex.server.main;

import com.fenvenex.utilities.string.SecureString;
import com.fenvenex.utilities.string.StringUtil;
import com.fenvenex.utilities.string.UuidUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * First-run support for the adapter: the configuration file made from the setup answers (or
 * defaults), the generated initial password, the self-signed HTTPS keystore, the identity used
 * for "auto", and the checks the setup dialog uses.
 */
public class InstallSupport {

	/** Written by the setup dialog into the data folder; read and deleted on the first start. */
	public static final String INSTALL_SETTINGS = "install-settings.properties";

	/** Holds a generated system password until the admin replaces it. */
	public static final String INITIAL_PASSWORD = "initial-password.txt";

	public static final String DEFAULT_PORT = "8080";

	private static final String PASSWORD_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

	/**
	 * Creates the properties file of a new adapter. The answers of the setup dialog
	 * (shortname, name, port, password and, optionally, bind and webroot) are taken from
	 * install-settings.properties in the base folder when it is there; anything missing gets its
	 * default. Without a chosen password one is generated and written to initial-password.txt.
	 */
	public static void firstRun( File baseDir, File propertiesFile, String identity ) throws IOException {

		File settings = new File( baseDir, INSTALL_SETTINGS );
		Properties answers = answers( settings );

		String name = answers.getProperty( "name", "" ).trim();
		if ( name.isEmpty() ) {
			name = hostName();
		}
		String port = validPort( answers.getProperty( "port" ) );
		if ( port == null ) {
			port = DEFAULT_PORT;
		}
		String webroot = answers.getProperty( "webroot", "" ).trim();
		if ( webroot.isEmpty() ) {
			// the console ships beside the folder that holds the program's jar (or classes)
			try {
				webroot = new File( new File( InstallSupport.class.getProtectionDomain().getCodeSource().getLocation().toURI() )
						.getParentFile().getParentFile(), "webroot" ).getAbsolutePath();
			} catch ( java.net.URISyntaxException e ) {
				throw new IOException( e );
			}
		}
		String password = answers.getProperty( "password", "" );
		if ( password.isEmpty() ) {
			password = generatePassword( 16 );
			writeInitialPassword( baseDir, password );
		}

		StringBuilder text = new StringBuilder( "# Created on the first start of the adapter\n" );
		text.append( "server.id=" ).append( propertyValue( UuidUtil.generate() ) ).append( '\n' );
		text.append( "server.code=" ).append( propertyValue( identity ) ).append( '\n' );
		text.append( "server.name=" ).append( propertyValue( name ) ).append( '\n' );
		text.append( "server.description=" ).append( propertyValue( "FenveNex Remote Adapter on " + hostName() ) ).append( '\n' );
		text.append( "server.port=" ).append( propertyValue( port ) ).append( '\n' );
		text.append( "server.document.root=" ).append( propertyValue( webroot ) ).append( '\n' );
		String bind = answers.getProperty( "bind", "" ).trim();
		if ( !bind.isEmpty() ) {
			text.append( "server.bind.address=" ).append( propertyValue( bind ) ).append( '\n' );
		}
		text.append( "server.system.password=" ).append( propertyValue( SecureString.encrypt( password ) ) ).append( '\n' );

		File dir = propertiesFile.getAbsoluteFile().getParentFile();
		if ( !dir.isDirectory() && !dir.mkdirs() ) {
			throw new IOException( "Cannot create the configuration folder " + dir );
		}
		Files.write( propertiesFile.toPath(), text.toString().getBytes( StandardCharsets.ISO_8859_1 ) );
		ownerOnly( propertiesFile );

		// the answers may hold the password in plain text
		settings.delete();
	}

	/**
	 * The identity "auto" stands for: the adapter whose properties file is already in the
	 * configuration folder, else the short name chosen in setup, else one made from the host name.
	 */
	public static String resolveIdentity( File configDir ) {
		File[] existing = configDir.listFiles( ( dir, file ) -> file.endsWith( "-properties" ) );
		if ( existing != null && existing.length > 0 ) {
			java.util.Arrays.sort( existing );
			String file = existing[0].getName();
			return file.substring( 0, file.length() - "-properties".length() );
		}
		try {
			String chosen = shortName( answers( new File( configDir.getAbsoluteFile().getParentFile(), INSTALL_SETTINGS ) ).getProperty( "shortname" ) );
			if ( chosen != null ) {
				return chosen;
			}
		} catch ( IOException ignored ) {
		}
		String fromHost = shortName( hostName().replaceAll( "\\..*$", "" ) );
		return fromHost == null ? "adapter" : fromHost;
	}

	/** Creates the HTTPS keystore with a self-signed certificate for localhost when it is missing. */
	public static void ensureKeystore( File file, String password ) throws IOException {
		if ( file.isFile() ) {
			return;
		}
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance( "RSA" );
			generator.initialize( 2048 );
			KeyPair pair = generator.generateKeyPair();

			X500Name subject = new X500Name( "CN=localhost, O=FenveNex Remote Adapter" );
			long now = System.currentTimeMillis();
			JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder( subject,
					new BigInteger( 64, new SecureRandom() ), new Date( now - 86_400_000L ),
					new Date( now + 10L * 365 * 86_400_000L ), subject, pair.getPublic() );
			builder.addExtension( Extension.subjectAlternativeName, false, new GeneralNames( new GeneralName[] {
					new GeneralName( GeneralName.dNSName, "localhost" ),
					new GeneralName( GeneralName.iPAddress, "127.0.0.1" ) } ) );
			X509Certificate certificate = new JcaX509CertificateConverter()
					.getCertificate( builder.build( new JcaContentSignerBuilder( "SHA256withRSA" ).build( pair.getPrivate() ) ) );

			char[] secret = SecureString.decrypt( password ).toCharArray();
			KeyStore store = KeyStore.getInstance( "JKS" );
			store.load( null, null );
			store.setKeyEntry( "adapter", pair.getPrivate(), secret, new X509Certificate[] { certificate } );
			File dir = file.getAbsoluteFile().getParentFile();
			if ( !dir.isDirectory() ) {
				dir.mkdirs();
			}
			try ( OutputStream out = new FileOutputStream( file ) ) {
				store.store( out, secret );
			}
		} catch ( IOException e ) {
			throw e;
		} catch ( Exception e ) {
			throw new IOException( "Cannot create the keystore " + file + ": " + e.getMessage(), e );
		}
	}

	/** The name of this host, or "localhost" when it cannot be found. */
	public static String hostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch ( Exception e ) {
			return "localhost";
		}
	}

	/**
	 * The text as a short name: letters, digits and hyphens (spaces and underscores become
	 * hyphens, anything else is dropped), lower case; null when nothing usable is left.
	 */
	public static String shortName( String text ) {
		if ( text == null ) {
			return null;
		}
		String name = text.trim().toLowerCase().replaceAll( "[\\s_]+", "-" ).replaceAll( "[^a-z0-9-]", "" )
				.replaceAll( "-{2,}", "-" ).replaceAll( "^-+|-+$", "" );
		return name.isEmpty() ? null : name;
	}

	/** The port as text when it is a whole number from 1 to 65535, else null. */
	public static String validPort( String text ) {
		if ( text == null || !text.trim().matches( "[0-9]{1,5}" ) ) {
			return null;
		}
		int port = Integer.parseInt( text.trim() );
		return ( port >= 1 && port <= 65535 ) ? String.valueOf( port ) : null;
	}

	/** A value written safely into a properties file; null gives the empty string. */
	public static String propertyValue( String value ) {
		if ( value == null ) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		for ( int i = 0; i < value.length(); i++ ) {
			char c = value.charAt( i );
			switch ( c ) {
				case '\\': out.append( "\\\\" ); break;
				case '\n': out.append( "\\n" ); break;
				case '\r': out.append( "\\r" ); break;
				case '\t': out.append( "\\t" ); break;
				default:
					if ( i == 0 && c == ' ' ) {
						out.append( "\\ " );
					} else if ( c > 0xFF ) {
						out.append( String.format( "\\u%04x", (int) c ) );
					} else {
						out.append( c );
					}
			}
		}
		return out.toString();
	}

	/** The admin has set a password of their own: the generated one is no longer shown. */
	public static void initialPasswordReplaced( String baseDir ) {
		new File( StringUtil.isValid( baseDir ) ? baseDir : ".", INITIAL_PASSWORD ).delete();
	}

	/** The setup dialog's answers; none when the file is not there. */
	private static Properties answers( File settings ) throws IOException {
		Properties answers = new Properties();
		if ( settings.isFile() ) {
			try ( InputStream in = Files.newInputStream( settings.toPath() ) ) {
				answers.load( new java.io.InputStreamReader( in, StandardCharsets.UTF_8 ) );
			}
		}
		return answers;
	}

	private static void writeInitialPassword( File baseDir, String password ) throws IOException {
		File file = new File( baseDir, INITIAL_PASSWORD );
		String text = "FenveNex Remote Adapter - generated system password\n"
				+ "User: sysadmin\n"
				+ "Password: " + password + "\n"
				+ "Change it on the Server screen; this file is removed when you do.\n";
		Files.write( file.toPath(), text.getBytes( StandardCharsets.UTF_8 ) );
		ownerOnly( file );
	}

	private static String generatePassword( int length ) {
		SecureRandom random = new SecureRandom();
		StringBuilder password = new StringBuilder();
		for ( int i = 0; i < length; i++ ) {
			password.append( PASSWORD_CHARS.charAt( random.nextInt( PASSWORD_CHARS.length() ) ) );
		}
		return password.toString();
	}

	private static void ownerOnly( File file ) {
		try {
			Files.setPosixFilePermissions( file.toPath(), PosixFilePermissions.fromString( "rw-------" ) );
		} catch ( UnsupportedOperationException | IOException ignored ) {
		}
	}
}
