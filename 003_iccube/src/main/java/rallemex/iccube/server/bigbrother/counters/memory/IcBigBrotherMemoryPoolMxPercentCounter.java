/*
 * Reports how full one JVM memory pool is, as used memory divided by the pool's maximum, with one
 * counter per MemoryPoolMXBean. It overrides display to a percentage and uses the MDX percent
 * format.
 */
package rallemex.iccube.server.bigbrother.counters.memory;

import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;

public class IcBigBrotherMemoryPoolMxPercentCounter extends IcBigBrotherBaseMemoryCounter {
    private final MemoryPoolMXBean poolMXBean;
    private final String name;

    public IcBigBrotherMemoryPoolMxPercentCounter(MemoryPoolMXBean poolMXBean) {
        this.poolMXBean = poolMXBean;
        // Putting the pool's name in the bean name keeps counters for several pools apart.
        this.name = "Memory Pool - " + poolMXBean.getName() + " %";
    }

    @Override
    public String getBeanName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return "Returns the percent of used memory for the memory pool (max. memory as 100%)";
    }

    @Override
    public double collect() {
        // Used and max are taken from one MemoryUsage snapshot, so both describe the same moment.
        MemoryUsage usage = poolMXBean.getUsage();
        long used = usage.getUsed();
        long max = usage.getMax();
        // MemoryUsage.getMax returns -1 when the pool has no defined maximum; 0 is reported then
        // instead of a negative ratio.
        if (max == -1) {
            return 0;
        }
        // Returns a fraction, not a percentage: 268435456 used of 1073741824 max gives 0.25.
        return ((double) used) / max;
    }

    @Override
    public String prettyFormat(double value) {
        // Scales the fraction for display, and %% emits a literal percent sign: 0.25 prints as
        // "25.00%".
        return String.format("%.2f%%", 100 * value);
    }

    @Override
    public String getMDXFormat() {
        return "FORMAT_STRING='percent'";
    }
}
