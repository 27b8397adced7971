/*
 * Holds the outcome of one XMLA request: the XmlaResponse and, optionally, the task that produced
 * it. hasResponse depends only on whether a response was reported, and each schema life-cycle
 * getter returns null until its source (response or task) is set.
 */
package rallemex.iccube.server.request.request.xmla;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.request.request.IcCubeRequestReply;
import rallemex.iccube.request.task.IcCubeTask;
import rallemex.xmla.server.iccube.server.message.XmlaResponse;

import org.jetbrains.annotations.Nullable;

public class IcCubeXmlaServerRequestReply extends IcCubeRequestReply {

    @Nullable
    private IcCubeTask<?> task;
    @Nullable
    private XmlaResponse response;

    public IcCubeXmlaServerRequestReply(IcCubeXmlaServerRequest request) {
        super(request);
    }

    /**
     * Always false for this reply type.
     */
    public boolean isMdxOnError() {
        return false;
    }

    @Override
    public boolean hasResponse() {
        return response != null;
    }

    @Nullable
    public XmlaResponse getResponse() {
        return this.response;
    }

    /**
     * Sets only the response and keeps any previously reported task.
     */
    public void reportResponse(XmlaResponse response) {
        this.response = response;
    }

    public void reportResponse(@Nullable IcCubeTask<?> task, XmlaResponse response) {
        this.task = task;
        this.response = response;
    }

    @Nullable
    public OlapSchemaLifeCycleStatus getSchemaLifeCycleStatus() {
        return response != null ? response.getSchemaLifeCycleStatus() : null;
    }

    @Nullable
    public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
        // The phase comes from the task, so it stays null when only the one-argument
        // reportResponse was used.
        return task != null ? task.getSchemaLifeCycleStatusPhase() : null;
    }

}
