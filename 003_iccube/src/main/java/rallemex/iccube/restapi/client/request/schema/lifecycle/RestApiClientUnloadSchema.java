/*
 * Builds a tenant-level request for the UnloadSchema admin command, whose reply is a schema
 * life-cycle status. The schema is selected by name, and waitS and cancelS are added as further
 * parameters. Each setter returns addParam's result cast to this class.
 */
package rallemex.iccube.restapi.client.request.schema.lifecycle;

import rallemex.iccube.restapi.client.reply.schema.RestApiClientSchemaLifeCycleStatus;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientUnloadSchema extends
    RestApiClientTenantRequest<RestApiClientUnloadSchema, RestApiClientSchemaLifeCycleStatus>
{
  /**
   * @return URL relative to the Tenant End Point
   */
  @Override
  public String getCommandUrl()
  {
    return "/console/admin/UnloadSchema";
  }

  /**
   * @return Class of the associated Reply
   */
  @Override
  public Class<RestApiClientSchemaLifeCycleStatus> getReplyClass()
  {
    return RestApiClientSchemaLifeCycleStatus.class;
  }

  public RestApiClientUnloadSchema setSchemaName(String schemaName)
  {
    return (RestApiClientUnloadSchema) addParam("schemaName", schemaName);
  }

  public RestApiClientUnloadSchema setWaitS(int waitS)
  {
    // The integer arguments are converted to decimal strings by concatenation; for example,
    // setCancelS(60) yields cancelS=60, and negative values pass through unchanged.
    return (RestApiClientUnloadSchema) addParam("waitS", "" + waitS);
  }

  public RestApiClientUnloadSchema setCancelS(int cancelS)
  {
    return (RestApiClientUnloadSchema) addParam("cancelS", "" + cancelS);
  }
}
