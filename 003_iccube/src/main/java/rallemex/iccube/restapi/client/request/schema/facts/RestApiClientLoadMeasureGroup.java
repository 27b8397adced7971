/*
 * Builds a tenant-level request for the LoadMeasureGroup admin command, whose reply is read as a
 * schema life-cycle status. Each of the three setters records one named string parameter through
 * addParam and casts the result back to this class. Schema, cube and measure group can therefore
 * be set in one chained expression before the request is sent.
 */
package rallemex.iccube.restapi.client.request.schema.facts;

import rallemex.iccube.restapi.client.reply.schema.RestApiClientSchemaLifeCycleStatus;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientLoadMeasureGroup extends
    RestApiClientTenantRequest<RestApiClientLoadMeasureGroup, RestApiClientSchemaLifeCycleStatus>
{
  /**
   * @return URL relative to the Tenant End Point
   */
  @Override
  public String getCommandUrl()
  {
    return "/console/admin/LoadMeasureGroup";
  }

  /**
   * @return Class of the associated Reply
   */
  @Override
  public Class<RestApiClientSchemaLifeCycleStatus> getReplyClass()
  {
    return RestApiClientSchemaLifeCycleStatus.class;
  }

  public RestApiClientLoadMeasureGroup setSchemaName(String schemaName)
  {
    return (RestApiClientLoadMeasureGroup) addParam("schemaName", schemaName);
  }

  public RestApiClientLoadMeasureGroup setCubeName(String cubeName)
  {
    return (RestApiClientLoadMeasureGroup) addParam("cubeName", cubeName);
  }

  public RestApiClientLoadMeasureGroup setMeasureGroupName(String measureGroupName)
  {
    return (RestApiClientLoadMeasureGroup) addParam("measureGroupName", measureGroupName);
  }
}
