/*
 * Base for counters in the "Executor" group: subclasses supply name, description and collect(),
 * while this class fixes summed values, an MDX thousands-separator format and whole-number
 * display.
 */
package rallemex.iccube.server.bigbrother.counters.executor;

import rallemex.iccube.server.bigbrother.counters.IcBigBrotherCounter;

public abstract class IcBigBrotherBaseExecutorCounter implements IcBigBrotherCounter {
    protected IcBigBrotherBaseExecutorCounter() {
    }

    @Override
    public String getGroupName() {
        return "Executor";
    }

    @Override
    public Type getValueType() {
        return Type.SUM;
    }

    @Override
    public String getMDXFormat() {
        return "FORMAT_STRING='#,###'";
    }

    @Override
    public String prettyFormat(double value) {
        // Rounds to the nearest whole number first, so 12.6 prints as "13".
        return String.format("%d", Math.round(value));
    }
}
