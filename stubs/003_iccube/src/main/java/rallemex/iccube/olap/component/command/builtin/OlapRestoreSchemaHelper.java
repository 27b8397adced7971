// Stand-in for the OLAP engine's OlapRestoreSchemaHelper: the engine is not part of this build.
package rallemex.iccube.olap.component.command.builtin;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorCode;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;

/**
 * Restores a schema from a backup: the definition saved with the backup is loaded.
 */
public class OlapRestoreSchemaHelper {

    private final OlapEngineRequestContext context;

    public OlapRestoreSchemaHelper(final OlapEngineRequestContext context) {
        this.context = context;
    }

    public OlapSchemaLifeCycleStatus restoreSchema(final OlapEngineRestoreSchemaParams params) {
        final OlapFile factory = context.getOrCreateBackupManager().getBackupFactoryFile(params.schemaName, params.timestamp);
        if (factory == null) {
            return new OlapSchemaLifeCycleStatus(params.schemaName, OlapSchemaLoadStatus.LOAD_ERROR,
                CdError.create(CdErrorCode.UNEXPECTED, "[" + params.schemaName + "] unknown backup [" + params.timestamp + "]"));
        }
        return new OlapLoadSchemaHelper(context).loadSchema(new OlapEngineLoadSchemaParams(
            factory.__getUnderlying(), true, params.waitS, params.cancelS, OlapEngineOfflineMode.OFF, null, false));
    }
}
