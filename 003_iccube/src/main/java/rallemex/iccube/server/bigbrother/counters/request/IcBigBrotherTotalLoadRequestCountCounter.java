/*
 * Reports the running total of load (schema) requests from the shared request status manager, as
 * an INCREMENTAL whole-number value from the request base class.
 */
package rallemex.iccube.server.bigbrother.counters.request;

import rallemex.iccube.request.status.IcCubeRequestStatusManager;

public class IcBigBrotherTotalLoadRequestCountCounter extends IcBigBrotherBaseRequestCounter {
    private final String name;

    public IcBigBrotherTotalLoadRequestCountCounter(IcCubeRequestStatusManager serverRequestStatusManager) {
        super(serverRequestStatusManager);
        this.name = "Total Load Request Count";
    }

    @Override
    public String getBeanName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return "Returns the total number of load (schema) requests since the last startup of the server.";
    }

    @Override
    public double collect() {
        // Read on every sample; the total only grows for as long as the server runs.
        return serverRequestStatusManager.getTotalLoadRequestCount();
    }
}
