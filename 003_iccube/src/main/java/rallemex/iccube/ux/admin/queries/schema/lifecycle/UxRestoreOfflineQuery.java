/*
 * Restores a schema from an offline snapshot named in the request, by loading the snapshot's
 * schema factory in READ offline mode. initialize must run before executeQuery. It looks up the
 * snapshot by name, then the snapshot's factory file and its schema information, and stores the
 * snapshot, schema name and factory file in mutable fields. executeQuery turns a missing snapshot
 * or a missing factory into error replies. Otherwise it calls OlapLoadSchemaHelper with the
 * snapshot path and builds the status and navigation the same way as the backup restore.
 * getSchemaLifeCycleName and getSchemaFactoryFileName return null until initialize has resolved
 * these fields.
 */
package rallemex.iccube.ux.admin.queries.schema.lifecycle;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.command.builtin.OlapEngineLoadSchemaParams;
import rallemex.iccube.olap.component.command.builtin.OlapEngineOfflineMode;
import rallemex.iccube.olap.component.command.builtin.OlapLoadSchemaHelper;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.olap.component.schemas.OlapSnapshotFile;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.admin.queries.schema.UxExtendedErrors;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaFactoryFile;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaInfoQueryMeta;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryKind;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxServerRequestContext;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class UxRestoreOfflineQuery extends UxAbstractSchemaLifeCycleQuery {
    /**
     * Snapshot name from the request, used both for the lookup in initialize and as the argument
     * of the error replies.
     */
    private final String name;
    private final int waitS;
    private final int cancelS;

    // INPUT
    @Nullable
    private OlapSnapshotFile snapshot;

    // OUTPUT
    @Nullable
    private String schemaName;
    @Nullable
    private UxSchemaFactoryFile schemaFactoryFile;

    protected UxRestoreOfflineQuery(
        UxQueryMeta meta,
        OlapRequestId requestId,
        @Nullable Integer timeoutS,
        String name,
        int waitS,
        int cancelS) {
        super(meta, requestId, timeoutS);
        this.name = name;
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
        return schemaFactoryFile != null ? schemaFactoryFile.asOlapFile() : null;
    }

    @Override
    public boolean isLoadSchema() {
        return true;
    }

    @Override
    public boolean isFullLoadSchema() {
        return true;
    }

    // Resolves the snapshot and its schema factory from the snapshot name
    @Override
    public void initialize(UxServerRequestContext requestContext) {
        // The parent initialization runs first, before the snapshot is resolved through the engine
        // component.
        super.initialize(requestContext);
        // A blank name skips the lookups and leaves all three fields null.
        if (CdStringUtils.isNotNullAndNotBlank(name)) {
            OlapEngineComponent engine = requestContext.getOlapEngineComponent();
            snapshot = engine.getOfflineSnapshot(requestContext.asRuntimeContext(), name);
            if (snapshot != null) {
                // A snapshot without a factory, or a factory with no schema information, leaves
                // schemaFactoryFile null; executeQuery then answers SNAPSHOT_MISSING_FACTORY.
                File factory = snapshot.getFactory();
                if (factory != null) {
                    OlapSchemaFactoryInfo schema = engine.getSchemaFactoryInfo(requestContext.asRuntimeContext(), factory);
                    if (schema != null) {
                        schemaName = schema.getName();
                        schemaFactoryFile = UxSchemaFactoryFile.fromFile(requestContext, false, schema.getFile());
                    }
                }
            }
        }
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // The snapshot check comes first, so an unknown name is reported as such rather than as a
        // missing factory.
        if (snapshot == null) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.SNAPSHOT_UNKNOWN, name));
        }
        if (schemaFactoryFile == null) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.SNAPSHOT_MISSING_FACTORY, name));
        }
        OlapEngineRequestContext engineContext = queryContext.getOlapEngineRequestContext();
        OlapLoadSchemaHelper helper = new OlapLoadSchemaHelper(engineContext);
        String absPath = snapshot.getPath();
        File schemaFactoryFile_ = this.schemaFactoryFile.asOlapFile().__getUnderlying();
        // The load uses the snapshot's factory file, waitS, cancelS, READ offline mode and the
        // snapshot path, with the two remaining boolean arguments set to false.
        OlapEngineLoadSchemaParams params = new OlapEngineLoadSchemaParams(schemaFactoryFile_, false, waitS, cancelS, OlapEngineOfflineMode.READ, absPath, false);
        OlapSchemaLifeCycleStatus status = helper.loadSchema(params);
        UxExtendedErrors errors = new UxExtendedErrors();
        if(status.isError()) {
            // Starts from empty errors as on success; on failure it takes the errors of the active
            // request, tagged sch_restoreOfflineError.
            errors = getErrorForActiveRequest(queryContext, status.getSchema(), schemaFactoryFile_, "sch_restoreOfflineError");
        }
        UxSchemaLifeCycleStatus result = new UxSchemaLifeCycleStatus(
            status.getSchema(),
            status.getLoadStatus(),
            null,
            errors.errors,
            errors.vMessage,
            errors.vMessages);

        // On success, navigate to the loaded schema
        UxActionContinuation continuation = null;
        if(!status.isError()) {
            OlapEngineComponent engine = queryContext.getOlapEngineComponent();
            OlapRuntimeContext rContext = queryContext.asRuntimeContext();
            // schemaName is the one resolved in initialize from the snapshot's factory, not the
            // snapshot name.
            OlapSchemaInformation loadedSchema = engine.getLoadedSchemaInformation(rContext, schemaName);
            if (loadedSchema != null) {
                UxUseCase loadedSchemaUC = UxSchemaInfoQueryMeta.createUseCaseForLoadedUnloaded(queryContext, loadedSchema, null, null);
                if (loadedSchemaUC != null) {
                    continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE, loadedSchemaUC);
                }
            }
        }
        // Both outcomes return actionSuccess, and a failed load is carried in result's errors.
        return UxReply.actionSuccess(result, continuation);
    }
}
