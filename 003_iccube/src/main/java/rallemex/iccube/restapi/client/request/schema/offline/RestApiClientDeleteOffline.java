/*
 * Describes the DeleteOffline admin command as a tenant request whose reply is read as a
 * RestApiClientActionPerformed. The command takes one parameter, the name, set through a chainable
 * setter.
 */
package rallemex.iccube.restapi.client.request.schema.offline;

import rallemex.iccube.restapi.client.reply.action.RestApiClientActionPerformed;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientDeleteOffline extends RestApiClientTenantRequest< RestApiClientDeleteOffline, RestApiClientActionPerformed > {

  public String getCommandUrl() {
    return "/console/admin/DeleteOffline";
  }


  public Class< RestApiClientActionPerformed >  getReplyClass() {
    return RestApiClientActionPerformed.class;
  }


  /**
   * Adds the "name" parameter; the cast back to this class keeps the setter chainable.
   */
  public RestApiClientDeleteOffline setName( String name ) {
    return ( RestApiClientDeleteOffline ) this.addParam( "name", name );
  }
}
