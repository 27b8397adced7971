/*
 * Builds a tenant-level request for the UnloadedSchemas admin command, whose reply is a table; an
 * optional filter narrows it.
 */
package rallemex.iccube.restapi.client.request.schema.infos;

import rallemex.iccube.restapi.client.reply.table.RestApiClientTable;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientUnloadedSchemas extends
    RestApiClientTenantRequest<RestApiClientUnloadedSchemas, RestApiClientTable>
{
  /**
   * @return URL relative to the Tenant End Point
   */
  @Override
  public String getCommandUrl()
  {
    return "/console/admin/UnloadedSchemas";
  }

  /**
   * @return Class of the associated Reply
   */
  @Override
  public Class<RestApiClientTable> getReplyClass()
  {
    return RestApiClientTable.class;
  }

  public RestApiClientUnloadedSchemas setFilter(String column, String value)
  {
    // The filter uses the same column|CONTAINS|value encoding; for example, setFilter("file",
    // "sales") yields file|CONTAINS|sales.
    return (RestApiClientUnloadedSchemas) addParam("filter", column + "|CONTAINS|" + value);
  }
}
