/*
 * Reports the accumulated elapsed time of requests that are neither MDX nor load, from the shared
 * request status manager. It keeps the request base's INCREMENTAL type and MDX format, but
 * overrides display to add a millisecond unit.
 */
package rallemex.iccube.server.bigbrother.counters.request;

import rallemex.iccube.request.status.IcCubeRequestStatusManager;

public class IcBigBrotherTotalOtherRequestTimeCounter extends IcBigBrotherBaseRequestCounter {
    private final String name;

    public IcBigBrotherTotalOtherRequestTimeCounter(IcCubeRequestStatusManager serverRequestStatusManager) {
        super(serverRequestStatusManager);
        this.name = "Total Other Request Time";
    }

    @Override
    public String getBeanName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return "Returns the approximate accumulated other (as opposed to MDX and load) request elapsed time in milliseconds since the last startup of the server.";
    }

    @Override
    public double collect() {
        // The value is in milliseconds and accumulates from server start.
        return serverRequestStatusManager.getTotalOtherRequestTime();
    }

    @Override
    public String prettyFormat(double value) {
        // Adds the unit that the base's plain count lacks: 99.5 prints as "100 ms".
        return String.format("%d ms", Math.round(value));
    }
}
