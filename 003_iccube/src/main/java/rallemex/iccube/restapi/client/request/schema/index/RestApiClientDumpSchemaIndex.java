/*
 * Builds a tenant-level request for the DumpSchemaIndex admin command, answered with an
 * action-performed reply. The schema is chosen by name through the schemaName parameter. The
 * setter returns addParam's result cast to this type, so calls can be chained.
 */
package rallemex.iccube.restapi.client.request.schema.index;

import rallemex.iccube.restapi.client.reply.action.RestApiClientActionPerformed;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientDumpSchemaIndex extends
    RestApiClientTenantRequest<RestApiClientDumpSchemaIndex, RestApiClientActionPerformed>
{
  /**
   * @return URL relative to the Tenant End Point
   */
  @Override
  public String getCommandUrl()
  {
    return "/console/admin/DumpSchemaIndex";
  }

  /**
   * @return Class of the associated Reply
   */
  @Override
  public Class<RestApiClientActionPerformed> getReplyClass()
  {
    return RestApiClientActionPerformed.class;
  }

  public RestApiClientDumpSchemaIndex setSchemaName(String schemaName)
  {
    return (RestApiClientDumpSchemaIndex) addParam("schemaName", schemaName);
  }
}
