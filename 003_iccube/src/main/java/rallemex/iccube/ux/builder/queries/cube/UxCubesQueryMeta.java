/*
 * Query meta for the list of cubes. It puts the query in the measures group, contributes no
 * actions, and parses requests into UxCubesQuery carrying the table options and the schema id.
 * Cubes is the single shared instance.
 */
package rallemex.iccube.ux.builder.queries.cube;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

public class UxCubesQueryMeta extends UxSchemaBuilderQueryMeta {
  public static final UxCubesQueryMeta Cubes = new UxCubesQueryMeta();

  protected UxCubesQueryMeta() {
    super(UxConsoleConstants.QueryName.Cubes);
  }

  @Override
  public String[] getGroup() {
    // Returns a new array on each call, so a caller that changes it does not affect others.
    return new String[]{"measures"};
  }

  @Override
  protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
    return UxArrays.asList();
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // The table options are passed on exactly as returned by the request parameters.
    var tableOptions = params.getTableOptions();
    return new UxCubesQuery(this, params.getRequestId(), tableOptions, schemaId);
  }
}
