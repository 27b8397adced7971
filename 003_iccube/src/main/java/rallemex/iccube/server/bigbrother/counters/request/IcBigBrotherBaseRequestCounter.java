/*
 * Base for counters in the "Request" group that read running totals from a shared request status
 * manager. Subclasses pick which total collect() returns; values are INCREMENTAL and shown as
 * whole numbers unless a subclass overrides prettyFormat.
 */
package rallemex.iccube.server.bigbrother.counters.request;

import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.bigbrother.counters.IcBigBrotherCounter;

public abstract class IcBigBrotherBaseRequestCounter implements IcBigBrotherCounter {
    /**
     * Shared with subclasses, each of which reads one total from it in collect().
     */
    protected final IcCubeRequestStatusManager serverRequestStatusManager;

    protected IcBigBrotherBaseRequestCounter(IcCubeRequestStatusManager serverRequestStatusManager) {
        this.serverRequestStatusManager = serverRequestStatusManager;
    }

    @Override
    public String getGroupName() {
        return "Request";
    }

    @Override
    public String prettyFormat(double value) {
        return String.format("%d", Math.round(value));
    }

    @Override
    public String getMDXFormat() {
        return "FORMAT_STRING='#,###'";
    }

    @Override
    public Type getValueType() {
        // Request totals accumulate from server start, hence INCREMENTAL rather than SUM.
        return Type.INCREMENTAL;
    }
}
