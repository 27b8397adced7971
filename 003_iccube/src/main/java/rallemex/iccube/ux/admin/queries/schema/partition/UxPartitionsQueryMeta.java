/*
 * Shared meta that turns a partitions-listing request into a UxPartitionsQuery carrying the
 * request id, optional table options and the schema name.
 */
package rallemex.iccube.ux.admin.queries.schema.partition;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxPartitionsQueryMeta extends UxAbstractSchemaQueryMeta {
  /**
   * Only instance, since the constructor is private.
   */
  public static final UxPartitionsQueryMeta Partitions = new UxPartitionsQueryMeta();

  private UxPartitionsQueryMeta() {
    super(UxConsoleConstants.QueryName.Partitions);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    UxTableOptions tableOptions = params.getTableOptions();
    // Table options may be absent, while schemaName is read through the getter for parameters that
    // must exist.
    String schemaName = params.getExistingStringParameter("schemaName");

    return new UxPartitionsQuery(this, params.getRequestId(), tableOptions, schemaName);
  }
}
