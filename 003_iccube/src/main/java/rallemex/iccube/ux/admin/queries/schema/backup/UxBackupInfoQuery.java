/*
 * Builds a two-column property/value table describing one backup, chosen by schema name and
 * timestamp. executeQuery looks up the backup detail through the backup manager and stores it in a
 * field. It returns an error reply when either parameter is blank or no backup matches.
 * attachUseCase later reads that same field to find the factory file, so it relies on executeQuery
 * having run first on this instance. For the REST API the status comes out as fixed codes instead
 * of translated text.
 */
package rallemex.iccube.ux.admin.queries.schema.backup;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdSizeUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.cluster.master.backup.info.M_BackupDetailUI;
import rallemex.iccube.cluster.master.backup.save.M_BackupManager;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQuery;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaFactoryFile;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.style.UxStyleLevel;
import rallemex.iccube.ux.common.table.UxPropertyTableReplyPayload;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBackupInfoQuery extends UxAbstractSchemaQuery {

    private final @Nullable String schemaName;
    private final @Nullable String timestamp;
    /**
     * Written by executeQuery and read by attachUseCase; stays null when a parameter is blank or
     * the lookup finds nothing.
     */
    private @Nullable M_BackupDetailUI backup;

    protected UxBackupInfoQuery(final UxQueryMeta meta,
                                 final OlapRequestId requestId,
                                 final @Nullable String schemaName,
                                 final @Nullable String timestamp,
                                 final @Nullable UxTableOptions tableOptions) {
        super(meta, requestId, tableOptions);
        this.schemaName = schemaName;
        this.timestamp = timestamp;
    }

    // query

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        final UxBabylonService babylon = queryContext.getUxBabylonService();

        // The lookup runs only when both parameters are non-blank; otherwise backup stays null and
        // the BACKUP_UNKNOWN error below is returned.
        if (CdStringUtils.isNotNullAndNotBlank(schemaName) && CdStringUtils.isNotNullAndNotBlank(timestamp)) {
            final M_BackupManager backupManager = queryContext.getBackupManager();
            backup = backupManager.getBackupDetailUI(schemaName, timestamp);
        }

        if (backup == null) {
            // The error carries the raw schema name and timestamp, which may be null or blank.
            return UxReply.error(queryContext,
                CdError.create(UxErrorCode.BACKUP_UNKNOWN, schemaName, timestamp));
        }

        // Request options are combined with plain defaults from UxTableOptions.create(); unlike
        // the backups list, no first-page paging defaults are used here.
        final UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.create());
        final UxTableHeaders header = UxTableHeaders.create(babylon, "property", "value");

        final List<UxTableRow> rows = setupRows(queryContext, backup);
        final UxTable table = UxTable.create(options, header, rows);

        return UxReply.success(new UxPropertyTableReplyPayload(table));
    }

    private List<UxTableRow> setupRows(final UxQueryContext queryContext, final M_BackupDetailUI backup) {
        final UxBabylonService babylon = queryContext.getUxBabylonService();
        final boolean isForRestApi = queryContext.isForRestApi();

        // The detail wraps the same M_BackupInfoUI type the list rows use, so the status rules
        // below match those in UxBackupsQuery.createRow.
        final UxBackupInfo info = new UxBackupInfo(backup.getBackup());

        final List<UxTableRow> rows = new ArrayList<>();
        rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "schema"), info.getSchema()));
        rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "group"), info.getSchemaGroup()));
        rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "backupTimestamp"), info.getTimestampSortable()));

        final String backupStatus;
        final UxStyleLevel backupStatusStyle;
        // A valid backup gets INFO style and shows its activity count only when it is non-zero. An
        // invalid one gets ERROR style and distinguishes a bad initial load from bad activities.
        // Example for the REST API: valid with 3 activities gives "OK:3"; invalid initial load
        // gives "ERROR" whatever the count; valid initial load but invalid activities with 2 gives
        // "ERROR:2".
        if (info.isValid()) {
            final int count = info.getActivityCount();
            if (count == 0) {
                backupStatus = !isForRestApi ? babylon.translate("backupStatusValid") : "OK";
                backupStatusStyle = UxStyleLevel.INFO;
            } else {
                backupStatus = !isForRestApi ? babylon.translate("backupStatusValidX", count) : "OK:" + count;
                backupStatusStyle = UxStyleLevel.INFO;
            }
        } else if (!info.isInitialLoadValid()) {
            backupStatus = !isForRestApi ? babylon.translate("backupStatusInvalidInitialLoad") : "ERROR";
            backupStatusStyle = UxStyleLevel.ERROR;
        } else {
            backupStatus = !isForRestApi ? babylon.translate("backupStatusInvalidActivity", info.getActivityCount()) : "ERROR:" + info.getActivityCount();
            backupStatusStyle = UxStyleLevel.ERROR;
        }
        rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "backupStatus"), backupStatus)
            .withStyle(backupStatusStyle));

        // The byte size is formatted with the babylon service's locale.
        final String size = CdSizeUtils.format(babylon.getLocale(), backup.getSize());
        rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "backupSize"), size));

        // The errors row and the activities row appear only when their text is non-blank, so the
        // table has between five and seven rows.
        if (CdStringUtils.isNotNullAndNotBlank(backup.getErrors())) {
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "backupErrors"),
                backup.getErrors()).withStyle(UxStyleLevel.ERROR));
        }

        // Asks for the last 25 activities as one string.
        final String activities = backup.getLastActivities(25);
        if (CdStringUtils.isNotNullAndNotBlank(activities)) {
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "backupLatestActivities"),
                activities));
        }

        return rows;
    }

    // use case

    @Override
    protected void attachUseCase(final UxQueryContext queryContext, final UxPayloadReply reply) {
        // backup is null when executeQuery returned an error, so no factory file is passed.
        // createUseCase then builds the use case with no child caption and no actions.
        final File factory = backup != null ? backup.getFactoryFile() : null;
        final UxSchemaFactoryFile factoryFile = factory != null
            ? UxSchemaFactoryFile.fromFile(queryContext, false, factory)
            : null;
        reply.withUseCase(UxBackupInfoQueryMeta.createUseCase(queryContext, schemaName, timestamp, factoryFile));
    }
}
