/*
 * Describes the unloaded-schemas query for the admin console. A single shared instance supplies
 * the refresh and schema-upload actions. It offers a multi-file upload of deployed schema
 * definitions when both this query and the upload query authorize the caller. It also turns
 * request parameters into a UxUnloadedSchemasQuery carrying the request id and table options.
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

public class UxUnloadedSchemasQueryMeta extends UxAbstractSchemaQueryMeta {

    /**
     * Shared singleton; the private constructor keeps it the only instance, so callers reach it
     * through this field.
     */
    public static final UxUnloadedSchemasQueryMeta UnloadedSchemas = new UxUnloadedSchemasQueryMeta();

    private UxUnloadedSchemasQueryMeta() {
        super(UxConsoleConstants.QueryName.UnloadedSchemas);
    }

    @Override
    public List<UxAction> createActions(final UxQueryContext context) {
        return UxArrays.asList(
            UxRefreshQueryMeta.createAction(context),
            UxUploadFileQueryMeta.createActionForSchema(context));
    }

    @Override
    public @Nullable UxFileUploadMeta createFileUpload(final UxQueryContext context) {
        // Both checks must pass: the caller may use this query and may upload files. Otherwise
        // null is returned and no upload is offered.
        if (isAuthorized(context) && UxUploadFileQueryMeta.UploadFile.isAuthorized(context))
            return new UxFileUploadMeta(UxFileUploadCardinality.MULTI, UxFileType.SCHEMA_DEF_DEPLOYED, "icc-schema");
        return null;
    }

    @Override
    public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
        // Only the table options and request id are read from the request; no other parameter is
        // used.
        final UxTableOptions tableOptions = params.getTableOptions();
        return new UxUnloadedSchemasQuery(this, params.getRequestId(), tableOptions);
    }
}
