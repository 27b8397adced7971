/*
 * Describes the OfflineInfo admin command as a tenant request whose reply is read as a
 * RestApiClientTable. The name is its one parameter.
 */
package rallemex.iccube.restapi.client.request.schema.offline;

import rallemex.iccube.restapi.client.reply.table.RestApiClientTable;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientOfflineInfo extends RestApiClientTenantRequest< RestApiClientOfflineInfo, RestApiClientTable > {

  public String getCommandUrl() {
    return "/console/admin/OfflineInfo";
  }


  public Class< RestApiClientTable >  getReplyClass() {
    return RestApiClientTable.class;
  }


  /**
   * Adds the "name" parameter; the cast lets calls chain on this type.
   */
  public RestApiClientOfflineInfo setName( String name ) {
    return ( RestApiClientOfflineInfo ) this.addParam( "name", name );
  }
}
