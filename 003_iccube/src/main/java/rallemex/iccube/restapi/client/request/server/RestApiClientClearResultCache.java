/*
 * Describes the ClearResultCache admin command as a non-tenant request whose reply is read as a
 * plain Object.
 */
package rallemex.iccube.restapi.client.request.server;

import rallemex.iccube.restapi.client.request.RestApiClientRequest;

public class RestApiClientClearResultCache extends RestApiClientRequest< Object > {

  public String getCommandUrl() {
    return "/console/admin/ClearResultCache";
  }


  public Class< Object >  getReplyClass() {
    return Object.class;
  }
}
