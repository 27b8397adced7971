/*
 * Reports how many collections one JVM garbage collector has run, with one counter per
 * GarbageCollectorMXBean passed in. The value only accumulates, so the type is INCREMENTAL rather
 * than the memory base's SUM, and display is overridden with a plain count instead of megabytes.
 */
package rallemex.iccube.server.bigbrother.counters.memory;

import rallemex.iccube.server.bigbrother.counters.IcBigBrotherCounter;

import java.lang.management.GarbageCollectorMXBean;

public class IcBigBrotherGarbageCollectorCountMxCounter extends IcBigBrotherBaseMemoryCounter {
    private final GarbageCollectorMXBean gcBean;
    private final String name;

    public IcBigBrotherGarbageCollectorCountMxCounter(GarbageCollectorMXBean garbageCollectorMXBean) {
        this.gcBean = garbageCollectorMXBean;
        // Putting the collector's name in the bean name keeps counters for several collectors
        // apart.
        this.name = "GC Count - " + garbageCollectorMXBean.getName();
    }

    @Override
    public String getBeanName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return "Returns the total number of collections that have occurred for this memory manager";
    }

    @Override
    public Type getValueType() {
        // Overrides the memory base's SUM because the collection count grows over the JVM's
        // lifetime.
        return Type.INCREMENTAL;
    }

    @Override
    public double collect() {
        // GarbageCollectorMXBean.getCollectionCount returns -1 when the count is undefined for
        // this collector, and that passes through as -1.0.
        return gcBean.getCollectionCount();
    }

    @Override
    public String getMDXFormat() {
        return "FORMAT_STRING='#,###'";
    }

    @Override
    public String prettyFormat(double value) {
        // Replaces the base's "Mb" suffix, since this value is a count: 42.0 prints as "42".
        return String.format("%d", Math.round(value));
    }
}
