/*
 * Reports the JVM's current total heap, converted from bytes to megabytes on each collect(), with
 * a fixed-point MDX format.
 */
package rallemex.iccube.server.bigbrother.counters.memory;

public class IcBigBrotherTotalMemoryCounter extends IcBigBrotherBaseMemoryCounter {
    public static final String NAME = "Total Memory (Mb)";

    public IcBigBrotherTotalMemoryCounter() {
    }

    @Override
    public String getBeanName() {
        return NAME;
    }

    @Override
    public String getDescription() {
        return "Returns the total amount of memory in the Java virtual machine in megabytes";
    }

    @Override
    public double collect() {
        // The 1d makes this floating-point: an int 1 / 1048576 would be 0. So 268435456 total
        // bytes gives 256.0.
        double total = 1d / (1024 * 1024);
        return Runtime.getRuntime().totalMemory() * total;
    }

    @Override
    public String getMDXFormat() {
        return "FORMAT_STRING='fixed'";
    }
}
