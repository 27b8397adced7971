/*
 * Builds a tenant-level request for the SchemaFile admin command, whose reply is parsed as file
 * content. Its one setter names the schema file to read through the schemaFile parameter. The
 * result is cast back to this class so calls stay chainable.
 */
package rallemex.iccube.restapi.client.request.schema.file;

import rallemex.iccube.restapi.client.reply.file.RestApiClientFileContent;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientSchemaFile extends
    RestApiClientTenantRequest<RestApiClientSchemaFile, RestApiClientFileContent>
{
  /**
   * @return URL relative to the Tenant End Point
   */
  @Override
  public String getCommandUrl()
  {
    return "/console/admin/SchemaFile";
  }

  /**
   * @return Class of the associated Reply
   */
  @Override
  public Class<RestApiClientFileContent> getReplyClass()
  {
    return RestApiClientFileContent.class;
  }

  public RestApiClientSchemaFile setSchemaFile(String schemaFile)
  {
    return (RestApiClientSchemaFile) addParam("schemaFile", schemaFile);
  }
}
