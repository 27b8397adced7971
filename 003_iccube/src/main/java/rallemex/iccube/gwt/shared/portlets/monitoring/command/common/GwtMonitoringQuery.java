/*
 * Base for monitoring queries that return a GwtInfo result through the OLAP engine query
 * machinery. It carries the identifier of the lazy-tree node that issued the request, and each
 * subclass must supply a button style string.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.common;

import rallemex.iccube.gwt.base.shared.comm.request.GwtAbstractOlapEngineQuery;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.base.shared.widget.lazytree.model.GwtLazyTreeNodeIdentifier;

public abstract class GwtMonitoringQuery<T extends GwtInfo> extends GwtAbstractOlapEngineQuery<T> {
    private static final long serialVersionUID = 6575800497989443072L;

    /**
     * Stays null after the protected no-argument constructor until setCallerNodeId is called.
     */
    private GwtLazyTreeNodeIdentifier callerNodeId;

    protected GwtMonitoringQuery() {
    }

    public GwtMonitoringQuery(GwtLazyTreeNodeIdentifier callerNodeId) {
        this.callerNodeId = callerNodeId;
    }

    public void setCallerNodeId(GwtLazyTreeNodeIdentifier callerNodeId) {
        this.callerNodeId = callerNodeId;
    }

    public GwtLazyTreeNodeIdentifier getCallerNodeId() {
        return callerNodeId;
    }

    /**
     * Concrete subclasses return fixed style names, except GwtLoadWithParametersSchemaQuery, which
     * returns whatever its caller passed in.
     */
    public abstract String getButtonStyle();
}
