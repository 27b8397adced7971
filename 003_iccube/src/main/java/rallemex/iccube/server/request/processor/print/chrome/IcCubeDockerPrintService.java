/*
 * Sends print jobs to a remote print server over HTTP and turns its replies into print job
 * results. The constructor turns the configured exec options into a base address ending in "/".
 * Each request appends a path to it: "pdf" or "widget" for jobs, "admin/status" for status.
 * doExecutePrintJob wraps doPrint, which posts the job parameters as JSON, maps status 429 and any
 * status of 300 or above to error results, and otherwise buffers the body, which may be
 * gzip-compressed, into a result. Each request gets a fresh client from createClient, closed when
 * the request ends.
 */
package rallemex.iccube.server.request.processor.print.chrome;

import com.google.gson.GsonBuilder;

import rallemex.common.exception.CdException;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.directories.OlapDirectories;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.http.IcCubeHttpComponent;
import rallemex.iccube.server.print.IcCubePrintComponent;
import rallemex.iccube.server.print.IcCubePrintComponentConfiguration;
import rallemex.iccube.server.request.processor.print.IcCubeErrorPrintJobResult;
import rallemex.iccube.server.request.processor.print.IcCubePrintJob;
import rallemex.iccube.server.request.processor.print.IcCubePrintJobCommandLine;
import rallemex.iccube.server.request.processor.print.IcCubePrintJobResult;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;
import rallemex.iccube.server.scheduler.definition.AlertAttachmentType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

public class IcCubeDockerPrintService extends IcCubePrintService {
	private final String address;

	/**
	 * Connect timeout in seconds for every client built by createClient; the whole-request timeout
	 * comes from each job instead.
	 */
	private final int connectTimeoutS;

	public IcCubeDockerPrintService( IcCubeHttpComponent httpComponent
	                               , IcCubePrintComponent printComponent
	                               , OlapDirectories directories
	                               , IcCubePrintComponentConfiguration configuration ) {
		super( httpComponent
		     , printComponent
		     , true );
// -------------
		String options = configuration.getExecOptions();
		// Construction fails without an address, since every request URL is built from it.
		if( CdStringUtils.isNullOrBlank( options ) ) {
			String error = "Invalid execOptions [" + options + "] expecting the icCube print server address (e.g., myPrintServer.com:8888).";
			throw new RuntimeException( error );
		}
// -------------
		String prefix = ( !( options.startsWith( "http" ) ) ) ? "http://" : "";
		String postfix = ( !( options.endsWith( "/" ) ) ) ? "/" : "";
// -------------
		address = prefix + options + postfix;
		connectTimeoutS = configuration.getExecConnectTimeoutS();
	}

	@Override
	public void setUp() throws CdException {
		OlapLoggers.PRINT.info( "[printing] " );
		OlapLoggers.PRINT.info( "[printing] Chrome|Chromium headless Docker (setup)" );
		OlapLoggers.PRINT.info( "[printing] " );
		OlapLoggers.PRINT.info( "[printing]             address : " + address );
		OlapLoggers.PRINT.info( "[printing]     connectTimeoutS : " + connectTimeoutS );
		OlapLoggers.PRINT.info( "[printing] " );
	}

	@Override
	public void shutdownNow() {}

	@Override
	protected IcCubePrintJobResult doExecutePrintJob( OlapBabylonService babylon
	                                                , IcCubePrintJob job ) {
// -------------
		OlapLoggers.PRINT.info( "[printing] job (" + job.getUuid() + ") started [request:" + job.getRequestUUID() + "]" );
		// doPrint already turns URI, interrupt and IO failures into error results, so this catch
		// handles only unchecked exceptions thrown while building or sending the request.
		try {
			return doPrint( babylon, job );
		} catch( RuntimeException ex ) {
			int timeout = job.getTimeout();
			OlapLoggers.PRINT.error( "[printing] job (" + job.getUuid() + ") printing [timeout:" + timeout + "sec.] : print error", ex );
// -------------
			return new IcCubeErrorPrintJobResult( job, "Error printing report : " + ex.getMessage() );
		}
	}

