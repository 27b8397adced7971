/*
 * Defines the DownloadBackup meta. It marks the reply as attached, shares the Backups permission
 * check, and builds and parses URLs on schemaName and timestamp. It also creates a plain action
 * that holds only that URL.
 */
package rallemex.iccube.ux.admin.queries.schema.backup;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDownloadBackupQueryMeta extends UxAbstractSchemaQueryMeta {
    public static final UxDownloadBackupQueryMeta DownloadBackup = new UxDownloadBackupQueryMeta();

    private UxDownloadBackupQueryMeta() {
        super(UxConsoleConstants.QueryName.DownloadBackup);
    }

    @Override
    public boolean isReplyAttached() {
        return true;
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        return UxBackupsQueryMeta.Backups.isAuthorized(context);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Absent parameters are passed as null; the query then answers FILE_NOT_FOUND.
        String schema = params.getStringParameter("schemaName");
        String timestamp = params.getStringParameter("timestamp");

        return new UxDownloadBackupQuery(this, params.getRequestId(), schema, timestamp);
    }

    public UxUrl createQueryUrl(String schema, String timestamp) {
        // The parameter names must match those read in parseQuery.
        return createQueryUrl().addParam("schemaName", schema).addParam("timestamp", timestamp);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, String schema, String timestamp) {
        UxUrl url = DownloadBackup.createQueryUrl(schema, timestamp);

        // No OK/Cancel step and no continuation are set, unlike the delete actions, so the
        // download starts straight from the URL.
        return new UxActionBuilder(context, DownloadBackup)
                .withUrl(url)
                .build();
    }
}
