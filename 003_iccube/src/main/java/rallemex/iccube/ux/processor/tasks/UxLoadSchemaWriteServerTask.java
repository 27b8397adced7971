package rallemex.iccube.ux.processor.tasks;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.processor.UxServerRequest;
import rallemex.iccube.ux.processor.UxServerRequestContext;

public class UxLoadSchemaWriteServerTask extends UxServerTask {
    public UxLoadSchemaWriteServerTask(UxServerRequestContext requestContext, UxServerRequest request, String schema) {
        super(requestContext, request, "UX-LOAD-SCHEMA-PHASE-II", IcCubeSchemaAccessLock.create(schema, IcCubeSchemaAccessLockMode.WRITE));
    }

    @Override
    public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
        return OlapSchemaLifeCycleStatusPhase.II;
    }

    @Override
    public void unsafeExecute() throws Exception {
        final OlapEngineRequestContext olapEngineRequestContext = this.requestContext.getOlapEngineRequestContext();

        // Must precede the super call, which is where the query runs.
        olapEngineRequestContext.setLoadSchemaTask(1);

        super.unsafeExecute();
    }
}
