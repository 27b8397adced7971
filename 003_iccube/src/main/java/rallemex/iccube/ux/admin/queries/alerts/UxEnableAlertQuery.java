/*
 * Enables one alert job definition, chosen by UUID, on the alerts scheduler and turns scheduler
 * failures into validation replies. The query holds the revision number and UUID parsed from the
 * request, and executeQuery hands both, with the current user and runtime context, to the
 * scheduler's enable-and-schedule call. A missing UUID is not treated as an error: the reply is
 * plain success.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.contextual.OlapContextualBigException;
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

/**
 * <p>
 * {@link UxAlertEdit} enable
 */
public class UxEnableAlertQuery extends UxAbstractSchedulerQuery {
    //--------------------------------------------------------------------
    // A T T R I B U T E S
    //--------------------------------------------------------------------
    /**
     * the revision number
     */
    private final int revNumber;
    /**
     * the job schedule uuid
     */
    @Nullable
    private final String uuid;
    
    //--------------------------------------------------------------------
    // C O N S T R U C T O R
    //--------------------------------------------------------------------
    /**
     * Creates a new object
     *
     * @param meta      meta
     * @param requestId the current {@link OlapRequestId}
     * @param revNumber the revision number
     * @param uuid      the job schedule uuid
     */
    protected UxEnableAlertQuery(UxQueryMeta meta, OlapRequestId requestId,
                                 int revNumber, @Nullable String uuid) {
        super(meta, requestId);
        // The revision number is passed unchanged to the scheduler, and this query never reads any
        // revision that the enable call returns.
        this.revNumber = revNumber;
        this.uuid = uuid;
    }

    //--------------------------------------------------------------------
    // I M P L E M E N T A T I O N
    //--------------------------------------------------------------------
    
    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // A null, empty or blank UUID skips the scheduler entirely and falls through to the
        // success reply below, so a request without a target reports success rather than an error.
        if (uuid != null && !CdStringUtils.isNullOrBlank(uuid)) {
            
            try {
                
                IcCubeScheduler alertScheduler = queryContext.getScheduler(IcCubeSchedulerKind.ALERTS);
                // The returned value is ignored here, unlike in the bulk enable query, which
                // carries the returned revision forward to the next definition.
                alertScheduler.enableAndScheduleJobDefinition(queryContext.asRuntimeContext(), queryContext.getUserName(), revNumber, uuid);
                
            } catch (IcCubeSchedulerDefinitionErrorException ex) {
                // Scheduler definition errors are logged with the UUID. Their localized message is
                // then wrapped in a SAVE_ALERT_ERROR, so the client sees one save failure that
                // carries the scheduler's reason.
                OlapLoggers.SCHEDULER.error("[ALERT] enable alert [%s] error".formatted(uuid), ex);
                
                IcCubeSchedulerDefinitionError error = new IcCubeSchedulerDefinitionError(
                        IcCubeSchedulerDefinitionErrorCode.SAVE_ALERT_ERROR, ex.getError().asMessage(queryContext.getOlapBabylonService()));
                
                UxValidationResult validation = UxUtils.setupValidationResult(queryContext,
                        queryContext.getOlapBabylonService(), error);
                return UxReply.validationErrors(validation);
                
            } catch (OlapContextualBigException ex) {
                // Contextual errors are not logged, and their own error list becomes the
                // validation result directly. Exceptions of any other type are not caught and
                // leave this method.
                UxValidationResult validation = UxUtils.setupValidationResult(queryContext, queryContext.getOlapBabylonService(),
                        ex.getErrors());
                return UxReply.validationErrors(validation);
            }
            
            // Reached only when the enable call returned without throwing.
            return UxReply.actionSuccess();
        }
        
        return UxReply.actionSuccess();
    }
    
}
