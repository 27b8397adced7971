/*
 * Metadata for the add query. Its single instance requires editor permission instead of the reader
 * default. `parseQuery` reads "repositoryId", "path" and "name" into an add query, and
 * `createAction` builds an action whose three fields use those same names, so the parser reads
 * back what the action submits.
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

import org.jetbrains.annotations.Nullable;

public class UxDocsAddQueryMeta extends UxAbstractDocsQueryMeta {

  public static final UxDocsAddQueryMeta DocsAdd = new UxDocsAddQueryMeta();

  protected UxDocsAddQueryMeta() {
    super(UxConsoleConstants.QueryName.DocsAdd);
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Adding changes the repository, so editor permission replaces the reader check of the base
    // class.
    return isEditorAuthorized(context);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // These parameter names must match the field names in `createAction`; renaming one side breaks
    // parsing.
    UxDocsRepositoryType repositoryType = params.getEnumParameter(UxDocsRepositoryType.class, "repositoryId");
    UxDocsEntryPath path = params.getPathParameter("path");
    String name = params.getStringParameter("name");
    return new UxDocsAddQuery(this, params.getRequestId(), repositoryType, path, name);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, int placement, UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path) {
    UxBabylonService babylon = context.getUxBabylonService();
    return new UxActionBuilder(context, DocsAdd)
      .withPlacement(placement)
      .withParams(
        new UxField(babylon, "repositoryId", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(repositoryType.name()))
      , new UxField(babylon, "path", new UxFieldMeta(UxFieldTypes.PATH, true, true, false), new UxFieldValue(path))
      , new UxField(babylon, "name", new UxFieldMeta(UxFieldTypes.STRING, true, false, true), new UxFieldValue())
      )
      .build();
  }

}
