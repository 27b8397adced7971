/*
 * Query meta for renaming a cube. It reads a measure group name and the current and new cube names
 * from the request and builds UxRenameCubeQuery from them. RenameCube is the single shared
 * instance.
 */
package rallemex.iccube.ux.builder.queries.cube;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRenameCubeQueryMeta extends UxSchemaBuilderQueryMeta {
  public static final UxRenameCubeQueryMeta RenameCube = new UxRenameCubeQueryMeta();

  protected UxRenameCubeQueryMeta() {
    super(UxConsoleConstants.QueryName.RenameCube);
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // The parameter keys are read in the same order as the constructor takes them: measure group,
    // current cube name, then new cube name.
    var measureGroupName = params.getExistingMeasureGroupNameParameter("measureGroupName");
    var cubeName = params.getExistingStringParameter("cubeName");
    var newCubeName = params.getExistingStringParameter("newCubeName");

    return new UxRenameCubeQuery(this, params.getRequestId(), schemaId, measureGroupName, cubeName, newCubeName);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderMeasureGroupUniqueName measureGroupName) {
    throw new RuntimeException();
  }
}
