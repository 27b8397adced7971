/*
 * Defines the download query for docs entries and builds the URL and action that trigger it.
 * parseQuery reads the "repo", "path" and "names" request parameters into a UxDocsDownloadQuery.
 * createQueryUrl writes the same three parameters, so the two methods must agree on names,
 * separator and escaping. The selected names travel as one string: each name is escaped with
 * escapeUuidName and joined with "|", and parseQuery splits on "|" and unescapes each piece. The
 * static createAction goes through the shared DocsDownload instance for both the action builder
 * and the URL.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.common.utils.CdPathEscapeUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDocsDownloadQueryMeta extends UxAbstractDocsQueryMeta {

  /**
   * Shared instance that the static createAction uses for both the builder and the URL.
   */
  public static final UxDocsDownloadQueryMeta DocsDownload = new UxDocsDownloadQueryMeta();

  protected UxDocsDownloadQueryMeta() {
    super(UxConsoleConstants.QueryName.DocsDownload);
  }

  @Override
  public boolean isReplyAttached() {
    return true;
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    UxDocsRepositoryType repositoryType = params.getEnumParameter(UxDocsRepositoryType.class, "repo");
    UxDocsEntryPath path = params.getPathParameter("path");
    List<String> names = new ArrayList<>();
    String value = params.getStringParameter("names");
    if (CdStringUtils.isNotNullAndNotBlank(value)) {
      // The pattern is escaped because split takes a regex, where a bare "|" matches the empty
      // string and would break the value into single characters; with "\\|", "a|b" gives ["a",
      // "b"].
      String[] entries = value.split("\\|");
      for (String entry : entries) {
        // Blank pieces, such as the empty middle of "a||b", are dropped. A missing or blank
        // parameter therefore yields an empty list rather than null.
        if (CdStringUtils.isNotNullAndNotBlank(entry)) {
          names.add(CdPathEscapeUtils.unescapeUuidName(entry));
        }
      }
    }
    return new UxDocsDownloadQuery(this, params.getRequestId(), repositoryType, path, names);
  }

  public UxUrl createQueryUrl(UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path, List<String> names) {
    UxUrl url = createQueryUrl()
        .addParam("repo", repositoryType.name())
        .addParam("path", path);
    StringBuilder value = new StringBuilder();
    // The separator goes only between entries: ["a", "b"] becomes "a|b" after escaping each name,
    // and an empty list gives "".
    for (int ii = 0; ii < names.size(); ii++) {
      String name = names.get(ii);
      String name_ = CdPathEscapeUtils.escapeUuidName(name);
      if (ii > 0) {
        value.append("|");
      }
      value.append(name_);
    }
    url = url.addParam("names", value.toString());
    return url;
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, @Nullable String id, UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path, @Nullable List<String> names) {
    // With no selection there is nothing to download, so a null or empty names list returns null
    // instead of an action.
    if (names != null && !names.isEmpty()) {
      String okCancelMessage = null;
      // A confirmation text is built only with an explicit id and exactly one name. It uses the
      // key id + ".okCancel" with that name as its argument; otherwise withOkCancel receives null.
      if (id != null && names.size() == 1) {
        UxBabylonService babylon = context.getUxBabylonService();
        okCancelMessage = babylon.translateActionCaption(id + ".okCancel", names.get(0));
      }
      // Without an id, the query name serves as the action id.
      return new UxActionBuilder(context, DocsDownload)
          .withId(id != null ? id : DocsDownload.queryName.name())
          .withUrl(DocsDownload.createQueryUrl(repositoryType, path, names))
          .withOkCancel(okCancelMessage)
          .build();
    }
    return null;
  }
}
