package rallemex.iccube.ux.processor.tasks;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.processor.UxServerRequest;
import rallemex.iccube.ux.processor.UxServerRequestContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxUnloadSchemaReadServerTask extends UxServerTask {
    public UxUnloadSchemaReadServerTask(final @NotNull UxServerRequestContext requestContext, final @NotNull UxServerRequest request,
                                        final @Nullable String schema) {
        // The schema may be null here and is passed unchanged to the lock factory.
        super(requestContext, request, "UX-UNLOAD-SCHEMA-PHASE-I", IcCubeSchemaAccessLock.create(schema, IcCubeSchemaAccessLockMode.NONE));
    }

    @Override
    public @Nullable OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
        return OlapSchemaLifeCycleStatusPhase.I;
    }

    @Override
    public void unsafeExecute() throws Exception {
        final OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
        olapEngineRequestContext.setLoadSchemaTask(0);

        super.unsafeExecute();
    }
}
