/*
 * Describes the Partitions admin command as a tenant request whose reply is read as a
 * RestApiClientTable. It can be narrowed by schema name and by a column contains filter.
 */
package rallemex.iccube.restapi.client.request.schema.partitions;

import rallemex.iccube.restapi.client.reply.table.RestApiClientTable;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientPartitions extends RestApiClientTenantRequest< RestApiClientPartitions, RestApiClientTable > {

  public String getCommandUrl() {
    return "/console/admin/Partitions";
  }


  public Class< RestApiClientTable >  getReplyClass() {
    return RestApiClientTable.class;
  }


  public RestApiClientPartitions setSchemaName( String schemaName ) {
    return ( RestApiClientPartitions ) this.addParam( "schemaName", schemaName );
  }


  /**
   * Builds the filter as column, "|CONTAINS|", value, e.g. ("partition", "2020") gives
   * "partition|CONTAINS|2020".
   */
  public RestApiClientPartitions setFilter( String column, String value ) {
    return ( RestApiClientPartitions ) this.addParam( "filter", column + "|CONTAINS|" + value );
  }
}
