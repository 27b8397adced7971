package rallemex.common.utils;

import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class CdSystemUtils {

    /**
     * Whether memory-mapped buffers can be unmapped explicitly (sun.misc.Unsafe.invokeCleaner).
     */
    public static final boolean UNMAP_SUPPORTED = isUnmapSupported();

    /**
     * Whether memory-mapped buffers are unmapped explicitly; can be switched off by the
     * configuration.
     */
    public static volatile boolean UNMAP_ACTIVATED = UNMAP_SUPPORTED;

    private CdSystemUtils() {
    }

    public static int availableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String availableProcessorsForLogs() {
        return Integer.toString(availableProcessors());
    }

    /**
     * The system load averages over 1, 5 and 15 minutes (as many as asked for, at most 3); -1 for
     * those not available. Read from /proc/loadavg where it exists, else only the 1 minute one from
     * the operating system bean.
     */
    public static double[] getSystemLoadAverage(int count) {
        final double[] loads = new double[count];
        java.util.Arrays.fill(loads, -1);
        final Path procLoadAvg = Path.of("/proc/loadavg");
        if (Files.isReadable(procLoadAvg)) {
            try {
                final String[] parts = Files.readString(procLoadAvg, StandardCharsets.US_ASCII).trim().split("\\s+");
                for (int ii = 0; ii < count && ii < 3 && ii < parts.length; ii++) {
                    loads[ii] = Double.parseDouble(parts[ii]);
                }
                return loads;
            }
            catch (Exception ignored) {
                // fall back on the operating system bean
            }
        }
        if (count > 0) {
            loads[0] = ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage();
        }
        return loads;
    }

    private static boolean isUnmapSupported() {
        try {
            Class.forName("sun.misc.Unsafe").getMethod("invokeCleaner", ByteBuffer.class);
            return true;
        }
        catch (ClassNotFoundException | NoSuchMethodException | RuntimeException ex) {
            return false;
        }
    }
}
