/*
 * Describes the UnloadPartitions admin command as a tenant request whose reply is read as a
 * RestApiClientSchemaLifeCycleStatus. Chainable setters add the schema, data source, data table
 * and partition names as string parameters. It takes the same naming parameters as LoadPartitions
 * but has no backup flag and no "partitions" setter.
 */
package rallemex.iccube.restapi.client.request.schema.partitions;

import rallemex.iccube.restapi.client.reply.schema.RestApiClientSchemaLifeCycleStatus;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientUnloadPartitions extends RestApiClientTenantRequest< RestApiClientUnloadPartitions, RestApiClientSchemaLifeCycleStatus > {

  public String getCommandUrl() {
    return "/console/admin/UnloadPartitions";
  }


  public Class< RestApiClientSchemaLifeCycleStatus >  getReplyClass() {
    return RestApiClientSchemaLifeCycleStatus.class;
  }


  /**
   * Each setter adds one parameter through addParam and casts the result back so calls chain.
   */
  public RestApiClientUnloadPartitions setSchemaName( String schemaName ) {
    return ( RestApiClientUnloadPartitions ) this.addParam( "schemaName", schemaName );
  }


  public RestApiClientUnloadPartitions setDataSourceName( String dataSourceName ) {
    return ( RestApiClientUnloadPartitions ) this.addParam( "dataSourceName", dataSourceName );
  }


  public RestApiClientUnloadPartitions setDataTableName( String dataTableName ) {
    return ( RestApiClientUnloadPartitions ) this.addParam( "dataTableName", dataTableName );
  }


  /**
   * Only the single "partition" parameter is offered here.
   */
  public RestApiClientUnloadPartitions setPartition( String partition ) {
    return ( RestApiClientUnloadPartitions ) this.addParam( "partition", partition );
  }
}
