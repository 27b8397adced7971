/*
 * Counter for the whole machine's CPU load, read through the bean's getSystemCpuLoad getter.
 * instance() returns null when that getter is not found or its trial call gives no Double, so
 * callers must check the result. Values are fractions that the base class displays as percents.
 */
package rallemex.iccube.server.bigbrother.counters.cpu;

import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

public class IcBigBrotherSunMxSystemCputimeCounter extends IcBigBrotherSunMxBaseOSCounter {

    public static final String NAME = "System CPU Time";

    @Nullable
    public static IcBigBrotherSunMxSystemCputimeCounter instance(OperatingSystemMXBean osBean) {
        Method method = IcBigBrotherSunMxBaseOSCounter.instance(osBean, "getSystemCpuLoad");
        if (method != null) {
            return new IcBigBrotherSunMxSystemCputimeCounter(osBean, method);
        }

        return null;
    }

    /**
     * Private, so every instance goes through the getter check in instance().
     */
    private IcBigBrotherSunMxSystemCputimeCounter(OperatingSystemMXBean bean,
                                                  Method method) {
        super(bean, method);
    }

    @Override
    public String getBeanName() {
        return NAME;
    }

    @Override
    public String getDescription() {
        return "Returns the 'recent cpu usage' for the whole system";
    }

}
