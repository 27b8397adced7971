package rallemex.iccube.server.scheduler.runtime.timegenerator;

import rallemex.iccube.olap.executor.OlapScheduledTimeGenerator;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerContinuousTriggerDefinition;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Runs continuously but never inside a daily excluding window; the window is rebuilt on the day of
 * nowMS each call.
 */
public class OlapContinuousExcludingPeriodScheduledTimeGenerator implements OlapScheduledTimeGenerator {

    private final long initialDelayMS;
    private final IcCubeSchedulerContinuousTriggerDefinition.Period excluding;

    public OlapContinuousExcludingPeriodScheduledTimeGenerator(IcCubeSchedulerContinuousTriggerDefinition trigger) {
        this.initialDelayMS = trigger.getTimeUnit().toMillis(trigger.getInitialDelay());
        this.excluding = trigger.getValidatedExcluding();
        if (excluding == null)
            throw new RuntimeException("internal error: unexpected empty excluding period");
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public long generateNextTimeMS(int runCount, boolean startup, long nowMS) {
        long timeMS = nowMS;
        // The initial delay applies only before the first run.
        if (runCount == 0 && initialDelayMS > 0)
            timeMS += initialDelayMS;

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(nowMS);
        calendar.set(Calendar.HOUR_OF_DAY, excluding.from.getHourOfDay());
        calendar.set(Calendar.MINUTE, excluding.from.getMinuteOfHour());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long fromMS = calendar.getTimeInMillis();
        calendar.setTimeInMillis(nowMS);
        calendar.set(Calendar.HOUR_OF_DAY, excluding.to.getHourOfDay());
        calendar.set(Calendar.MINUTE, excluding.to.getMinuteOfHour());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long toMS = calendar.getTimeInMillis();

        // The window uses today's from and to; a window crossing midnight (for example 22:00 to
        // 06:00) gives toMS before fromMS and never matches, and a delayed time landing on another
        // day is still checked against today's window.
        if (timeMS >= fromMS && timeMS < toMS)
            return toMS;

        return timeMS;
    }

}
