/*
 * Produces the editing form for a new schema-load schedule without saving anything. It reads the
 * schemas scheduler's current revision number and creates a load-schema job definition set up for
 * an empty model. That definition is converted into a UI model paired with a save action bound to
 * the new definition's uuid.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerLoadSchemaJobDefinition;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxCreateSchemaScheduleQuery extends UxAbstractSchedulerQuery {

    protected UxCreateSchemaScheduleQuery(UxQueryMeta meta, OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        IcCubeScheduler scheduler = queryContext.getScheduler(IcCubeSchedulerKind.SCHEMAS);
        // This revision number is embedded in the UI model; when saved, UxSaveSchemaScheduleQuery
        // reads it back via model.getRevNumber() and passes it to saveAndScheduleJobDefinition.
        int revNumber = scheduler.getCurrentRevNumber(queryContext.asRuntimeContext());

        IcCubeSchedulerLoadSchemaJobDefinition schedule = new IcCubeSchedulerLoadSchemaJobDefinition()
                .setupForEmptyModel();
        // The uuid comes from the freshly created definition, so the save action targets the same
        // schedule the form was built from.
        String scheduleUUID = schedule.getUuid();
        UxModel model = queryContext.convertToUxModel(revNumber, schedule);

        UxAction save = UxSaveSchemaScheduleQueryMeta.createAction(queryContext, true, scheduleUUID);
        return UxReply.success(new UxModelReplyPayload(model, save));
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // Tags the reply with the CreateSchemaSchedule use case.
        reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.CreateSchemaSchedule));
    }
}
