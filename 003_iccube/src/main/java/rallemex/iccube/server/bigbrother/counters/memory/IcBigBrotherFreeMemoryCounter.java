/*
 * Reports the JVM's current free heap, converted from bytes to megabytes on each collect(), with a
 * fixed-point MDX format.
 */
package rallemex.iccube.server.bigbrother.counters.memory;

public class IcBigBrotherFreeMemoryCounter extends IcBigBrotherBaseMemoryCounter {
    public static final String NAME = "Free Memory (Mb)";

    public IcBigBrotherFreeMemoryCounter() {
    }

    @Override
    public String getBeanName() {
        return NAME;
    }

    @Override
    public String getDescription() {
        return "Returns the amount of free memory in the Java Virtual Machine in megabytes";
    }

    @Override
    public double collect() {
        // The 1d makes this floating-point: an int 1 / 1048576 would be 0. So 104857600 free bytes
        // gives 100.0.
        double total = 1d / (1024 * 1024);
        return Runtime.getRuntime().freeMemory() * total;
    }

    @Override
    public String getMDXFormat() {
        return "FORMAT_STRING='fixed'";
    }
}
