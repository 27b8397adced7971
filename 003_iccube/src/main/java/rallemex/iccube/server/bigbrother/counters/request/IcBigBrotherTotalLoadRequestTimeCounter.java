/*
 * Reports the accumulated elapsed time of load (schema) requests from the shared request status
 * manager. It keeps the request base's INCREMENTAL type and MDX format, but overrides display to
 * add a millisecond unit.
 */
package rallemex.iccube.server.bigbrother.counters.request;

import rallemex.iccube.request.status.IcCubeRequestStatusManager;

public class IcBigBrotherTotalLoadRequestTimeCounter extends IcBigBrotherBaseRequestCounter {
    private final String name;

    public IcBigBrotherTotalLoadRequestTimeCounter(IcCubeRequestStatusManager serverRequestStatusManager) {
        super(serverRequestStatusManager);
        this.name = "Total Load Request Time";
    }

    @Override
    public String getBeanName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return "Returns the approximate accumulated load (schema) request elapsed time in milliseconds since the last startup of the server.";
    }

    @Override
    public double collect() {
        // The value is in milliseconds and accumulates from server start.
        return serverRequestStatusManager.getTotalLoadRequestTime();
    }

    @Override
    public String prettyFormat(double value) {
        // Adds the unit that the base's plain count lacks: 2500.6 prints as "2501 ms".
        return String.format("%d ms", Math.round(value));
    }
}
