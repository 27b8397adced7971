/*
 * Base for counters in the "Memory" group, giving summed values and whole-megabyte display;
 * subclasses still supply name, description, collect() and MDX format.
 */
package rallemex.iccube.server.bigbrother.counters.memory;

import rallemex.iccube.server.bigbrother.counters.IcBigBrotherCounter;

public abstract class IcBigBrotherBaseMemoryCounter implements IcBigBrotherCounter {
    @Override
    public String getGroupName() {
        return "Memory";
    }

    @Override
    public String prettyFormat(double value) {
        // Expects a value already in megabytes: 512.4 prints as "512 Mb".
        return String.format("%d Mb", Math.round(value));
    }

    @Override
    public Type getValueType() {
        return Type.SUM;
    }
}
