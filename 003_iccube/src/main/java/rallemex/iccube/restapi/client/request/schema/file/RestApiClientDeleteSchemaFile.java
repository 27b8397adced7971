/*
 * Builds a tenant-level request for the DeleteSchemaFile admin command, answered with an
 * action-performed reply. Its single setter records the file to delete as the schemaFile
 * parameter.
 */
package rallemex.iccube.restapi.client.request.schema.file;

import rallemex.iccube.restapi.client.reply.action.RestApiClientActionPerformed;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientDeleteSchemaFile extends
    RestApiClientTenantRequest<RestApiClientDeleteSchemaFile, RestApiClientActionPerformed>
{
  /**
   * @return URL relative to the Tenant End Point
   */
  @Override
  public String getCommandUrl()
  {
    return "/console/admin/DeleteSchemaFile";
  }

  /**
   * @return Class of the associated Reply
   */
  @Override
  public Class<RestApiClientActionPerformed> getReplyClass()
  {
    return RestApiClientActionPerformed.class;
  }

  public RestApiClientDeleteSchemaFile setSchemaFile(String schemaFile)
  {
    // The cast restores this subclass type on the value addParam returns, which keeps the setter
    // chainable.
    return (RestApiClientDeleteSchemaFile) addParam("schemaFile", schemaFile);
  }
}
