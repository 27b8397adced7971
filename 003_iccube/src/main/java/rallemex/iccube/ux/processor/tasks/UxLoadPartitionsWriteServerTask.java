/*
 * Runs the UX query as phase II of a partition load, under a WRITE lock on the schema.
 * unsafeExecute reuses or creates the LOAD_PARTITIONS load-entity context, sets its current task
 * to 2 and defers to UxServerTask.unsafeExecute. Its read counterpart sets 1 on that context under
 * a READ lock.
 */
package rallemex.iccube.ux.processor.tasks;

import rallemex.iccube.builder.OlapBuilderContextMode;
import rallemex.iccube.builder.OlapBuilderLoadEntityContext;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.processor.UxServerRequest;
import rallemex.iccube.ux.processor.UxServerRequestContext;

public class UxLoadPartitionsWriteServerTask extends UxServerTask {
    public UxLoadPartitionsWriteServerTask(UxServerRequestContext requestContext, UxServerRequest request, String schema) {
        super(requestContext, request, "UX-LOAD-PARTITIONS-PHASE-II", IcCubeSchemaAccessLock.create(schema, IcCubeSchemaAccessLockMode.WRITE));
    }

    @Override
    public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
        return OlapSchemaLifeCycleStatusPhase.II;
    }

    @Override
    public void unsafeExecute() throws Exception {
        final OlapEngineRequestContext olapEngineRequestContext = this.requestContext.getOlapEngineRequestContext();
        final OlapBuilderLoadEntityContext eContext = olapEngineRequestContext.getOrCreateLoadEntityContext(OlapBuilderContextMode.LOAD_PARTITIONS);

        // Set before the super call so the query runs with this context marked as task 2.
        eContext.setCurrentTask(2);

        super.unsafeExecute();
    }
}
