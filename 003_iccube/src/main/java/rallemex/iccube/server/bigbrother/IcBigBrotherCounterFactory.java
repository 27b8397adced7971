/*
 * Builds the process-wide list of monitoring counters once, caches it and selects from it by name.
 * On the first lookup fillAvailable adds CPU counters when their factories return one, two
 * counters per memory pool and per garbage collector, and free and total memory counters. It then
 * appends the extra counters registered earlier through setupExtraCollectors and checks the result
 * with sanityCheck. getFiltered picks counters by a comma-separated, case-insensitive list of bean
 * names, or returns all of them for null or "*". All state is static, and the list is built once
 * and then reused.
 */
package rallemex.iccube.server.bigbrother;

import rallemex.common.collection.CdCollections;
import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.iccube.server.bigbrother.counters.IcBigBrotherCounter;
import rallemex.iccube.server.bigbrother.counters.cpu.IcBigBrotherSunMxProcessCputimeCounter;
import rallemex.iccube.server.bigbrother.counters.cpu.IcBigBrotherSunMxSystemCputimeCounter;
import rallemex.iccube.server.bigbrother.counters.memory.IcBigBrotherFreeMemoryCounter;
import rallemex.iccube.server.bigbrother.counters.memory.IcBigBrotherGarbageCollectorCountMxCounter;
import rallemex.iccube.server.bigbrother.counters.memory.IcBigBrotherGarbageCollectorTimeMxCounter;
import rallemex.iccube.server.bigbrother.counters.memory.IcBigBrotherMemoryPoolMxCounter;
import rallemex.iccube.server.bigbrother.counters.memory.IcBigBrotherMemoryPoolMxPercentCounter;
import rallemex.iccube.server.bigbrother.counters.memory.IcBigBrotherTotalMemoryCounter;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.OperatingSystemMXBean;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public abstract class IcBigBrotherCounterFactory {
  /**
   * Copied into availableCollectors only during the first fill, so counters set after that are
   * never seen.
   */
  private static List<IcBigBrotherCounter> extraCollectors = new ArrayList<>();
  /**
   * Stays empty until the first getAvailable call; its emptiness is what tells whether the cache
   * has been built, and this same list is returned to callers.
   */
  private static List<IcBigBrotherCounter> availableCollectors = new ArrayList<>();

  /**
   * Replaces the extra counters, but it must run before the first getFiltered call because the
   * cached list is never rebuilt.
   */
  public static synchronized void setupExtraCollectors(List<IcBigBrotherCounter> collectors) {
    extraCollectors.clear();
    extraCollectors.addAll(collectors);
  }

  public static List<IcBigBrotherCounter> getFiltered(@Nullable
      String counterFilter) {
    // null and "*" both select every counter, in cache order.
    if ((counterFilter == null) || "*".equals(counterFilter)) {
      return getAvailable();
    } else {
      List<IcBigBrotherCounter> wanted = new ArrayList<>();

      // Entries are not trimmed, so "x, y" looks for " y" with a leading space and does not match
      // "y". Results follow cache order, not the order of the filter.
      String[] wantedBeans = counterFilter.split(",");
      //noinspection NestedForeachStatement
      for (IcBigBrotherCounter bean : getAvailable()) {
        if (matches(bean, wantedBeans)) {
          wanted.add(bean);
        }
      }

      return wanted;
    }
  }

  /**
   * Being synchronized, only one thread builds the cache; getFiltered reaches fillAvailable only
   * through here.
   */
  private synchronized static List<IcBigBrotherCounter> getAvailable() {
    if (!availableCollectors.isEmpty()) {
      return availableCollectors;
    }

    return fillAvailable();
  }

  private static List<IcBigBrotherCounter> fillAvailable() {
    // Repeats the emptiness test so that a call on a filled cache never adds the counters twice.
    if (!availableCollectors.isEmpty()) {
      return availableCollectors;
    }

    OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();

    //CPU
    IcBigBrotherCounter counter;
    // A factory may return null, which addIfNotNull drops, so that CPU counter is simply left out.
    counter = IcBigBrotherSunMxProcessCputimeCounter.instance(osBean);
    CdCollections.addIfNotNull(availableCollectors,counter);

    counter = IcBigBrotherSunMxSystemCputimeCounter.instance(osBean);
    CdCollections.addIfNotNull(availableCollectors,counter);

    //MEMORY
    List<MemoryPoolMXBean> poolList = ManagementFactory.getMemoryPoolMXBeans();
    // Each pool adds two counters, so three pools add six.
    for (MemoryPoolMXBean poolMXBean : poolList) {
      availableCollectors.add(new IcBigBrotherMemoryPoolMxCounter(poolMXBean));
      availableCollectors.add(new IcBigBrotherMemoryPoolMxPercentCounter(poolMXBean));
    }

    //GC
    List<GarbageCollectorMXBean> poolList2 = ManagementFactory.getGarbageCollectorMXBeans();
    for (GarbageCollectorMXBean garbageCollectorMXBean : poolList2) {
      availableCollectors.add(new IcBigBrotherGarbageCollectorCountMxCounter(garbageCollectorMXBean));
      availableCollectors.add(new IcBigBrotherGarbageCollectorTimeMxCounter(garbageCollectorMXBean));
    }

    //OTHERS
    availableCollectors.add(new IcBigBrotherFreeMemoryCounter());
    availableCollectors.add(new IcBigBrotherTotalMemoryCounter());

    //EXTRAS
    availableCollectors.addAll(extraCollectors);

    //PARANO
    sanityCheck();

    //RETURN
    return availableCollectors;
  }

  /**
   * Bean names must be comma-free because getFiltered splits its filter on commas, so a name
   * containing one could never be selected. Descriptions must be comma-free as well, and names
   * must be unique; any breach throws a programming exception.
   */
  private static void sanityCheck() {
    Set<String> measureNames = new HashSet<>();
    for (IcBigBrotherCounter availableCollector : availableCollectors) {
      String beanName = availableCollector.getBeanName();

      if (beanName.contains(",")) {
        throw new CdShouldNotBeHereProgrammingException("Measure bean ["+availableCollector.getClass().getName()+"] a measure name cannot contains a ',' ["+beanName+"]");
      }

      String description = availableCollector.getDescription();
      if (description.contains(",")) {
        throw new CdShouldNotBeHereProgrammingException("Measure bean ["+availableCollector.getClass().getName()+"] a measure description cannot contains a ',' ["+beanName + "]");
      }

      if (!measureNames.add(beanName)) {
        throw new CdShouldNotBeHereProgrammingException("Measure bean ["+availableCollector.getClass().getName()+"] defines a measure name that already exists ["+beanName+"]");
      }
    }
  }

  private static boolean matches(IcBigBrotherCounter bean, String[] wantedBeans) {
    for (String wantedBean : wantedBeans) {
      // This is an exact, case-insensitive comparison, and the first matching entry ends the loop.
      if (bean.getBeanName().equalsIgnoreCase(wantedBean)) {
        return true;
      }
    }

    return false;
  }
}
