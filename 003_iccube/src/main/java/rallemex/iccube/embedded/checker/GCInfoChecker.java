/*
 * Periodic task that logs garbage collection activity. For each collector bean it keeps a GcInfo,
 * created on first sight, that holds the collection time last seen. Each run asks it for the time
 * added since the previous run. When there is some, it logs that time with the current heap sizes
 * and reports the same values to the application context.
 */
package rallemex.iccube.embedded.checker;

import rallemex.common.utils.CdSizeUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class GCInfoChecker implements Runnable {
    private final IcCubeServerApplicationContext context;
    /**
     * Keyed by object identity, not equals, and it only grows as new bean instances are seen.
     */
    private final Map<GarbageCollectorMXBean, GcInfo> gcInfos;

    public GCInfoChecker(IcCubeServerApplicationContext context) {
        this.context = context;

        this.gcInfos = new IdentityHashMap<>();
    }

    @Override
    public void run() {
        try {
            List<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans();
            for (int i = 0, size = beans.size(); i < size; i++) {
                GarbageCollectorMXBean bean = beans.get(i);
                GcInfo gcInfo = gcInfos.get(bean);
                if (gcInfo == null) {
                    // The new GcInfo takes the current total as its baseline, so a collector's
                    // first run reports nothing.
                    gcInfos.put(bean, gcInfo = new GcInfo(bean));
                }

                long gcTime = gcInfo.update();
                // A result of -1 means no new collection time; heap figures are read only when
                // something will be logged.
                if (gcTime != -1) {
                    long maxM = Runtime.getRuntime().maxMemory();
                    long totalM = Runtime.getRuntime().totalMemory();
                    long freeM = Runtime.getRuntime().freeMemory();

                    String strMax = CdSizeUtils.format(maxM);
                    String strTotal = CdSizeUtils.format(totalM);
                    String strFree = CdSizeUtils.format(freeM);
                    String sizes = " ( free:" + strFree + " / total:" + strTotal + " / max:" + strMax + " )";
                    String item = gcInfo.bean.getName();
                    String value = gcTime + "ms";

                    OlapLoggers.GENERAL.info("[GC] (" + item + ") : " + value + sizes);

                    context.onGarbageCollectorActivity(item, gcTime, freeM, totalM, maxM);
                }
            }
        } catch (Exception e) {
            // An exception here ends the loop, so the remaining collectors are skipped until the
            // next run.
            OlapLoggers.GENERAL.fatal("[GC] error : ", e);
        }
    }

    static class GcInfo {
        private final GarbageCollectorMXBean bean;
        /**
         * Cumulative collection time in milliseconds reported by the bean at the last update that
         * saw growth.
         */
        private long latestTime;

        public GcInfo(GarbageCollectorMXBean bean) {
            this.bean = bean;
            this.latestTime = bean.getCollectionTime();
        }

        public long update() {
            long time = bean.getCollectionTime();
            // Example: latestTime 1200 and a bean total of 1450 return 250 and move latestTime to
            // 1450. A total that stays equal, drops, or is -1 (the bean's value when the time is
            // unavailable) returns -1 and keeps the baseline.
            if (time > latestTime) {
                time = time - latestTime;
                latestTime = latestTime + time;
                return time;
            }
            return -1;
        }
    }
}
