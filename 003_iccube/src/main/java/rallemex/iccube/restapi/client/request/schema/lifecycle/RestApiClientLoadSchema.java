/*
 * Builds a tenant-level request for the LoadSchema admin command, whose reply is a schema
 * life-cycle status. The schema is chosen by name or by schema file. Timing values and flags are
 * added as further parameters, and every setter turns its argument into a string before handing it
 * to addParam. Setters return this type, so a load can be configured in one chained expression.
 */
package rallemex.iccube.restapi.client.request.schema.lifecycle;

import rallemex.iccube.restapi.client.reply.schema.RestApiClientSchemaLifeCycleStatus;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientLoadSchema extends
    RestApiClientTenantRequest<RestApiClientLoadSchema, RestApiClientSchemaLifeCycleStatus>
{
  /**
   * @return URL relative to the Tenant End Point
   */
  @Override
  public String getCommandUrl()
  {
    return "/console/admin/LoadSchema";
  }

  /**
   * @return Class of the associated Reply
   */
  @Override
  public Class<RestApiClientSchemaLifeCycleStatus> getReplyClass()
  {
    return RestApiClientSchemaLifeCycleStatus.class;
  }

  public RestApiClientLoadSchema setTimeoutS(int timeoutS)
  {
    // Integer values become decimal text through string concatenation, so setTimeoutS(30) sends
    // timeoutS=30.
    return (RestApiClientLoadSchema) addParam("timeoutS", "" + timeoutS);
  }

  public RestApiClientLoadSchema setSchemaName(String schemaName)
  {
    return (RestApiClientLoadSchema) addParam("schemaName", schemaName);
  }

  public RestApiClientLoadSchema setSchemaFile(String schemaFile)
  {
    return (RestApiClientLoadSchema) addParam("schemaFile", schemaFile);
  }

  public RestApiClientLoadSchema setIncrLoad(boolean incrLoad)
  {
    // Booleans are sent as the text true or false; for example, setIncrLoad(true) adds
    // incrLoad=true.
    return (RestApiClientLoadSchema) addParam("incrLoad", "" + incrLoad);
  }

  public RestApiClientLoadSchema setKeepMdxResultCache(boolean keepMdxResultCache)
  {
    return (RestApiClientLoadSchema) addParam("keepMdxResultCache", "" + keepMdxResultCache);
  }

  public RestApiClientLoadSchema setForceBackup(boolean forceBackup)
  {
    return (RestApiClientLoadSchema) addParam("forceBackup", "" + forceBackup);
  }

  public RestApiClientLoadSchema setWaitS(int waitS)
  {
    // waitS and cancelS are converted like timeoutS, and no range check is done here, so zero or
    // negative numbers are sent unchanged.
    return (RestApiClientLoadSchema) addParam("waitS", "" + waitS);
  }

  public RestApiClientLoadSchema setCancelS(int cancelS)
  {
    return (RestApiClientLoadSchema) addParam("cancelS", "" + cancelS);
  }
}
