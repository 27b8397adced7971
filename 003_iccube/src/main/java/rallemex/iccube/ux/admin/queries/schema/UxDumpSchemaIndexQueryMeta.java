/*
 * Builds the query for the DumpSchemaIndex query name. A shared instance carries that name, and
 * parsing a request reads its schemaName parameter into a UxDumpSchemaIndexQuery together with the
 * request id.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxDumpSchemaIndexQueryMeta extends UxAbstractSchemaQueryMeta {
  public static final UxDumpSchemaIndexQueryMeta DumpSchemaIndex = new UxDumpSchemaIndexQueryMeta();

  public UxDumpSchemaIndexQueryMeta() {
    super(UxConsoleConstants.QueryName.DumpSchemaIndex);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    // schemaName is passed on exactly as read, and nothing here checks whether it is present.
    String schemaName = params.getStringParameter("schemaName");
    return new UxDumpSchemaIndexQuery(this, params.getRequestId(), schemaName);
  }
}
