/*
 * Deletes every backup of one schema. The schema name is validated first. The manager is then
 * called with that name and the fixed literal "cleanup". The returned infos are logged and folded
 * into a flag and a "|"-joined list of the timestamps that were actually deleted.
 */
package rallemex.iccube.ux.admin.queries.schema.backup;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.cluster.master.backup.save.M_BackupManager;
import rallemex.iccube.cluster.master.backup.save.M_DeleteBackupInfo;
import rallemex.iccube.cluster.master.backup.save.M_DeleteBackupInfos;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQuery;
import rallemex.iccube.ux.common.action.UxActionPerformed;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxDeleteBackupsQuery extends UxAbstractSchemaQuery {
    @Nullable
    private final String schemaName;

    protected UxDeleteBackupsQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String schemaName) {
        super(meta, requestId);
        this.schemaName = schemaName;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // A null or blank name returns BACKUP_MISSING without calling the manager.
        if (CdStringUtils.isNullOrBlank(schemaName)) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.BACKUP_MISSING));
        }

        M_BackupManager backupManager = queryContext.getBackupManager();
        M_DeleteBackupInfos deleted = backupManager.deleteBackups(schemaName, "cleanup");

        StringBuilder backupsDeleteMessage = new StringBuilder();
        boolean backupsDeleted = false;
        // Each info is logged, deleted or not, and the log line does not show the deleted status.
        for (M_DeleteBackupInfo info : deleted.getInfos()) {
            OlapLoggers.UX_REQUEST.debug("[UX] schema backup deleted [" + schemaName + "] [" + info.getTimestamp() + "]");
            if (info.isDeleted()) {
                backupsDeleted = true;
                // With three infos where only the first and third were deleted, at t1 and t3, the
                // message becomes "t1|t3".
                if (backupsDeleteMessage.length() > 0) {
                    backupsDeleteMessage.append("|");
                }

                backupsDeleteMessage.append(info.getTimestamp());
            }
        }

        // The reply is a success even if nothing was deleted; the flag is then false and the
        // message empty.
        return UxReply.actionSuccess(new UxActionPerformed(backupsDeleted, backupsDeleteMessage.toString()));
    }
}
