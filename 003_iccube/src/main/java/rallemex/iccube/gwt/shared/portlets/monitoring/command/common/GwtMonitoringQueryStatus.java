/*
 * A GwtInfo reply that carries a single boolean status, fixed at construction; the protected
 * no-argument constructor leaves it false.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.common;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;

public class GwtMonitoringQueryStatus implements GwtInfo {
    private static final long serialVersionUID = 2013138104305260654L;

    private boolean status;

    protected GwtMonitoringQueryStatus() {
    }

    public GwtMonitoringQueryStatus(boolean status) {
        this.status = status;
    }

    public boolean status() {
        return status;
    }
}
