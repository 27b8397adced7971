/*
 * Asks the backup manager to clean all backups and turns the outcome into an action reply. Each
 * info the manager returns is logged. The timestamps of the backups that were actually deleted are
 * joined into one message, and a flag records whether any backup was removed.
 */
package rallemex.iccube.ux.admin.queries.schema.backup;

import rallemex.iccube.cluster.master.backup.save.M_BackupManager;
import rallemex.iccube.cluster.master.backup.save.M_DeleteBackupInfo;
import rallemex.iccube.cluster.master.backup.save.M_DeleteBackupInfos;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQuery;
import rallemex.iccube.ux.common.action.UxActionPerformed;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxCleanAllBackupsQuery extends UxAbstractSchemaQuery {
    protected UxCleanAllBackupsQuery(UxQueryMeta meta, OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        M_BackupManager backupManager = queryContext.getBackupManager();
        M_DeleteBackupInfos deleted = backupManager.cleanAllBackups();

        StringBuilder backupsDeleteMessage = new StringBuilder();
        boolean backupsDeleted = false;
        // Every info is logged at debug level, including ones that were not deleted; only deleted
        // entries set the flag and add to the message.
        for (M_DeleteBackupInfo info : deleted.getInfos()) {
            OlapLoggers.UX_REQUEST.debug("[UX] schema backup deleted [%s] [%s]".formatted(info.getSchema(), info.getTimestamp()));
            if (info.isDeleted()) {
                backupsDeleted = true;
                // The separator goes before every timestamp but the first, so deleted timestamps
                // t1 and t2 give "t1|t2".
                if (!backupsDeleteMessage.isEmpty()) {
                    backupsDeleteMessage.append("|");
                }

                backupsDeleteMessage.append(info.getTimestamp());
            }
        }

        // The reply is a success even when nothing was deleted; then the flag is false and the
        // message is empty.
        return UxReply.actionSuccess(new UxActionPerformed(backupsDeleted, backupsDeleteMessage.toString()));
    }
}
