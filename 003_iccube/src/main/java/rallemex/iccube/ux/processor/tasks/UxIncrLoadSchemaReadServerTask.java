package rallemex.iccube.ux.processor.tasks;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.processor.UxServerRequest;
import rallemex.iccube.ux.processor.UxServerRequestContext;

public class UxIncrLoadSchemaReadServerTask extends UxServerTask {
    public UxIncrLoadSchemaReadServerTask(UxServerRequestContext requestContext, UxServerRequest request, String schema) {
        super(requestContext, request, "UX-LOAD-SCHEMA-PHASE-I (incr.)", IcCubeSchemaAccessLock.create(schema, IcCubeSchemaAccessLockMode.READ));
    }

    @Override
    public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
        return OlapSchemaLifeCycleStatusPhase.I;
    }

    @Override
    public void unsafeExecute() throws Exception {
        final OlapEngineRequestContext olapEngineRequestContext = this.requestContext.getOlapEngineRequestContext();

        // Must precede the super call, which is where the query runs.
        olapEngineRequestContext.setLoadSchemaTask(0);

        super.unsafeExecute();
    }
}
