/*
 * Deletes one backup identified by schema name and timestamp, and both may be null when the
 * request lacked them. Blank or missing input is rejected with BACKUP_MISSING before the backup
 * manager is used. Otherwise the manager's boolean outcome is logged and returned as the performed
 * flag of an action reply.
 */
package rallemex.iccube.ux.admin.queries.schema.backup;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.cluster.master.backup.save.M_BackupManager;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQuery;
import rallemex.iccube.ux.common.action.UxActionPerformed;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxDeleteBackupQuery extends UxAbstractSchemaQuery {
    @Nullable
    private final String schemaName;
    @Nullable
    private final String timestamp;

    protected UxDeleteBackupQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String schemaName, @Nullable String timestamp) {
        super(meta, requestId);
        this.schemaName = schemaName;
        this.timestamp = timestamp;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // Both values are needed; for example, schema "sales" with a blank timestamp returns the
        // error and deletes nothing.
        if (CdStringUtils.isNullOrBlank(schemaName) || CdStringUtils.isNullOrBlank(timestamp)) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.BACKUP_MISSING));
        }

        M_BackupManager backupManager = queryContext.getBackupManager();
        // A false result is not an error: it still yields a success reply, with the performed flag
        // set to false.
        boolean deleted = backupManager.deleteBackup(schemaName, timestamp);
        OlapLoggers.UX_REQUEST.debug("[UX] schema backup deleted [" + schemaName + "] [" + timestamp + "] [" + deleted + "]");

        return UxReply.actionSuccess(new UxActionPerformed(deleted));
    }
}
