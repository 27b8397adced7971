/*
 * Defines the write-locked second phase of unloading a schema's partitions. The task takes a
 * WRITE-mode lock on the named schema and reports lifecycle phase II. Before the base task runs,
 * it marks the request's unload-partitions context as task 2, following the read-locked phase that
 * sets the same kind of context to 1.
 */
package rallemex.iccube.ux.processor.tasks;

import rallemex.iccube.builder.OlapBuilderContextMode;
import rallemex.iccube.builder.OlapBuilderUnloadEntityContext;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.processor.UxServerRequest;
import rallemex.iccube.ux.processor.UxServerRequestContext;

import org.jetbrains.annotations.NotNull;

public class UxUnloadPartitionsWriteServerTask extends UxServerTask {
    public UxUnloadPartitionsWriteServerTask(final @NotNull UxServerRequestContext requestContext, final @NotNull UxServerRequest request,
                                             final @NotNull String schema) {
        super(requestContext, request, "UX-UNLOAD-PARTITIONS-PHASE-II", IcCubeSchemaAccessLock.create(schema, IcCubeSchemaAccessLockMode.WRITE));
    }

    @Override
    public @NotNull OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
        return OlapSchemaLifeCycleStatusPhase.II;
    }

    @Override
    public void unsafeExecute() throws Exception {
        final OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
        // Looked up in the same UNLOAD_PARTITIONS mode as in phase I, so both phases address a
        // context of the same mode.
        final OlapBuilderUnloadEntityContext eContext = olapEngineRequestContext.getOrCreateUnloadEntityContext(OlapBuilderContextMode.UNLOAD_PARTITIONS);
        // Recorded before super.unsafeExecute() so the base execution already sees task 2 as the
        // current one.
        eContext.setCurrentTask(2);

        super.unsafeExecute();
    }
}
