/*
 * Defines the move query for docs entries, restricted to editors. parseQuery reads the
 * "repositoryId", "path", "names" and "pathTo" parameters. createAction declares the same four as
 * form fields, so their names must stay in step. The repository, source path and names are
 * prefilled from the caller, and "pathTo" starts empty for the client to supply.
 */
package rallemex.iccube.ux.admin.queries.docs;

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

public class UxDocsMoveQueryMeta extends UxAbstractDocsQueryMeta {

  public static final UxDocsMoveQueryMeta DocsMove = new UxDocsMoveQueryMeta();

  protected UxDocsMoveQueryMeta() {
    super(UxConsoleConstants.QueryName.DocsMove);
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Moving changes the repository, so editor rights are required.
    return isEditorAuthorized(context);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // This query reads "repositoryId" rather than the "repo" name used by the download and
    // file-content queries, matching the field declared in createAction.
    UxDocsRepositoryType repositoryType = params.getEnumParameter(UxDocsRepositoryType.class, "repositoryId");
    UxDocsEntryPath path = params.getPathParameter("path");
    List<String> names = params.getStringsParameter("names");
    UxDocsEntryPath pathTO = params.getPathParameter("pathTo");
    return new UxDocsMoveQuery(this, params.getRequestId(), repositoryType, path, names, pathTO);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path, @Nullable List<String> names) {
    // The message service is handed to every field built below.
    UxBabylonService babylon = context.getUxBabylonService();
    // @formatter:off
    return new UxActionBuilder(context, DocsMove)
      .withParams(
        new UxField(babylon, "repositoryId",
          new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
          new UxFieldValue(repositoryType.name())),
        new UxField(babylon, "path",
          new UxFieldMeta(UxFieldTypes.PATH, true, true, false),
          new UxFieldValue(path)),
        new UxField(babylon, "names",
          new UxFieldMeta(UxFieldTypes.STRINGS, true, true, true),
          new UxFieldValue(names)),
        new UxField(babylon, "pathTo",
          new UxFieldMeta(UxFieldTypes.PATH, true, false, false),
          new UxFieldValue())
      )
      .build();
    // @formatter:on
  }
}
