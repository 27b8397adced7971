/*
 * Registers the delete query for users who pass the editor check, parses its request, and builds
 * the confirm-before-run action that issues it. createAction sets the field names "repositoryId",
 * "path" and "names", and parseQuery reads the same keys. So the values placed on the action come
 * back as the query's repository type, folder path and list of entry names.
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

public class UxDocsDeleteQueryMeta extends UxAbstractDocsQueryMeta {

  public static final UxDocsDeleteQueryMeta DocsDelete = new UxDocsDeleteQueryMeta();

  protected UxDocsDeleteQueryMeta() {
    super(UxConsoleConstants.QueryName.DocsDelete);
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    return isEditorAuthorized(context);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // repositoryId carries the enum constant name, as written by createAction through
    // repositoryType.name().
    UxDocsRepositoryType repositoryType = params.getEnumParameter(UxDocsRepositoryType.class, "repositoryId");
    UxDocsEntryPath path = params.getPathParameter("path");
    List<String> names = params.getStringsParameter("names");
    return new UxDocsDeleteQuery(this, params.getRequestId(), repositoryType, path, names);
  }

  /**
   * The action asks for OK or Cancel before it runs. Path and names may be null; for example, the
   * details query passes the entry's parent folder and a one-element list holding the entry's
   * name.
   */
  @Nullable
  public static UxAction createAction(
      UxQueryContext context, UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path,
      @Nullable List<String> names
  ) {
    UxBabylonService babylon = context.getUxBabylonService();
    return new UxActionBuilder(context, DocsDelete)
        .withOkCancel()
        .withParams(
            new UxField(
                babylon, "repositoryId",
                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                new UxFieldValue(repositoryType.name())
            ),
            new UxField(
                babylon, "path", new UxFieldMeta(UxFieldTypes.PATH, true, true, false), new UxFieldValue(path)
            ),
            new UxField(
                babylon, "names", new UxFieldMeta(UxFieldTypes.STRINGS, true, true, true), new UxFieldValue(names)
            )
        )
        .build();
  }
}
