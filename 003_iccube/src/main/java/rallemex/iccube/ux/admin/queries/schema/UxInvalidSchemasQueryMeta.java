/*
 * Describes the invalid-schemas table query under the InvalidSchemas name through one shared
 * instance, since the constructor is private. It offers a refresh action and a schema upload
 * action. When the caller is allowed, it also exposes a multi-file upload slot for deployed schema
 * definitions. Parsing turns the request's table options and id into a UxInvalidSchemasQuery.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.file.UxFileUploadCardinality;
import rallemex.iccube.ux.common.file.UxFileUploadMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.console.queries.upload.UxFileType;
import rallemex.iccube.ux.console.queries.upload.UxUploadFileQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxInvalidSchemasQueryMeta extends UxAbstractSchemaQueryMeta {
  public static final UxInvalidSchemasQueryMeta InvalidSchemas = new UxInvalidSchemasQueryMeta();

  private UxInvalidSchemasQueryMeta() {
    super(UxConsoleConstants.QueryName.InvalidSchemas);
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    // The actions are returned in this order: refresh first, then upload.
    return UxArrays.asList(new UxAction[]{UxRefreshQueryMeta.createAction(context),
        UxUploadFileQueryMeta.createActionForSchema(context)});
  }

  @Nullable
  @Override
  public UxFileUploadMeta createFileUpload(UxQueryContext context) {
    // An upload slot needs both this query's authorization and the upload query's own
    // authorization; if either check fails, null means no upload is offered.
    if(isAuthorized(context) && UxUploadFileQueryMeta.UploadFile.isAuthorized(context)) {
      return new UxFileUploadMeta( UxFileUploadCardinality.MULTI,
          UxFileType.SCHEMA_DEF_DEPLOYED,
          "icc-schema");
    }
    return null;
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // The options are handed over unchanged, and the query constructor accepts null for them.
    UxTableOptions tableOptions = params.getTableOptions();
    return new UxInvalidSchemasQuery(this, params.getRequestId(), tableOptions);
  }
}
