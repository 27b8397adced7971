/*
 * Describes the Offlines admin command as a tenant request whose reply is read as a
 * RestApiClientTable, optionally narrowed by a contains filter.
 */
package rallemex.iccube.restapi.client.request.schema.offline;

import rallemex.iccube.restapi.client.reply.table.RestApiClientTable;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientOfflines extends RestApiClientTenantRequest< RestApiClientOfflines, RestApiClientTable > {

  public String getCommandUrl() {
    return "/console/admin/Offlines";
  }


  public Class< RestApiClientTable >  getReplyClass() {
    return RestApiClientTable.class;
  }


  /**
   * Joins column and value into a single filter value, e.g. ("name", "sales") gives
   * "name|CONTAINS|sales".
   */
  public RestApiClientOfflines setFilter( String column, String value ) {
    return ( RestApiClientOfflines ) this.addParam( "filter", column + "|CONTAINS|" + value );
  }
}
