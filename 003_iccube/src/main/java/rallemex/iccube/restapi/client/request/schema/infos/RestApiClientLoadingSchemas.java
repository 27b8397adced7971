/*
 * Builds a tenant-level request for the LoadingSchemas admin command, whose reply is a table; an
 * optional filter narrows it.
 */
package rallemex.iccube.restapi.client.request.schema.infos;

import rallemex.iccube.restapi.client.reply.table.RestApiClientTable;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientLoadingSchemas extends
    RestApiClientTenantRequest<RestApiClientLoadingSchemas, RestApiClientTable>
{
  /**
   * @return URL relative to the Tenant End Point
   */
  @Override
  public String getCommandUrl()
  {
    return "/console/admin/LoadingSchemas";
  }

  /**
   * @return Class of the associated Reply
   */
  @Override
  public Class<RestApiClientTable> getReplyClass()
  {
    return RestApiClientTable.class;
  }

  public RestApiClientLoadingSchemas setFilter(String column, String value)
  {
    // The filter is encoded as column|CONTAINS|value, so setFilter("status", "run") produces the
    // parameter value status|CONTAINS|run.
    return (RestApiClientLoadingSchemas) addParam("filter", column + "|CONTAINS|" + value);
  }
}
