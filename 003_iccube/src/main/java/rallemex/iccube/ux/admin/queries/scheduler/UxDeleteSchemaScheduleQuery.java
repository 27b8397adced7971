/*
 * Deletes one schema-load schedule, identified by the uuid taken from the request, through the
 * schemas scheduler. A scheduler definition error is logged and re-wrapped under the DELETE_ERROR
 * code. It is then returned as a validation-error reply rather than thrown. A null or blank uuid
 * skips the scheduler and reports success.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionError;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorException;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import org.jetbrains.annotations.Nullable;

public class UxDeleteSchemaScheduleQuery extends UxAbstractSchedulerQuery {
    /**
     * Null when the request carried no "uuid" parameter.
     */
    @Nullable
    private String uuid;

    protected UxDeleteSchemaScheduleQuery(
            UxQueryMeta meta,
            OlapRequestId requestId,
            @Nullable String uuid) {
        super(meta, requestId);
        this.uuid = uuid;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // An absent or blank uuid is not treated as an error: the call is skipped and the reply
        // below still reports success.
        if (uuid != null && !CdStringUtils.isNullOrBlank(uuid)) {
            IcCubeScheduler scheduler = queryContext.getScheduler(IcCubeSchedulerKind.SCHEMAS);

            try {
                scheduler.deleteJobDefinition(queryContext.asRuntimeContext(), queryContext.getUserName(),
                        null, uuid);
            } catch (IcCubeSchedulerDefinitionErrorException ex) {
                // The failing uuid is logged together with the exception before the error is
                // turned into a reply.
                OlapLoggers.SCHEDULER.error("[LOAD SCHEMA] delete schedule [" + uuid + "] error", ex);

                // The scheduler's own message is localized and wrapped under DELETE_ERROR, so the
                // user sees a delete-specific error carrying the underlying reason.
                IcCubeSchedulerDefinitionError error = new IcCubeSchedulerDefinitionError(IcCubeSchedulerDefinitionErrorCode.DELETE_ERROR,
                        ex.getError().asMessage(queryContext.getOlapBabylonService()));

                UxValidationResult validation = UxUtils.setupValidationResult(queryContext, queryContext.getOlapBabylonService(),
                        error);

                return UxReply.validationErrors(validation);
            }
        }

        // Reached both after a successful delete and when no uuid was given.
        return UxReply.actionSuccess();
    }
}
