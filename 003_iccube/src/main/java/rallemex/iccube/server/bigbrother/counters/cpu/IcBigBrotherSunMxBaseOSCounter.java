/*
 * Samples a Double-returning getter of the com.sun.management OS bean through reflection.
 * instance() looks the getter up by name and checks it with one trial call. Subclasses pass the
 * returned Method to the constructor, and collect() calls it again on each sample.
 */
package rallemex.iccube.server.bigbrother.counters.cpu;

import rallemex.common.utils.CdClassUtils;

import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

public abstract class IcBigBrotherSunMxBaseOSCounter extends IcBigBrotherBaseProcessCounter {

    private final OperatingSystemMXBean bean;

    private final Method method;

    @Nullable
    protected static Method instance(OperatingSystemMXBean bean, String methodName) {
        try {
            Method method = CdClassUtils.getMethod("com.sun.management.OperatingSystemMXBean", methodName);
            // A getter not declared on a type assignable to the standard OperatingSystemMXBean is
            // rejected, so it is never invoked on the bean.
            if (method == null || !OperatingSystemMXBean.class.isAssignableFrom(method.getDeclaringClass())) {
                return null;
            }

            // A trial call on the given bean; a non-Double result, null included, rejects the
            // getter so no counter is built around a value it cannot read.
            Object retValue = method.invoke(bean);
            if (!(retValue instanceof Double)) {
                return null;
            }

            return method;
        } catch (IllegalAccessException | InvocationTargetException ignore) {
            return null;
        }
    }

    public IcBigBrotherSunMxBaseOSCounter(OperatingSystemMXBean bean,
                                          Method method) {
        this.bean = bean;
        this.method = method;
    }

    @Override
    public double collect() {
        try {
            Object retValue = method.invoke(bean);
            if (!(retValue instanceof Double)) {
                return NULL_VALUE;
            }

            return (double) retValue;
        } catch (IllegalAccessException | InvocationTargetException e) {
            return NULL_VALUE;
        }
    }

}
