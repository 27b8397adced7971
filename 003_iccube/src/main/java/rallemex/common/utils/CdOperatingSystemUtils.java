package rallemex.common.utils;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

/**
 * Memory of the machine (from com.sun.management.OperatingSystemMXBean); -1 when not available.
 */
public class CdOperatingSystemUtils {

    private CdOperatingSystemUtils() {
    }

    public static String getName() {
        return ManagementFactory.getOperatingSystemMXBean().getName();
    }

    public static String getArch() {
        return ManagementFactory.getOperatingSystemMXBean().getArch();
    }

    public static long getTotalPhysicalMemorySize() {
        final OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
        return bean instanceof com.sun.management.OperatingSystemMXBean sun ? sun.getTotalMemorySize() : -1;
    }

    public static long getFreePhysicalMemorySize() {
        final OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
        return bean instanceof com.sun.management.OperatingSystemMXBean sun ? sun.getFreeMemorySize() : -1;
    }

    public static long getTotalSwapSpaceSize() {
        final OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
        return bean instanceof com.sun.management.OperatingSystemMXBean sun ? sun.getTotalSwapSpaceSize() : -1;
    }

    public static long getFreeSwapSpaceSize() {
        final OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
        return bean instanceof com.sun.management.OperatingSystemMXBean sun ? sun.getFreeSwapSpaceSize() : -1;
    }
}
