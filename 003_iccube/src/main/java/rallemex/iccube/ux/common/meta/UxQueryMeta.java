/*
 * Describes one console query for the UI and how it is served. It carries the query's name, yes/no
 * flags that all default to false, a menu group that defaults to "others", and an optional help
 * link. Subclasses must decide authorization, build the query URL and parse request parameters
 * into a query. `assertAuthorized` turns a failed `isAuthorized` check into an authorization
 * exception. Actions default to an empty list and file upload to none, so a subclass overrides
 * only what its query needs.
 */
package rallemex.iccube.ux.common.meta;

import rallemex.iccube.authorization.errors.OlapRoleDefinitionError;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionErrorCode;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.file.UxFileUploadMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParser;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class UxQueryMeta  implements UxQueryParser {

  protected final UxConsoleConstants.QueryName queryName;

  protected UxQueryMeta(UxConsoleConstants.QueryName queryName) {
    this.queryName = queryName;
  }

  public UxConsoleConstants.QueryName queryName() {
    return queryName;
  }

  public boolean isHome() {
    return false;
  }
  public boolean isSemanticLayer() {
    return false;
  }
  public boolean isMeasures() {
    return false;
  }
  public boolean isWithExtraNavigation() {
    return false;
  }
  public boolean isFileUpload() {
    return false;
  }
  public boolean isCreate() {
    return false;
  }
  public boolean isRefresh() {
    return false;
  }
  public boolean isValidateSchemaDef() {
    return false;
  }
  public boolean isDeploySchemaDef() {
    return false;
  }
  public boolean isDeployAndLoadSchemaDef() {
    return false;
  }

  /**
   * A new array is built on each call, so a caller that changes the result does not change what
   * later callers get.
   */
  public String[] getGroup() {
    return new String[]{"others"};
  }

  @Nullable
  public UxUrl helpUrl() {
    return null;
  }

  public boolean isReplyAttached() {
    return false;
  }

  public abstract boolean isAuthorized(UxQueryContext context);

  /**
   * Callers that must refuse an unauthorized request use this, not `isAuthorized`, so the refusal
   * arrives as a role error.
   */
  public void assertAuthorized(UxQueryContext context) throws OlapRoleAuthorizationException {
    if (!isAuthorized(context)) {
      // The error carries the query's enum name as its only argument, so the message shows which
      // query was refused.
      throw new OlapRoleAuthorizationException(new OlapRoleDefinitionError(OlapRoleDefinitionErrorCode.QUERY_NOT_AUTHORIZED,
        new Serializable[]{this.queryName().name()}));
    }
  }


  public abstract UxUrl createQueryUrl();

  public List<UxAction> createActions(UxQueryContext context) {
    // The default is an empty list built from a zero-length array; subclasses that offer actions
    // override this.
    return UxArrays.asList(new UxAction[0]);
  }

  @Nullable
  public UxFileUploadMeta createFileUpload(UxQueryContext context) {
    return null;
  }

  @Override
  public abstract UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException;
}
