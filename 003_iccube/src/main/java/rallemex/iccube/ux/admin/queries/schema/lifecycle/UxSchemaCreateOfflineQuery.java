/*
 * Loads a schema factory file in write-only offline mode so that an offline snapshot is written,
 * then reports the outcome as a successful action. executeQuery builds an OlapLoadSchemaHelper on
 * the request's engine context and loads with fixed parameters. On a load error it gathers
 * extended error details into the returned status. It then reads the phase-I schema from the same
 * engine context. If that schema reports a written snapshot, the reply carries a NAVIGATE
 * continuation to the offline info use case.
 */
package rallemex.iccube.ux.admin.queries.schema.lifecycle;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.olap.component.command.builtin.OlapEngineLoadSchemaParams;
import rallemex.iccube.olap.component.command.builtin.OlapEngineOfflineMode;
import rallemex.iccube.olap.component.command.builtin.OlapLoadSchemaHelper;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.admin.queries.schema.UxExtendedErrors;
import rallemex.iccube.ux.admin.queries.schema.offline.UxOfflineInfoQueryMeta;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxServerRequestContext;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class UxSchemaCreateOfflineQuery extends UxAbstractSchemaLifeCycleQuery {

    /**
     * Factory file name taken from the "schemaFile" request parameter; it serves both as the
     * lifecycle name and as the file to load.
     */
    private final String schemaFile;

    protected UxSchemaCreateOfflineQuery(final UxQueryMeta meta, final OlapRequestId requestId,
                                        final @Nullable Integer timeoutS,
                                        final String schemaFile) {
        super(meta, requestId, timeoutS);
        this.schemaFile = schemaFile;
    }

    /**
     * Returns the file name, not a schema name, because the schema's own name is only known after
     * loading.
     */
    @Override
    public String getSchemaLifeCycleName() {
        return schemaFile;
    }

    @Override
    public OlapFile getSchemaFactoryFileName(final UxServerRequestContext context) {
        // A null or blank schemaFile yields null instead of a factory file.
        return CdStringUtils.isNotNullAndNotBlank(schemaFile) ? context.createSchemaFactoryFile(false, schemaFile) : null;
    }

    @Override
    public boolean isCreateOfflineOnly() {
        return true;
    }

    @Override
    public boolean isLoadSchema() {
        return true;
    }

    @Override
    public boolean isFullLoadSchema() {
        return true;
    }

    @Override
    protected UxReply executeQuery(final UxQueryContext queryContext) {
        final OlapEngineRequestContext engineContext = queryContext.getOlapEngineRequestContext();
        final OlapLoadSchemaHelper helper = new OlapLoadSchemaHelper(engineContext);
        final File schemaFactoryFile = queryContext.createSchemaFactoryFile(false, schemaFile).__getUnderlying();
        // Selects OlapEngineOfflineMode.WRITE_ONLY; the other flags and the two -1 values are the
        // same for every call of this query.
        final OlapEngineLoadSchemaParams params = new OlapEngineLoadSchemaParams(schemaFactoryFile, false, -1, -1, OlapEngineOfflineMode.WRITE_ONLY, null, false);
        final OlapSchemaLifeCycleStatus status = helper.loadSchema(params);
        // Starts with an empty error holder so the status below always gets one; it is replaced
        // only when the load reports an error.
        UxExtendedErrors errors = new UxExtendedErrors();
        if (status.isError()) {
            errors = getErrorForActiveRequest(queryContext, status.getSchema(), schemaFactoryFile, "sch_createOfflineError");
        }
        // The info slot is null; errors and validation messages come from the holder, which is
        // empty on success.
        final UxSchemaLifeCycleStatus lifeCycleStatus = new UxSchemaLifeCycleStatus(status.getSchema(),
                status.getLoadStatus(), null, errors.errors, errors.vMessage, errors.vMessages);

        // The snapshot is read from the engine context's phase-I schema, not from the load status.
        // A missing schema, information or snapshot each leads to a null continuation.
        final OlapSchema schema = engineContext.getLoadedSchemaPhaseI();
        final OlapSchemaInformation info = schema != null ? schema.getInformation() : null;
        final String offline = info != null ? info.getWrittenOfflineSnapshot() : null;
        final UxActionContinuation continuation = offline != null ? new UxActionContinuation(
                UxActionContinuationKind.NAVIGATE, UxOfflineInfoQueryMeta.createUseCase(queryContext, offline)) : null;
        // Always a success reply, even when the load failed; failure travels inside
        // lifeCycleStatus.
        return UxReply.actionSuccess(lifeCycleStatus, continuation);
    }

}
