/*
 * Declares the restore-from-backup query. parseQuery reads a schema name, a backup timestamp, a
 * restore mode and timing values into a UxRestoreBackupQuery, and createAction builds the console
 * action that starts the restore. The constructor is private, so RestoreBackup is the only
 * instance. Authorization follows the backups listing query. The action's URL fixes the schema and
 * timestamp, while mode and backupOff travel as editable fields that parseQuery reads back under
 * the same names.
 */
package rallemex.iccube.ux.admin.queries.schema.lifecycle;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaFactoryFile;
import rallemex.iccube.ux.admin.queries.schema.backup.UxBackupsQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRestoreBackupQueryMeta extends UxAbstractSchemaQueryMeta {
    public final static UxRestoreBackupQueryMeta RestoreBackup = new UxRestoreBackupQueryMeta();

    // PRIVATE
    private UxRestoreBackupQueryMeta() {
        super(UxConsoleConstants.QueryName.RestoreBackup);
    }

    // OVERRIDE UxAbstractQueryMeta
    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // Reuses the authorization rule of the Backups query meta, so whoever passes that check
        // may also restore.
        return UxBackupsQueryMeta.Backups.isAuthorized(context);
    }

    // IMPLEMENT UxAbstractQueryMeta
    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        Integer timeoutS = params.getIntegerParameter("timeoutS");
        // schemaName, timestamp and mode are read with the getExisting variants; backupOff is a
        // plain boolean, and waitS and cancelS fall back to -1.
        String schema = params.getExistingStringParameter("schemaName");
        String timestamp = params.getExistingStringParameter("timestamp");
        UxRestoreMode mode = params.getExistingEnumParameter(UxRestoreMode.class, "mode");
        boolean backupOff = params.getBooleanParameter("backupOff");
        int waitS = params.getIntegerParameter("waitS", -1);
        int cancelS = params.getIntegerParameter("cancelS", -1);
        return new UxRestoreBackupQuery(this, params.getRequestId(), timeoutS, schema, timestamp, mode, backupOff, waitS, cancelS);
    }

    // PUBLIC
    public UxUrl createQueryUrl(String schema, String timestamp) {
        // Only schema and timestamp go on the URL; mode and backupOff reach parseQuery through the
        // action's fields.
        return createQueryUrl()
            .addParam("schemaName", schema)
            .addParam("timestamp", timestamp);
    }

    @Nullable
    public static UxAction createAction(final UxQueryContext context, String schema, String timestamp, UxSchemaFactoryFile factoryFile) {
        UxBabylonService babylon = context.getUxBabylonService();
        UxUrl url = RestoreBackup.createQueryUrl(schema, timestamp);
        return new UxActionBuilder(context, RestoreBackup)
            .withUrl(url)
            .withParams(
                new UxField(babylon, "mode", new UxFieldMeta(UxFieldTypes.ENUM(babylon, UxRestoreMode.class), true, false, true), new UxFieldValue(UxRestoreMode.FULL.name())),
                new UxField(babylon, "backupOff", new UxFieldMeta(UxFieldTypes.BOOLEAN, true, false, false), new UxFieldValue(true))
            )
            .withProgressInfo(
                createProgressInfoAction(context),
                createProgressInfoActionRefreshS(context),
                createProgressContinuationAction(context))
            .build();
    }
}
