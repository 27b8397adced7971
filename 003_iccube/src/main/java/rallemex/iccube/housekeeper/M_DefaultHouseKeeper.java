package rallemex.iccube.housekeeper;

import rallemex.iccube.common.executor.OlapThreadFactory;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * House keeper with its own single daemon thread; shutdownNow stops it and the chores pending.
 */
public class M_DefaultHouseKeeper implements M_HouseKeeper {

    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1, new OlapThreadFactory("house-keeper"));

    @Override
    public void shutdownNow() {
        executor.shutdownNow();
    }
}
