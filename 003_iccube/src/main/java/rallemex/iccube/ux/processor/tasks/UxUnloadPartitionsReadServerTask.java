/*
 * Defines the read-locked first phase of unloading a schema's partitions. The task takes a
 * READ-mode lock on the named schema and reports lifecycle phase I. Before the base task runs, it
 * marks the request's unload-partitions context as task 2's predecessor, task 1; the write-phase
 * counterpart sets the same kind of context to 2.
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

public class UxUnloadPartitionsReadServerTask extends UxServerTask {
    public UxUnloadPartitionsReadServerTask(final @NotNull UxServerRequestContext requestContext, final @NotNull UxServerRequest request,
                                            final @NotNull String schema) {
        // The task name and the READ lock mode are fixed here; the schema argument only selects
        // which schema the lock covers.
        super(requestContext, request, "UX-UNLOAD-PARTITIONS-PHASE-I", IcCubeSchemaAccessLock.create(schema, IcCubeSchemaAccessLockMode.READ));
    }

    @Override
    public @NotNull OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
        return OlapSchemaLifeCycleStatusPhase.I;
    }

    @Override
    public void unsafeExecute() throws Exception {
        final OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
        final OlapBuilderUnloadEntityContext eContext = olapEngineRequestContext.getOrCreateUnloadEntityContext(OlapBuilderContextMode.UNLOAD_PARTITIONS);
        // Recorded before super.unsafeExecute() so the base execution already sees task 1 as the
        // current one.
        eContext.setCurrentTask(1);

        super.unsafeExecute();
    }
}
