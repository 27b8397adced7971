/*
 * Describes the RestoreOffline admin command as a tenant request whose reply is read as a
 * RestApiClientSchemaLifeCycleStatus. Callers chain setters for the name and two integer settings,
 * waitS and cancelS, each sent as a string parameter.
 */
package rallemex.iccube.restapi.client.request.schema.offline;

import rallemex.iccube.restapi.client.reply.schema.RestApiClientSchemaLifeCycleStatus;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientRestoreOffline extends RestApiClientTenantRequest< RestApiClientRestoreOffline, RestApiClientSchemaLifeCycleStatus > {

  public String getCommandUrl() {
    return "/console/admin/RestoreOffline";
  }


  public Class< RestApiClientSchemaLifeCycleStatus >  getReplyClass() {
    return RestApiClientSchemaLifeCycleStatus.class;
  }


  public RestApiClientRestoreOffline setName( String name ) {
    return ( RestApiClientRestoreOffline ) this.addParam( "name", name );
  }


  /**
   * The int is turned into its decimal text by string concatenation, so 30 is sent as "30".
   */
  public RestApiClientRestoreOffline setWaitS( int waitS ) {
    return ( RestApiClientRestoreOffline ) this.addParam( "waitS", "" + waitS );
  }


  /**
   * Converted the same way as waitS, e.g. 5 becomes "5".
   */
  public RestApiClientRestoreOffline setCancelS( int cancelS ) {
    return ( RestApiClientRestoreOffline ) this.addParam( "cancelS", "" + cancelS );
  }
}
