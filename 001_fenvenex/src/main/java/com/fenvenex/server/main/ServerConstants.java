/*
 * Constants shared by the server: build identification, property key names looked up in
 * configuration, default timing values and the status words used in REST replies. Fields of an
 * interface are implicitly public, static and final, so any implementing class can use them
 * without qualification.
 */
package com.fenvenex.server.main;

public interface ServerConstants {

	// Document the build
	public static final String BUILD_PRODUCT 			= "FenveNex Remote Adapter";
	public static final String BUILD_VERSION 			= "1.5.5";
	
	// Configuration constants
	public static final String SRVR_SERVER_PRODUCT		= "server.product"								;
	public static final String SRVR_SERVER_VERSION		= "server.version"								;
	public static final String SRVR_SYS_USER			= "server.system.user"							;
	public static final String SRVR_SYS_PASS			= "server.system.password"						;
	public static final String SRVR_PGP_UTIL			= "server.pgp.utility"							;
	public static final String SRVR_PGP_PRIV_KEY		= "server.pgp.private"							;
	public static final String SRVR_PGP_PUB_KEY			= "server.pgp.public"							;
	public static final String SRVR_PGP_SHR_KEY			= "server.pgp.shared"							;
	public static final String SRVR_PROPS_FILE			= "server.props.file"							;
	public static final String RUNTIME_DATA_CONNECTION	= "data.connection"								;
	public static final String SRVR_SERVER_IDENTITY		= "server.identity"								;	
	public static final String SRVR_SERVER_CODE			= "server.code"									;
	
	public static final String SRVR_SERVER_NAME			= "server.name"									;
	public static final String SRVR_SERVER_DESC			= "server.description"							;
	public static final String SRVR_SERVER_TEMPDIR		= "server.tempdir"								;
	public static final String SRVR_SERVER_ID			= "server.id"									;
	public static final String SRVR_DOCUMENT_ROOT		= "server.document.root"                        ;

	public static final String SRVR_BIND_ADDRESS 		= "server.bind.address"                			;
	public static final String SRVR_SERVER_BASE_DIR		= "server.base_dir"			                	;
	
	public static final String SRVR_CONNECT_TIMEOUT		= "server.connect.timeout"						;
	public static final String SRVR_READ_TIMEOUT       = "server.read.timeout"                     ;
	public static final String SRVR_TRANSFER_TIMEOUT   = "server.transfer.timeout"           		;
	public static final String SRVR_POLL_INTERVAL      = "server.poll.interval"	                	;
	/**
	 * Defaults for the four timing keys above, in the same order: connect 15, read 60, transfer
	 * 300 and poll 5.
	 */
	public static final int    DEFAULT_CONNECT_TIMEOUT = 15                                        ;
	
	public static final int    DEFAULT_READ_TIMEOUT    = 60                                        ;
	public static final int    DEFAULT_TRANSFER_TIMEOUT= 300                                       ;
	public static final int    DEFAULT_POLL_INTERVAL   = 5                                         ;              
	public static final String SRVR_SERVER_PORT    	   = "server.port";	
	public static final String SRVR_SERVER_CERTIFICATE = "server.certificate";	
	public static final String SRVR_SERVER_CERT_PASS   = "server.certificate.password";                  ;	
	/**
	 * "serverlogger" is the same literal ServerLogger.pnl passes to its global object space to
	 * recover a logger when its static one is null, so changing one without the other breaks that
	 * lookup.
	 */
	public static final String SRVR_SERVER_LOGGER      = "serverlogger";                                ;	
	public static final String SRVR_SERVER_SHUTDOWNER  = "server.shutdowner";		                    ;	
	public static final String SRVR_SERVER_NONCHANDLER = "server.noncehandler";	                        ;	
	public static final String SRVR_SERVER_NONCETIMEOUT= "server.noncetimeout";	                        ;	
	public static final String SRVR_DATABASE_CONNECTIONS="database.connections";                        ;   
    public static final String SRVR_FENVENEX_SERVERS   = "servers.fenvenex";
    /**
     * REST status words are lowercase literals, so any case-sensitive comparison must use exactly
     * these spellings.
     */
    public static final String REST_STATUS_SUCCESS     = "success";
    public static final String REST_STATUS_WARNING     = "warning";
    public static final String REST_STATUS_ERROR       = "error";
    public static final String REST_STATUS_COMPLETE    = "complete";
    public static final String REST_STATUS_UNEXPECTED  = "unexpected";
    public static final String REST_STATUS_EXCEPTION   = "exception";
    public static final String REST_STATUS_UNSUPPORTED = "unsupported";


	
}
