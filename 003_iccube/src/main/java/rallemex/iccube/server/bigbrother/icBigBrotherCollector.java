package rallemex.iccube.server.bigbrother;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.bigbrother.counters.IcBigBrotherCounter;

import java.util.List;

import org.joda.time.LocalDateTime;

/**
 * iccube monitoring counter collector.
 */
class icBigBrotherCollector {

   private final IcBigBrotherReporter[] reporters;

   /** List of available beans. */
   private final List<IcBigBrotherCounter> beans;

   /** Array of collected beans. */
   private final double[] measureWindow;

   /** Reporting window length in ms. */
   private final long reportingMs;

   /** Flush after max beans were collected, or the reporting window changed. */
   private final int maxBeansPerReporting;

   /** Current monitoring period index. */
   private int currentWindowIndex;

   /** Current reporting window index. */
   private int reportWindowsIdx = -1;

   /** Constructor. */
   public icBigBrotherCollector(IcBigBrotherMgrConfiguration settings, IcBigBrotherReporter[] reporters) {
      // The same array as the timer holds, so reporters see addCounter calls with bean indices
      // from this collector's list.
      this.reporters = reporters;
      this.beans = IcBigBrotherCounterFactory.getFiltered(settings.counterFilter);
      this.reportingMs = settings.reportingWindowSec * 1000L;
      this.maxBeansPerReporting = settings.getMaxBeansPerReporting();
      // One slot per bean for each tick in a window; for example 3 beans and 60 ticks give 180
      // doubles.
      this.measureWindow = new double[maxBeansPerReporting * beans.size()];
   }

   /** Mark timer event. */
   public void onTimerTick() {
      // Collect monitoring measure.
      long currentMillis = System.currentTimeMillis();
      // Window number since the epoch; for example 125000 ms with a 60 s window gives window 2.
      int currentReportingWindow = (int)(currentMillis / reportingMs);
      // Flush when the clock enters a new window or the buffer is full; the first tick only
      // records its window.
      if (reportWindowsIdx != -1 && reportWindowsIdx != currentReportingWindow || currentWindowIndex >= maxBeansPerReporting) {
         // The window index times its length gives the window's start time in ms; 2 * 60000 is
         // 120000.
         flushToCube(reportWindowsIdx * reportingMs);
         currentWindowIndex = 0;
      }
      reportWindowsIdx = currentReportingWindow;

      // Collect measures.
      int initPos = currentWindowIndex * beans.size();
      for (int i = 0; i < beans.size(); i++) {
         IcBigBrotherCounter bean = beans.get(i);
         double measure = bean.collect();
         measureWindow[initPos + i] = measure;

         // Trace on event.
         if (OlapLoggers.BIG_BROTHER.isTraceEnabled())
            OlapLoggers.BIG_BROTHER.trace("[monitoring] " + bean.getBeanName() + " bean  value : [" + measure + "]");
      }
      currentWindowIndex++;
   }

   /** Flush collected data to the reporters. */
   private void flushToCube(long reportingMs) {
      LocalDateTime reportStart = new LocalDateTime(reportingMs);
      for (IcBigBrotherReporter reporter : reporters)
         reporter.onCounterAddStarted();

      // Collect all measures ...
      int beanSize = beans.size();
      for (int beanIdx = 0; beanIdx < beanSize; ++beanIdx) {
         // Starts at the extremes so the first real value replaces both; -MAX_VALUE is the lowest
         // double, not MIN_VALUE.
         double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0;
         long count = 0;

         // Compute.
         for (int i = 0; i < currentWindowIndex; ++i) {
            double meas = measureWindow[i * beanSize + beanIdx];
            // Double.MAX_VALUE marks a missing reading and is left out of min, max and average.
            if (meas != Double.MAX_VALUE) {
               count++;
               min = Math.min(min, meas);
               max = Math.max(max, meas);
               sum += meas;
            }
         }

         // Fire event to reporters.
         if (count > 0) {
            // A bean with no valid reading in the window sends no counter at all.
            for (IcBigBrotherReporter transit : reporters)
               transit.addCounter(beanIdx, reportStart, min, max, sum / count, count);
         }
      }

      // Notify reporters. Ok to commit measures (flush to transit).
      for (IcBigBrotherReporter reporter : reporters)
         reporter.onCounterAddCompleted();
   }

   /** Returns whether beans are available. */
   public boolean hasBeans() { return !beans.isEmpty(); }

   /** Returns list of beans registered by this collector. */
   public List<IcBigBrotherCounter> getBeans() { return beans; }

}
