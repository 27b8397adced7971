/*
 * Produces successive run times from the Quartz trigger prepared by a validated cron trigger
 * definition, asking it for the first fire time strictly after the given instant. When the trigger
 * has no further fire time, the generator marks itself terminated and returns -1. The run count
 * and startup flag are not used.
 */
package rallemex.iccube.server.scheduler.runtime.timegenerator;

import rallemex.iccube.olap.executor.OlapScheduledTimeGenerator;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerCronTriggerDefinition;

import java.util.Date;

import org.quartz.spi.OperableTrigger;

public class OlapCronScheduledTimeGenerator implements OlapScheduledTimeGenerator {

    private final IcCubeSchedulerCronTriggerDefinition triggerDefinition;
    private final OperableTrigger trigger;
    /**
     * `volatile` so that a read in `isTerminated` on another thread sees the write from
     * `generateNextTimeMS`; once set to true it is never reset.
     */
    private volatile boolean terminated;

    public OlapCronScheduledTimeGenerator(IcCubeSchedulerCronTriggerDefinition trigger) {
        this.triggerDefinition = trigger;
        this.trigger = trigger.getQuartzTrigger();
        // The definition must have built its Quartz trigger during validation; without one,
        // construction fails at once.
        if (this.trigger == null)
            throw new RuntimeException("internal error: missing validated cron trigger for : " + trigger.getInfoForLogging());
        this.terminated = false;
    }

    @Override
    public boolean isTerminated() {
        return terminated;
    }

    @Override
    public long generateNextTimeMS(int runCount, boolean startup, long nowMS) {
        Date now = new Date(nowMS);

        Date next = trigger.getFireTimeAfter(now);
        if (next == null)
            terminated = true;

        return (next != null) ? next.getTime() : -1;
    }

}
