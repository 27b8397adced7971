/*
 * Defines the second phase of unloading a schema. It takes a WRITE-mode lock on the possibly null
 * schema and reports lifecycle phase II. It sets the request's load-schema task index to 1 before
 * the base task runs; this follows the first phase's NONE-mode lock and index 0.
 */
package rallemex.iccube.ux.processor.tasks;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.processor.UxServerRequest;
import rallemex.iccube.ux.processor.UxServerRequestContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxUnloadSchemaWriteServerTask extends UxServerTask {
    public UxUnloadSchemaWriteServerTask(final @NotNull UxServerRequestContext requestContext, final @NotNull UxServerRequest request,
                                         final @Nullable String schema) {
        super(requestContext, request, "UX-UNLOAD-SCHEMA-PHASE-II", IcCubeSchemaAccessLock.create(schema, IcCubeSchemaAccessLockMode.WRITE));
    }

    @Override
    public @Nullable OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
        return OlapSchemaLifeCycleStatusPhase.II;
    }

    @Override
    public void unsafeExecute() throws Exception {
        final OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
        olapEngineRequestContext.setLoadSchemaTask(1);

        super.unsafeExecute();
    }
}
