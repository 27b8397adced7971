/*
 * Serves the REST API console page. Executing it returns the execute action built by
 * UxRestApiConsoleExecuteQueryMeta together with a sample request text. The RestApiConsole admin
 * use case is attached to every reply.
 */
package rallemex.iccube.ux.admin.queries.restapi;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxRestApiConsoleQuery extends UxAdminQuery {
    public UxRestApiConsoleQuery(UxQueryMeta meta, OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // createAction is declared nullable, so the payload may carry a null action.
        UxAction actionExecute = UxRestApiConsoleExecuteQueryMeta.createAction(queryContext);
        // The sample shows a request line with query parameters, then, as '#' lines, the same call
        // with its parameters given as a JSON body; the trailing spaces and newlines are part of
        // the shown text.
        String description = "POST /console/admin/LoadSchema?schemaName=Sales    \n " +
                "                                                  \n" +
                "# Same request with parameters as JSON object:     \n" +
                "#                                                  \n" +
                "# POST /console/admin/LoadSchema                   \n" +
                "# {                                                \n" +
                "#  \"schemaName\" : \"Sales\"                      \n" +
                "# }                                                \n" +
                "                                                   \n";

        return UxReply.success(
                new UxRestApiConsoleReplyPayload(actionExecute, description));
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.RestApiConsole));
    }
}
