/*
 * Command-line entry that sets up INFO-level logging and runs doMain, which builds a RestApiClient
 * for an HTTP server on localhost port 8282 under /icCube/api with fixed credentials. It then
 * turns on RestApiClientRequest.DUMP_JSON.
 */
package rallemex.iccube.restapi.client.shell;

import rallemex.common.utils.CdLog4jUtils;
import rallemex.iccube.restapi.client.RestApiClient;
import rallemex.iccube.restapi.client.request.RestApiClientRequest;

import org.apache.log4j.Logger;
import org.apache.logging.log4j.Level;

public class RestApiClientShell {

  public static final Logger LOG = Logger.getLogger( "ic3.client" );


  public static void main( String[] args ) {
    CdLog4jUtils.configure( Level.INFO );

    // Any exception from doMain is logged as an error rather than ending main with a stack trace.
    try {
      doMain( args );
    } catch( Exception e ) {
      LOG.error( "unexpected error", e );
    }
  }


  public static void doMain( String[] args ) throws Exception {
    CdLog4jUtils.configure( Level.INFO );

    new RestApiClient( "http", "localhost", 8282, "/icCube/api", "admin", "admin" );

    RestApiClientRequest.DUMP_JSON = true;
  }
}
