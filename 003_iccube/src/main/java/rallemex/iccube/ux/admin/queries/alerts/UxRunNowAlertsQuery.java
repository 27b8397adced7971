/*
 * Triggers an immediate out-of-band run of each selected alert through the alerts scheduler,
 * outside its normal schedule. Each alert is run in turn, and a scheduler definition error on one
 * alert is logged and recorded without stopping the loop over the remaining alerts. After the
 * loop, any recorded failure collapses into a single RUN_NOW_ALERTS_ERROR validation reply;
 * otherwise the reply is a plain action success. Instances are built by
 * UxRunNowAlertsQueryMeta.parseQuery from the request parameters.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionError;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorException;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.builder.model.UxBuilderEntityUniqueName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxRunNowAlertsQuery extends UxAbstractSchedulerQuery {
    private final int revNumber;

    /**
     * Alerts to run, identified by their uuid; never null after construction.
     */
    private final List<UxBuilderEntityUniqueName> names;

    protected UxRunNowAlertsQuery(UxQueryMeta meta,
                                  OlapRequestId requestId,
                                  int revNumber,
                                  @Nullable List<UxBuilderEntityUniqueName> names) {
        super(meta, requestId);
        this.revNumber = revNumber;
        // A null selection becomes an empty list, so executeQuery runs nothing and replies with
        // success.
        this.names = names != null ? names : new ArrayList<>();
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // Only its emptiness decides the reply; each failed uuid also appears in its own log line.
        List<String> failedUUIDs = new ArrayList<>();
        IcCubeScheduler scheduler = queryContext.getScheduler(IcCubeSchedulerKind.ALERTS);
        for (UxBuilderEntityUniqueName name : this.names) {
            String uuid = name.uuid;
            try {
                // Each alert runs with the caller's runtime context and user name; the last
                // argument is always null here.
                scheduler.runOutOfBand(queryContext.asRuntimeContext(),
                                       queryContext.getUserName(),
                                       uuid,
                                       null);
            } catch (IcCubeSchedulerDefinitionErrorException ex) {
                OlapLoggers.SCHEDULER.error("[ALERT] out-of-band alert [%s] error".formatted(uuid), ex);
                failedUUIDs.add(uuid);
            }
        }
        // For example, with three alerts selected and one failing, two have already run, yet the
        // caller gets one generic validation error.
        if (!failedUUIDs.isEmpty()) {
            IcCubeSchedulerDefinitionError error = new IcCubeSchedulerDefinitionError(IcCubeSchedulerDefinitionErrorCode.RUN_NOW_ALERTS_ERROR);
            UxValidationResult validation = UxUtils.setupValidationResult(queryContext,
                                                                          queryContext.getOlapBabylonService(),
                                                                          error);
            return UxReply.validationErrors(validation);
        }
        return UxReply.actionSuccess();
    }
}
