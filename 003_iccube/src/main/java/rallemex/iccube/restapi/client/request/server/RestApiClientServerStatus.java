/*
 * Describes the ServerStatus admin command as a request without tenant parameters whose reply is
 * read as a RestApiClientTable.
 */
package rallemex.iccube.restapi.client.request.server;

import rallemex.iccube.restapi.client.reply.table.RestApiClientTable;
import rallemex.iccube.restapi.client.request.RestApiClientRequest;

public class RestApiClientServerStatus extends RestApiClientRequest< RestApiClientTable > {

  public String getCommandUrl() {
    return "/console/admin/ServerStatus";
  }


  public Class< RestApiClientTable >  getReplyClass() {
    return RestApiClientTable.class;
  }
}
