/*
 * Base of the UX tasks. Subclasses pass a uid and an optional schema lock, may set markers on the
 * engine request context, and then call this unsafeExecute. It checks that the UX application is
 * authorized, runs the request's UxQuery against a new UxQueryContext built over the request
 * context, and reports the resulting UxReply on the request reply together with this task.
 */
package rallemex.iccube.ux.processor.tasks;

import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import rallemex.iccube.server.request.task.IcCubeServerTask;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxServerRequest;
import rallemex.iccube.ux.processor.UxServerRequestContext;
import rallemex.iccube.ux.processor.UxServerRequestReply;

import org.jetbrains.annotations.Nullable;

public abstract class UxServerTask extends IcCubeServerTask<UxServerRequest, UxServerRequestContext> {
    protected UxServerTask(UxServerRequestContext requestContext,
                           UxServerRequest request,
                           String uid,
                           @Nullable IcCubeSchemaAccessLock lock) {
        super(requestContext, request, uid, lock);
    }

    @Override
    protected void unsafeExecute() throws Exception {
        // Check UX application.
        this.requestContext.assertUxApplicationAuthorized();

        // Prepare loading.
        final UxServerRequest serverRequest = this.requestContext.getRequest();
        // The query comes from the request context's request, not from the request passed to the
        // constructor.
        final UxQuery query = serverRequest.getQuery();
        final UxQueryContext queryContext = new UxQueryContext(this.requestContext);
        final UxReply response = query.execute(queryContext);

        // Transfer reply to server reply.
        final UxServerRequestReply serverRequestReply = this.requestContext.getRequestReply();
        // This task is passed with the reply, so the reply is reported against the task that
        // produced it.
        serverRequestReply.reportResponse(this, response);
    }
}
