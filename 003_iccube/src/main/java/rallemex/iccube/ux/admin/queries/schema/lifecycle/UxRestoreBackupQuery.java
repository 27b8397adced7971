/*
 * Restores a schema from a backup identified by schema name and timestamp, and reports the outcome
 * to the console. The parsed parameters are kept in final fields. executeQuery resolves the
 * backup's schema factory file and hands it, with the restore mode and timing values, to
 * OlapRestoreSchemaHelper. It then wraps the returned status and any errors in a
 * UxSchemaLifeCycleStatus. When the restore succeeds and the schema is then found among the loaded
 * schemas, the reply also carries a navigation continuation to that schema's use case.
 */
package rallemex.iccube.ux.admin.queries.schema.lifecycle;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.command.builtin.OlapEngineRestoreSchemaParams;
import rallemex.iccube.olap.component.command.builtin.OlapRestoreSchemaHelper;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.admin.queries.schema.UxExtendedErrors;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaInfoQueryMeta;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryKind;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxServerRequestContext;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class UxRestoreBackupQuery extends UxAbstractSchemaLifeCycleQuery {
    private final String schemaName;
    private final String timestamp;
    private final UxRestoreMode mode;
    private final boolean backupOff;
    /**
     * waitS and cancelS come from the parser, which uses -1 when the request omits them, and are
     * forwarded unchanged to the restore parameters.
     */
    private final int waitS;
    private final int cancelS;

    protected UxRestoreBackupQuery(
        UxQueryMeta meta,
        OlapRequestId requestId,
        @Nullable Integer timeoutS,
        String schemaName,
        String timestamp,
        UxRestoreMode mode,
        boolean backupOff,
        int waitS,
        int cancelS) {
        super(meta, requestId, timeoutS);
        this.schemaName = schemaName;
        this.timestamp = timestamp;
        this.mode = mode;
        this.backupOff = backupOff;
        this.waitS = waitS;
        this.cancelS = cancelS;
    }

    // IMPLEMENT UxQuery
    @Override
    public UxQueryKind getKind() {
        return UxQueryKind.LOAD;
    }

    @Override
    public @Nullable String getSchemaLifeCycleName() {
        return schemaName;
    }

    @Override
    public @Nullable OlapFile getSchemaFactoryFileName(UxServerRequestContext context) {
        // Returns null unless both schemaName and timestamp are non-blank, so a request missing
        // either one exposes no factory file here.
        if(CdStringUtils.isNotNullAndNotBlank(schemaName) && CdStringUtils.isNotNullAndNotBlank(timestamp)) {
            return context.createSchemaFactoryFileFromBackup(schemaName, timestamp);
        }
        return null;
    }

    @Override
    public boolean isLoadSchema() {
        return true;
    }

    @Override
    public boolean isFullLoadSchema() {
        return true;
    }

    // OVERRIDE UxAbstractQuery
    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        OlapEngineRequestContext engineContext = queryContext.getOlapEngineRequestContext();
        OlapRestoreSchemaHelper helper = new OlapRestoreSchemaHelper(engineContext);
        // The backup factory file is resolved from the same name and timestamp and unwrapped to a
        // java.io.File, because the engine parameters take a plain File.
        OlapFile schemaFactoryFileFromBackup = queryContext.createSchemaFactoryFileFromBackup(schemaName, timestamp);
        File schemaFactoryFile = schemaFactoryFileFromBackup.__getUnderlying();
        OlapEngineRestoreSchemaParams params = new OlapEngineRestoreSchemaParams(
            engineContext.isInCluster(),
            "n/a",
            schemaFactoryFile,
            schemaName,
            timestamp,
            UxRestoreMode.asBackupMode(mode).name(),
            backupOff, waitS, cancelS);
        OlapSchemaLifeCycleStatus status = helper.restoreSchema(params);
        // Starts empty, so a successful restore reports no errors; on error it is replaced by the
        // errors of the active request, tagged sch_restoreBackupError.
        UxExtendedErrors errors = new UxExtendedErrors();
        if(status.isError()) {
            errors = getErrorForActiveRequest(queryContext, status.getSchema(), schemaFactoryFile, "sch_restoreBackupError");
        }
        // The status carries the schema, load status and errors from the engine, with the third
        // argument left null.
        UxSchemaLifeCycleStatus result = new UxSchemaLifeCycleStatus(
            status.getSchema(),
            status.getLoadStatus(),
            null,
            errors.errors,
            errors.vMessage,
            errors.vMessages);

        // On success, navigate to the loaded schema
        UxActionContinuation continuation = null;
        // A continuation is set only when the restore succeeded, the loaded schema is found and a
        // use case can be built; if any step yields null, the reply has no navigation.
        if(!status.isError()) {
            OlapEngineComponent engine = queryContext.getOlapEngineComponent();
            OlapRuntimeContext rContext = queryContext.asRuntimeContext();
            OlapSchemaInformation loadedSchema = engine.getLoadedSchemaInformation(rContext, schemaName);
            if (loadedSchema != null) {
                UxUseCase loadedSchemaUC = UxSchemaInfoQueryMeta.createUseCaseForLoadedUnloaded(queryContext, loadedSchema, null, null);
                if (loadedSchemaUC != null) {
                    continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE, loadedSchemaUC);
                }
            }
        }
        // actionSuccess is used for both outcomes, so a failed restore surfaces through the errors
        // inside result rather than through the reply type.
        return UxReply.actionSuccess(result, continuation);
    }
}
