/*
 * Reports the used memory of one JVM memory pool in megabytes, with one counter per
 * MemoryPoolMXBean passed in. Summing and "Mb" display come from the memory base class.
 */
package rallemex.iccube.server.bigbrother.counters.memory;

import java.lang.management.MemoryPoolMXBean;

public class IcBigBrotherMemoryPoolMxCounter extends IcBigBrotherBaseMemoryCounter {
    private final MemoryPoolMXBean poolMXBean;
    private final String name;

    public IcBigBrotherMemoryPoolMxCounter(MemoryPoolMXBean poolMXBean) {
        this.poolMXBean = poolMXBean;
        // Putting the pool's name in the bean name keeps counters for several pools apart.
        this.name = "Memory Pool - " + poolMXBean.getName() + " (Mb)";
    }

    @Override
    public String getBeanName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return "Returns the amount of used memory in megabytes for the memory pool";
    }

    @Override
    public double collect() {
        // Byte-to-megabyte multiplier; the 1d avoids integer division, so 52428800 used bytes
        // gives 50.0.
        double total = 1d / (1024 * 1024);
        return poolMXBean.getUsage().getUsed() * total;
    }

    @Override
    public String getMDXFormat() {
        return "FORMAT_STRING='fixed'";
    }
}
