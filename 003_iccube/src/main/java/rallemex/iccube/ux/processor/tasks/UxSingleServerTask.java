/*
 * Plain UX task with uid "UX" that adds no context marker; the caller chooses the lock's scope
 * through isForAllSchema and schema, and its mode through lockMode.
 */
package rallemex.iccube.ux.processor.tasks;

import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.processor.UxServerRequest;
import rallemex.iccube.ux.processor.UxServerRequestContext;

public class UxSingleServerTask extends UxServerTask {
    public UxSingleServerTask(final UxServerRequestContext requestContext,
                              final UxServerRequest request,
                              final boolean isForAllSchema,
                              final String schema,
                              final IcCubeSchemaAccessLockMode lockMode) {
        super(requestContext, request, "UX", IcCubeSchemaAccessLock.create(isForAllSchema, schema, lockMode));
    }
}
