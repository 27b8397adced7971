/*
 * Runs monitoring: start creates one IcBigBrotherTimer per activated configuration and then starts
 * them all, shutdownNow stops them, and getReporters gathers every timer's reporters.
 * getMonitoringCounterValue reads one counter on demand through IcBigBrotherCounterFactory, apart
 * from the timers.
 */
package rallemex.iccube.server.bigbrother;

import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.olap.component.bigbrother.IOlapBigBrotherMgr;
import rallemex.iccube.server.bigbrother.counters.IcBigBrotherCounter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class IcBigBrotherMgr implements IOlapBigBrotherMgr {
  private final IcCubeEngine engine;
  private final List<IcBigBrotherMgrConfiguration> configs;
  private final List<IcBigBrotherTimer> executors;

  public IcBigBrotherMgr(IcCubeEngine engine, List<IcBigBrotherMgrConfiguration> configs) {
    this.engine = engine;
    this.configs = configs;
    this.executors = new ArrayList<>();
  }

  public void start() throws OlapConfigurationException {
    //1 - CONFIGURE
    for (int ii = 0; ii < configs.size(); ii++) {
      IcBigBrotherMgrConfiguration config = configs.get(ii);
      if (config.activated) {
        // ii is the index in the full configs list, deactivated entries included, so the indexes
        // given to timers can have gaps.
        executors.add(new IcBigBrotherTimer(engine, config, ii));
      }
    }

    //2 - START
    for (IcBigBrotherTimer executor : executors) {
      // Without an engine, the timers start with a null application context.
      if (engine != null) {
        executor.start(engine.getApplicationContext());
      } else {
        executor.start(null);
      }
    }
  }

  public void shutdownNow() {
    for (IcBigBrotherTimer executor : executors) {
      executor.shutdownNow();
    }
  }

  @Nullable
  public Double getMonitoringCounterValue(String beanName) {
    List<IcBigBrotherCounter> beans = IcBigBrotherCounterFactory.getFiltered(beanName);
    if (beans.isEmpty()) {
      return null;
    }

    // When several counters match, which happens only for a comma list or "*", the first in cache
    // order is used.
    IcBigBrotherCounter bean = beans.get(0);

    @SuppressWarnings("UnnecessaryLocalVariable")
    double value = bean.collect();
    // Double.MAX_VALUE from collect is treated as having no value and is returned as null.
    if (value == Double.MAX_VALUE) {
      return null;
    } else {
      return value;
    }
  }

  protected List<IcBigBrotherReporter> getReporters() {
    List<IcBigBrotherReporter> list = new ArrayList<>();

    for(IcBigBrotherTimer executor: executors) {
      list.addAll(Arrays.asList(executor.getReporters()));
    }

    return list;
  }
}
