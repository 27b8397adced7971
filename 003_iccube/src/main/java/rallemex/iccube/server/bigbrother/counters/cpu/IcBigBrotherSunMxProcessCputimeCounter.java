/*
 * Counter for the JVM process CPU load, read through the bean's getProcessCpuLoad getter.
 * instance() returns null when that getter is not found or its trial call gives no Double, so
 * callers must check the result. Values are fractions that the base class displays as percents.
 */
package rallemex.iccube.server.bigbrother.counters.cpu;

import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

public class IcBigBrotherSunMxProcessCputimeCounter extends IcBigBrotherSunMxBaseOSCounter {

    public static final String NAME = "Process CPU Time";

    @Nullable
    public static IcBigBrotherSunMxProcessCputimeCounter instance(OperatingSystemMXBean osBean) {
        Method method = IcBigBrotherSunMxBaseOSCounter.instance(osBean, "getProcessCpuLoad");
        if (method != null) {
            return new IcBigBrotherSunMxProcessCputimeCounter(osBean, method);
        }

        return null;
    }

    /**
     * Private, so every instance goes through the getter check in instance().
     */
    private IcBigBrotherSunMxProcessCputimeCounter(OperatingSystemMXBean bean,
                                                   Method method) {
        super(bean, method);
    }

    @Override
    public String getBeanName() {
        return NAME;
    }

    @Override
    public String getDescription() {
        return "Returns the 'recent cpu usage' for the Java Virtual Machine process";
    }

}
