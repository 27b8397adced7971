/*
 * Singleton metadata for the "delete schema schedule" query. createQueryUrl(uuid) writes the
 * schedule uuid into a "uuid" parameter, and parseQuery reads it back to build a
 * UxDeleteSchemaScheduleQuery. createAction wraps that URL in an OK/cancel confirmation and
 * continues to the SchemasSchedule use case afterwards.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDeleteSchemaScheduleQueryMeta extends UxAbstractSchemasScheduleQueryMeta {
    public static final UxDeleteSchemaScheduleQueryMeta DeleteSchemaSchedule = new UxDeleteSchemaScheduleQueryMeta();

    protected UxDeleteSchemaScheduleQueryMeta() {
        super(UxConsoleConstants.QueryName.DeleteSchemaSchedule);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // The parameter may be absent; the query itself tolerates a null uuid.
        String uuid = params.getStringParameter("uuid");
        return new UxDeleteSchemaScheduleQuery(this, params.getRequestId(), uuid);
    }

    public UxUrl createQueryUrl(String uuid) {
        // The parameter name must match the "uuid" that parseQuery reads, or the delete would run
        // with no uuid.
        return createQueryUrl().addParam("uuid", uuid);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, String uuid, @Nullable String name) {
        UxUrl url = DeleteSchemaSchedule.createQueryUrl(uuid);
        // The user confirms with the schedule name shown; after the delete, the UI continues to
        // the schemas-schedule use case.
        return new UxActionBuilder(context, DeleteSchemaSchedule).withOkCancelWithParam(name)
                .withUrl(url).withContinuation(context.getUseCase(UxAdminUseCaseName.SchemasSchedule))
                .build();
    }
}
