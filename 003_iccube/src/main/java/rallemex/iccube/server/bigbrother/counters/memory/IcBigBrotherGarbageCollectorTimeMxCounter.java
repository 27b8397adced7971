/*
 * Reports the accumulated elapsed collection time of one JVM garbage collector, with one counter
 * per GarbageCollectorMXBean passed in. The value only grows, so the type is INCREMENTAL, and
 * display is overridden to milliseconds instead of the memory base's megabytes.
 */
package rallemex.iccube.server.bigbrother.counters.memory;

import rallemex.iccube.server.bigbrother.counters.IcBigBrotherCounter;

import java.lang.management.GarbageCollectorMXBean;

public class IcBigBrotherGarbageCollectorTimeMxCounter extends IcBigBrotherBaseMemoryCounter {
    private final GarbageCollectorMXBean gcBean;
    private final String name;

    public IcBigBrotherGarbageCollectorTimeMxCounter(GarbageCollectorMXBean garbageCollectorMXBean) {
        this.gcBean = garbageCollectorMXBean;
        // Putting the collector's name in the bean name keeps counters for several collectors
        // apart.
        this.name = "GC Time - " + garbageCollectorMXBean.getName();
    }

    @Override
    public String getBeanName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return "Returns the approximate accumulated collection elapsed time in milliseconds for this memory manager";
    }

    @Override
    public Type getValueType() {
        // Overrides the memory base's SUM because collection time accumulates over the JVM's
        // lifetime.
        return Type.INCREMENTAL;
    }

    @Override
    public double collect() {
        // GarbageCollectorMXBean.getCollectionTime returns -1 when the time is undefined for this
        // collector, and that passes through as -1.0.
        return gcBean.getCollectionTime();
    }

    @Override
    public String getMDXFormat() {
        return "FORMAT_STRING='#,###'";
    }

    @Override
    public String prettyFormat(double value) {
        // Replaces the base's "Mb" suffix, since the value is in milliseconds: 1530.4 prints as
        // "1530 ms".
        return String.format("%d ms", Math.round(value));
    }
}
