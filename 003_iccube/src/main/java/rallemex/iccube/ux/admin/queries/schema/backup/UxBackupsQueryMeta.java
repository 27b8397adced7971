/*
 * Describes the backups list query. The shared Backups instance authorizes a caller only when the
 * base schema check passes and backups are licensed. It offers the refresh, backup upload and
 * clean-all actions. It accepts multi-file zip uploads of schema backups when the upload query
 * also authorizes the caller. It parses requests into a UxBackupsQuery with the request's table
 * options.
 */
package rallemex.iccube.ux.admin.queries.schema.backup;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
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

public class UxBackupsQueryMeta extends UxAbstractSchemaQueryMeta {

    public static final UxBackupsQueryMeta Backups = new UxBackupsQueryMeta();

    private UxBackupsQueryMeta() {
        super(UxConsoleConstants.QueryName.Backups);
    }

    @Override
    public boolean isAuthorized(final UxQueryContext context) {
        // UxBackupInfoQueryMeta delegates to this method, so the license check also controls
        // access to the backup detail.
        return super.isAuthorized(context) &&
            context.isBackupLicensed();
    }

    @Override
    public List<UxAction> createActions(final UxQueryContext context) {
        return UxArrays.asList(
            UxRefreshQueryMeta.createAction(context),
            UxUploadFileQueryMeta.createActionForBackup(context),
            UxCleanAllBackupsQueryMeta.createAction(context));
    }

    @Override
    public @Nullable UxFileUploadMeta createFileUpload(final UxQueryContext context) {
        // An upload is offered only when both this query and the upload query authorize the
        // caller; otherwise null is returned.
        if (isAuthorized(context) && UxUploadFileQueryMeta.UploadFile.isAuthorized(context))
            return new UxFileUploadMeta(UxFileUploadCardinality.MULTI, UxFileType.SCHEMA_BACKUP, "zip");
        return null;
    }

    @Override
    public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
        final UxTableOptions tableOptions = params.getTableOptions();
        return new UxBackupsQuery(this, params.getRequestId(), tableOptions);
    }
}
