/*
 * Builds a tenant-level request for the LoadSchemaCreateOffline admin command, whose reply is a
 * schema life-cycle status. The schema is named only by its file, and waitS and cancelS are the
 * other options. Every value is stored as a string parameter through addParam, and the result is
 * cast back for chaining.
 */
package rallemex.iccube.restapi.client.request.schema.lifecycle;

import rallemex.iccube.restapi.client.reply.schema.RestApiClientSchemaLifeCycleStatus;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientLoadSchemaCreateOffline extends
    RestApiClientTenantRequest<RestApiClientLoadSchemaCreateOffline, RestApiClientSchemaLifeCycleStatus>
{
  /**
   * @return URL relative to the Tenant End Point
   */
  @Override
  public String getCommandUrl()
  {
    return "/console/admin/LoadSchemaCreateOffline";
  }

  /**
   * @return Class of the associated Reply
   */
  @Override
  public Class<RestApiClientSchemaLifeCycleStatus> getReplyClass()
  {
    return RestApiClientSchemaLifeCycleStatus.class;
  }

  public RestApiClientLoadSchemaCreateOffline setSchemaFile(String schemaFile)
  {
    return (RestApiClientLoadSchemaCreateOffline) addParam("schemaFile", schemaFile);
  }

  public RestApiClientLoadSchemaCreateOffline setWaitS(int waitS)
  {
    // The integer is turned into decimal text, so setWaitS(5) sends waitS=5; the value is not
    // checked here.
    return (RestApiClientLoadSchemaCreateOffline) addParam("waitS", "" + waitS);
  }

  public RestApiClientLoadSchemaCreateOffline setCancelS(int cancelS)
  {
    return (RestApiClientLoadSchemaCreateOffline) addParam("cancelS", "" + cancelS);
  }
}