	private IcCubePrintJobResult doPrint( OlapBabylonService babylon
	                                    , IcCubePrintJob job ) {
		try {
			// URL the remote browser navigates to, derived from this server's inherited
			// listeningUrl.
			String reportURL = job.getChromeNavigateURL( listeningUrl );
			int timeout = job.getTimeout();

// ------------
			OlapLoggers.PRINT.info( "[printing] job (" + job.getUuid() + ") printing [timeout:" + timeout + "sec.] : navigating to : " + reportURL );
			OlapLoggers.PRINT_CONSOLE.warn( "[printing] job (" + job.getUuid() + ") printing [timeout:" + timeout + "sec.] : navigating to : " + reportURL );

// ------------
			IcCubePrintJobCommandLine commandLine = job.getCommandLine();
			double paperWidth = commandLine.paperWidthInches();
			double paperHeight = commandLine.paperHeightInches();
			String widgetId = job.getWidgetId();
			String format = job.getWidgetFormat();

// ------------
			Map<String, Object> params = new HashMap<>();
			params.put( "job", job.getUuid() );
			params.put( "timeoutS", job.getTimeout() );
			params.put( "waitPeriodMS", job.getWaitPeriodMS() );
			params.put( "debugWaitTimeS", commandLine.getDebugWaitTime() );
			params.put( "reportURL", reportURL );
			params.put( "paperWidth", paperWidth );
			params.put( "paperHeight", paperHeight );
			boolean exportWidgetData = ( job.getAttachmentType() == AlertAttachmentType.WIDGET );
			if( exportWidgetData ) {
				params.put( "widget", widgetId );
				params.put( "format", format );
			}
			URI uri = new URI( address + ( ( !exportWidgetData ) ? "pdf" : "widget" ) );

// ------------
			String json = new GsonBuilder().create().toJson( params );
			// The job timeout in seconds bounds the whole exchange; gzip is accepted here and
			// decoded later by responseInputStream.
			HttpRequest request = HttpRequest.newBuilder( uri )
			                                 .timeout( Duration.ofSeconds( timeout ) )
			                                 .header( "Cache-Control", "no-cache" )
			                                 .header( "Accept-Encoding", "gzip" )
			                                 .header( "Content-Type", "application/json;charset=UTF-8" )
			                                 .POST( HttpRequest.BodyPublishers.ofString( json ) )
			                                 .build();

// ------------
			try( HttpClient client = createClient() ) {
				var response = client.send( request, HttpResponse.BodyHandlers.ofInputStream() );
				int statusCode = response.statusCode();
				// The server is busy: the body is closed unread, and the translated retry message
				// keeps status 429, so callers can tell this case from other failures.
				if( statusCode == 429 ) {
					IOUtils.closeQuietly( response.body() );
					String error = babylon.translate( "psRetryLater", new Serializable[0] );
					return new IcCubeErrorPrintJobResult( job, 429, error );
				}
				// Any status of 300 or above is an error; responseErrorMessage reads the body text
				// only for 500, since 429 was handled above.
				if( statusCode >= 300 ) {
					String error = responseErrorMessage( response, statusCode );
					return new IcCubeErrorPrintJobResult(  job, "Print server error (" + statusCode + ") : " + error );
				}
// ------------
				try( InputStream is = responseInputStream( response ) ) {
					final String fileName;
					// A widget file name set on the job wins; otherwise the server's X-FILENAME
					// header is used, falling back to the job's PDF or widget name.
					if( job.hasWidgetFileName() ) {
						fileName = getFileName( job );
					} else {
						fileName = response.headers()
						                   .firstValue( "X-FILENAME" )
						                   .orElseGet( () -> getFileName( job ) );
					}
					String contentType = getContentType( job );
					OlapLoggers.PRINT.info( "[printing] job (" + job.getUuid() + ") print job finished in server [" + fileName + "] [" + contentType + "]" );

// ------------
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					IOUtils.copy( is, os );
					return new IcCubeChromePrintJobResult( job, contentType, os.toByteArray(), fileName );
				}
			}
		} catch( URISyntaxException ex ) {
			OlapLoggers.PRINT.error( "[printing] URI error", ex );
			return new IcCubeErrorPrintJobResult( job, "Error printing report (unexpected URI) : " + ex.getMessage() );
		} catch( InterruptedException ex ) {
			OlapLoggers.PRINT.error( "[printing] interrupted", ex );
			return new IcCubeErrorPrintJobResult( job, "Error printing report (interrupted) : " + ex.getMessage() );
		} catch( IOException ex ) {
			OlapLoggers.PRINT.error( "[printing] IO error", ex );
			return new IcCubeErrorPrintJobResult( job, "Error printing report (IO error) : " + ex.getMessage() );
		}
	}

