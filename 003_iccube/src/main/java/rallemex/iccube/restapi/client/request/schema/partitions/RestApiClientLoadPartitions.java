/*
 * Describes the LoadPartitions admin command as a tenant request whose reply is read as a
 * RestApiClientSchemaLifeCycleStatus. Chainable setters add one string parameter each: the schema,
 * data source and data table names, a continueBackupOnError flag, and a single partition or a
 * partitions value. Every setter goes through addParam and casts the result back to this type, so
 * calls can be chained before the request is sent.
 */
package rallemex.iccube.restapi.client.request.schema.partitions;

import rallemex.iccube.restapi.client.reply.schema.RestApiClientSchemaLifeCycleStatus;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientLoadPartitions extends RestApiClientTenantRequest< RestApiClientLoadPartitions, RestApiClientSchemaLifeCycleStatus > {

  public String getCommandUrl() {
    return "/console/admin/LoadPartitions";
  }


  public Class< RestApiClientSchemaLifeCycleStatus >  getReplyClass() {
    return RestApiClientSchemaLifeCycleStatus.class;
  }


  public RestApiClientLoadPartitions setSchemaName( String schemaName ) {
    return ( RestApiClientLoadPartitions ) this.addParam( "schemaName", schemaName );
  }


  public RestApiClientLoadPartitions setDataSourceName( String dataSourceName ) {
    return ( RestApiClientLoadPartitions ) this.addParam( "dataSourceName", dataSourceName );
  }


  public RestApiClientLoadPartitions setDataTableName( String dataTableName ) {
    return ( RestApiClientLoadPartitions ) this.addParam( "dataTableName", dataTableName );
  }


  public RestApiClientLoadPartitions setContinueBackupOnError( boolean continueBackupOnError ) {
    // String.valueOf turns the flag into "true" or "false".
    return ( RestApiClientLoadPartitions ) this.addParam( "continueBackupOnError", String.valueOf( continueBackupOnError ) );
  }


  /**
   * Sets the "partition" parameter; setPartitions below adds a separate "partitions" parameter, so
   * the two do not overwrite each other.
   */
  public RestApiClientLoadPartitions setPartition( String partition ) {
    return ( RestApiClientLoadPartitions ) this.addParam( "partition", partition );
  }


  /**
   * The value is passed through unchanged, so any list format must already be encoded in the
   * string.
   */
  public RestApiClientLoadPartitions setPartitions( String partitions ) {
    return ( RestApiClientLoadPartitions ) this.addParam( "partitions", partitions );
  }
}
