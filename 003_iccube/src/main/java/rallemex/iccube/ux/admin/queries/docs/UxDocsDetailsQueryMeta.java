/*
 * Declares the details query, parses its request and builds the action that runs it. createAction
 * fixes the repository type, leaves the path and names fields with empty values, and asks for a
 * RESULT continuation. parseQuery reads the same three keys. Whatever path and names the action
 * carries when it runs become the folder and selection that UxDocsDetailsQuery works on.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDocsDetailsQueryMeta extends UxAbstractDocsQueryMeta {

  public static final UxDocsDetailsQueryMeta DocsDetails = new UxDocsDetailsQueryMeta();

  protected UxDocsDetailsQueryMeta() {
    super(UxConsoleConstants.QueryName.DocsDetails);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // Path and names may come back null. UxDocsDetailsQuery treats null or empty names as no
    // selection, which yields no model and no actions.
    UxDocsRepositoryType repositoryType = params.getEnumParameter(UxDocsRepositoryType.class, "repositoryId");
    UxDocsEntryPath path = params.getPathParameter("path");
    List<String> names = params.getStringsParameter("names");
    return new UxDocsDetailsQuery(this, params.getRequestId(), repositoryType, path, names);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxDocsRepositoryType repositoryType) {
    UxBabylonService babylon = context.getUxBabylonService();
    return new UxActionBuilder(context, DocsDetails)
        .withContinuation(UxActionContinuationKind.RESULT)
        .withParams(
            new UxField(
                babylon, "repositoryId", new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                new UxFieldValue(repositoryType.name())
            ),
            new UxField(
                babylon, "path", new UxFieldMeta(UxFieldTypes.PATH, false, false, false),
                new UxFieldValue()
            ),
            new UxField(
                babylon, "names", new UxFieldMeta(UxFieldTypes.STRINGS, false, false, true),
                new UxFieldValue()
            )
        )
        .build();
  }
}
