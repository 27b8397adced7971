/*
 * Describes the backup-detail query. The shared BackupInfo instance reuses the backups list's
 * authorization and parses schemaName and timestamp into a UxBackupInfoQuery. It builds its query
 * URL from those same two parameters. createUseCase is called both by the detail query and for
 * each displayed row of the backups list. When schema, timestamp and factory file are all known,
 * it adds the refresh, restore, download and delete actions to a use case nested under the Backups
 * use case.
 */
package rallemex.iccube.ux.admin.queries.schema.backup;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaFactoryFile;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxRestoreBackupQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBackupInfoQueryMeta extends UxAbstractSchemaQueryMeta {

    public static final UxBackupInfoQueryMeta BackupInfo = new UxBackupInfoQueryMeta();

    private UxBackupInfoQueryMeta() {
        super(UxConsoleConstants.QueryName.BackupInfo);
    }

    @Override
    public boolean isAuthorized(final UxQueryContext context) {
        // Delegating to the list query makes the detail visible exactly when the list is,
        // including the backup license check in UxBackupsQueryMeta.
        return UxBackupsQueryMeta.Backups.isAuthorized(context);
    }

    @Override
    public List<UxAction> createActions(final UxQueryContext context) {
        return UxArrays.asList(
            UxRefreshQueryMeta.createAction(context));
    }

    @Override
    public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
        // Values are not validated here; blank or missing ones make UxBackupInfoQuery reply with
        // BACKUP_UNKNOWN.
        final String schema = params.getStringParameter("schemaName");
        final String timestamp = params.getStringParameter("timestamp");
        final UxTableOptions tableOptions = params.getTableOptions();
        return new UxBackupInfoQuery(this, params.getRequestId(), schema, timestamp, tableOptions);
    }

    /**
     * These parameter names must match those read by parseQuery, so the URL leads back to the same
     * backup.
     */
    public UxUrl createQueryUrl(final String schemaName, final String timestamp) {
        return super.createQueryUrl()
            .addParam("schemaName", schemaName)
            .addParam("timestamp", timestamp);
    }

    static UxUseCase createUseCase(final UxQueryContext context,
                                   final @Nullable String schemaName,
                                   final @Nullable String timestamp,
                                   final @Nullable UxSchemaFactoryFile factoryFile) {
        final UxBabylonService babylon = context.getUxBabylonService();
        final String childCaption;
        final List<UxAction> actions;
        // All three must be present for actions; otherwise the caption and the action list both
        // stay null.
        if (schemaName != null && timestamp != null && factoryFile != null) {
            // Example: schema "Sales" and timestamp "t1" give the caption "Sales / t1".
            childCaption = schemaName + " / " + timestamp;
            // The list returned by createActions is appended to here, so it has to accept
            // additions; it starts with the refresh action.
            actions = BackupInfo.createActions(context);
            actions.add(UxRestoreBackupQueryMeta.createAction(context, schemaName, timestamp, factoryFile));
            actions.add(UxDownloadBackupQueryMeta.createAction(context, schemaName, timestamp));
            actions.add(UxDeleteBackupQueryMeta.createAction(context, schemaName, timestamp));
            // This delete action receives only the schema name, not the timestamp.
            actions.add(UxDeleteBackupsQueryMeta.createAction(context, schemaName));
        } else {
            childCaption = null;
            actions = null;
        }
        return new UxUseCaseBuilder(context, BackupInfo)
            .withId(UxAdminUseCaseName.BackupInfo.name() + "-" + schemaName + "-" + timestamp)
            .withCaption(babylon.translateUseCaseCaption(UxAdminUseCaseName.BackupInfo.name()))
            .withUrl(BackupInfo.createQueryUrl(schemaName, timestamp))
            .withExtraTitle(new UxUseCaseTitle(
                context.getUseCase(UxAdminUseCaseName.Backups),
                childCaption,
                UxAdminUseCaseRepository.asBookmark(BackupInfo.createQueryUrl(schemaName, timestamp))))
            .withActions(actions)
            .build(true);
    }
}
