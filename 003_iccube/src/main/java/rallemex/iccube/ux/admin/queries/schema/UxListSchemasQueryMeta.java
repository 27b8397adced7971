/*
 * Describes the schema list query under the ListSchemas name. It offers only a refresh action, and
 * it turns a request's table options and id into a UxListSchemasQuery.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

public class UxListSchemasQueryMeta extends UxAbstractSchemaQueryMeta {
  /**
   * This is the shared instance; the constructor is public, so other instances can still be
   * created.
   */
  public static final UxListSchemasQueryMeta ListSchemas = new UxListSchemasQueryMeta();

  public UxListSchemasQueryMeta() {
    super(UxConsoleConstants.QueryName.ListSchemas);
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    return UxArrays.asList(new UxAction[]{UxRefreshQueryMeta.createAction(context)});
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // The table options go to the query unchanged, and the query's constructor accepts null for
    // them.
    UxTableOptions tableOptions = params.getTableOptions();
    return new UxListSchemasQuery(this, params.getRequestId(), tableOptions);
  }
}
