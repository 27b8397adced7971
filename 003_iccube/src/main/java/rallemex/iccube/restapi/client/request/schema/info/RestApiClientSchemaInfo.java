/*
 * Builds a tenant-level request for the SchemaInfo admin command, whose reply is a table. The
 * schema may be identified by name, by schema file, or by both, and each is stored as its own
 * parameter. Nothing here requires that either one be set.
 */
package rallemex.iccube.restapi.client.request.schema.info;

import rallemex.iccube.restapi.client.reply.table.RestApiClientTable;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientSchemaInfo extends
    RestApiClientTenantRequest<RestApiClientSchemaInfo, RestApiClientTable>
{
  /**
   * @return URL relative to the Tenant End Point
   */
  @Override
  public String getCommandUrl()
  {
    return "/console/admin/SchemaInfo";
  }

  /**
   * @return Class of the associated Reply
   */
  @Override
  public Class<RestApiClientTable> getReplyClass()
  {
    return RestApiClientTable.class;
  }

  public RestApiClientSchemaInfo setSchemaName(String schemaName)
  {
    return (RestApiClientSchemaInfo) addParam("schemaName", schemaName);
  }

  public RestApiClientSchemaInfo setSchemaFile(String schemaFile)
  {
    return (RestApiClientSchemaInfo) addParam("schemaFile", schemaFile);
  }
}
