/*
 * Builds a tenant-level request for the LoadedSchemas admin command, whose reply is a table; an
 * optional filter narrows it.
 */
package rallemex.iccube.restapi.client.request.schema.infos;

import rallemex.iccube.restapi.client.reply.table.RestApiClientTable;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientLoadedSchemas extends
    RestApiClientTenantRequest<RestApiClientLoadedSchemas, RestApiClientTable>
{
  /**
   * @return URL relative to the Tenant End Point
   */
  @Override
  public String getCommandUrl()
  {
    return "/console/admin/LoadedSchemas";
  }

  /**
   * @return Class of the associated Reply
   */
  @Override
  public Class<RestApiClientTable> getReplyClass()
  {
    return RestApiClientTable.class;
  }

  public RestApiClientLoadedSchemas setFilter(String column, String value)
  {
    // Column and value are joined into one filter string with the CONTAINS operator between bars,
    // so setFilter("name", "Sales") sends filter=name|CONTAINS|Sales.
    return (RestApiClientLoadedSchemas) addParam("filter", column + "|CONTAINS|" + value);
  }
}