	/**
	 * Widget attachments use the widget file name; every other attachment type uses the PDF name.
	 */
	private static String getFileName( IcCubePrintJob job ) {
		if( job.getAttachmentType() == AlertAttachmentType.WIDGET ) {
			return job.getWidgetFileName();
		}
		return job.getPdfName();
	}

	private static String getContentType( IcCubePrintJob job ) {
		if( job.getAttachmentType() == AlertAttachmentType.WIDGET ) {
			// The widget format "csv" gives text/csv; any other format, null included, gives the
			// spreadsheet (xlsx) MIME type.
			return !( "csv".equals( job.getWidgetFormat() ) ) ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" : "text/csv";
		}
		return "application/pdf";
	}

	/**
	 * HTTP/1.1 is forced; the connect timeout covers only opening the connection, not waiting for
	 * the print.
	 */
	protected HttpClient createClient() {
		return HttpClient.newBuilder()
		                 .connectTimeout( Duration.ofSeconds( connectTimeoutS ) )
		                 .version( HttpClient.Version.HTTP_1_1 )
		                 .build();
	}

	/**
	 * Wraps the body in a GZIPInputStream only when Content-Encoding is "gzip", in any case;
	 * otherwise it returns the raw body. The caller must close the returned stream. The GZIP
	 * constructor reads the header at once, so a bad stream throws IOException here.
	 */
	protected static InputStream responseInputStream( HttpResponse< InputStream > httpResponse ) throws IOException {
		HttpHeaders headers = httpResponse.headers();
// ---------------------
		String encoding = headers.firstValue( "Content-Encoding" ).orElse( null );
        return "gzip".equalsIgnoreCase( encoding ) ? new GZIPInputStream( httpResponse.body() ) : httpResponse.body();
    }

	/**
	 * Returns the body as UTF-8 text only for status 500 or 429; for other codes, or if reading
	 * fails (logged), it returns "not available".
	 */
	private static String responseErrorMessage( HttpResponse< InputStream > response
	                                          , int statusCode ) {
		try {
// ---------------------
			if( statusCode == 500 || statusCode == 429 ) {
				try( InputStream is = responseInputStream( response ) ) {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					IOUtils.copy( is, os );
					return os.toString( StandardCharsets.UTF_8 );
				}
			}
		} catch( Exception ex ) {
			OlapLoggers.PRINT.warn( "[printing] could not extract the print server error", ex );
		}
		// Reached only when the body was not read, so it is closed here to free the connection; on
		// the successful path the try-with-resources has already closed it.
		IOUtils.closeQuietly( response.body() );
		return "not available";
	}

	/**
	 * Always returns "psAddress"; when the server answers below 300, the fields of its JSON reply
	 * are added, and a key of the same name overwrites it. Failures are only logged, so callers
	 * get the address alone.
	 */
	public LinkedHashMap< String, Object > getStatus() {
		LinkedHashMap< String, Object > status = new LinkedHashMap<>();
// ---------------------
        status.put( "psAddress", address );
// ---------------------
		try {
// ---------------------
			URI uri = new URI( address + "admin/status" );
			// Fixed 10-second timeout with an empty POST body, whatever the job timeouts are.
			HttpRequest request = HttpRequest.newBuilder( uri )
			                                 .timeout( Duration.ofSeconds( 10 ) )
			                                 .header( "Cache-Control", "no-cache" )
			                                 .header( "Accept-Encoding", "gzip" )
			                                 .POST( HttpRequest.BodyPublishers.ofString( "" ) )
			                                 .build();
// ---------------------
			try( HttpClient client = createClient() ) {
				var response = client.send( request, HttpResponse.BodyHandlers.ofInputStream() );
				int statusCode = response.statusCode();
// ---------------------
				if( statusCode >= 300 ) {
					OlapLoggers.PRINT.error( "[printing-docker] could not retrieve its status : " + statusCode );
				} else {
					try( InputStream is = responseInputStream( response ) ) {
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						IOUtils.copy( is, os );
// ---------------------
						StringReader reader = new StringReader( os.toString( StandardCharsets.UTF_8 ) );
						Map< String, Object > json = new GsonBuilder().create().fromJson( reader, Map.class );
						status.putAll( json );
					}
				}
			}
		} catch( URISyntaxException | InterruptedException | IOException ex ) {
			OlapLoggers.PRINT.error( "[printing-docker] could not retrieve its status", ex );
		}
// ---------------------
        return status;
    }

	@Override
	protected void onExecutePrintJobFinally( IcCubePrintJob job ) {
		removeExecutingJob( job );
	}
}
