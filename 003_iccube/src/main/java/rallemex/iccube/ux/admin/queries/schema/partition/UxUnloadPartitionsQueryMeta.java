/*
 * Parses an unload-partitions request into a UxUnloadPartitionsQuery. Schema, data source, data
 * table and partition names are read with the getters for parameters that must exist, while the
 * wait and cancel seconds are optional integers that default to -1.
 */
package rallemex.iccube.ux.admin.queries.schema.partition;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

public class UxUnloadPartitionsQueryMeta extends UxAbstractSchemaQueryMeta {
  /**
   * Shared instance; the constructor is public, so further instances can also be created.
   */
  public static final UxUnloadPartitionsQueryMeta UnloadPartitions = new UxUnloadPartitionsQueryMeta();

  public UxUnloadPartitionsQueryMeta() {
    super(UxConsoleConstants.QueryName.UnloadPartitions);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    String schemaName = params.getExistingStringParameter("schemaName");
    String dataSourceName = params.getExistingStringParameter("dataSourceName");
    String dataTableName = params.getExistingStringParameter("dataTableName");
    // Every value of the partition parameter is collected into one list of names.
    List<String> partitions = params.getExistingStringsParameter("partition");
    // An absent waitS or cancelS becomes -1 and reaches the engine parameters unchanged.
    int waitS = params.getIntegerParameter("waitS", -1);
    int cancelS = params.getIntegerParameter("cancelS", -1);

    return new UxUnloadPartitionsQuery(this, params.getRequestId(), schemaName, dataSourceName, dataTableName, partitions, waitS, cancelS);
  }
}
