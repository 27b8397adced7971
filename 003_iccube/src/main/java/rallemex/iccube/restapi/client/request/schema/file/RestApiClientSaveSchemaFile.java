/*
 * Builds a tenant-level request for the SaveSchemaFile admin command, answered with an
 * action-performed reply. The file name and its full text are sent as two separate string
 * parameters, file and content, each recorded through addParam.
 */
package rallemex.iccube.restapi.client.request.schema.file;

import rallemex.iccube.restapi.client.reply.action.RestApiClientActionPerformed;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientSaveSchemaFile extends
    RestApiClientTenantRequest<RestApiClientSaveSchemaFile, RestApiClientActionPerformed>
{
  /**
   * @return URL relative to the Tenant End Point
   */
  @Override
  public String getCommandUrl()
  {
    return "/console/admin/SaveSchemaFile";
  }

  /**
   * @return Class of the associated Reply
   */
  @Override
  public Class<RestApiClientActionPerformed> getReplyClass()
  {
    return RestApiClientActionPerformed.class;
  }

  public RestApiClientSaveSchemaFile setFile(String file)
  {
    return (RestApiClientSaveSchemaFile) addParam("file", file);
  }

  public RestApiClientSaveSchemaFile setContent(String content)
  {
    // The whole file text is passed as an ordinary parameter value, like every other setter's
    // value.
    return (RestApiClientSaveSchemaFile) addParam("content", content);
  }
}
