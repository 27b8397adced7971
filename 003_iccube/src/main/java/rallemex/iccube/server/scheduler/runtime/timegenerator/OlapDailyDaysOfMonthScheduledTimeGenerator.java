/*
 * Computes the next run time of a daily schedule restricted to chosen days of the month, at a
 * fixed hour and minute in the default time zone. Positive days count from the first of the month,
 * negative ones back from the last day (-1 is the last day), and an empty list means days 1 to 31.
 * The constructor turns the days into sorted zero-based offsets. `generateNextTimeMS` asks
 * `nextDailySchedule` for the first candidate not before now, scanning month by month. It never
 * reports termination.
 */
package rallemex.iccube.server.scheduler.runtime.timegenerator;

import rallemex.iccube.olap.executor.OlapScheduledTimeGenerator;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerDailyTriggerDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class OlapDailyDaysOfMonthScheduledTimeGenerator implements OlapScheduledTimeGenerator {

    private final boolean runOnStartup;
    private final int dayHour;
    private final int dayMinute;
    /**
     * Sorted zero-based offsets forward from day 1, so day 5 is stored as 4.
     */
    private final int[] sDaysOfMonthPOS;
    /**
     * Sorted zero-based offsets back from the last day, so -1 is stored as 0 and -2 as 1.
     */
    private final int[] sDaysOfMonthNEG;

    public OlapDailyDaysOfMonthScheduledTimeGenerator(IcCubeSchedulerDailyTriggerDefinition trigger) {
        this(trigger.isRunOnStartup(), trigger.getValidatedTimeHour(), trigger.getValidatedTimeMinute(), trigger.getValidatedDaysOfMonth());
    }

    public OlapDailyDaysOfMonthScheduledTimeGenerator(boolean runOnStartup,
                                                      int dayHour,
                                                      int dayMinute,
                                                      List<Integer> validatedDaysOfMonth) {
        this.runOnStartup = runOnStartup;
        this.dayHour = dayHour;
        this.dayMinute = dayMinute;

        List<Integer> daysOfMonth;
        if (!validatedDaysOfMonth.isEmpty()) {
            daysOfMonth = new ArrayList<>(validatedDaysOfMonth);
        } else {
            daysOfMonth = new ArrayList<>();
            for (int dd = 1; dd <= 31; dd++) {
                daysOfMonth.add(dd);
            }
        }

        List<Integer> positives = new ArrayList<>();
        List<Integer> negatives = new ArrayList<>();
        for (int dayOfMonth : daysOfMonth) {
            // Zero has no meaning as a forward or backward day, so it is rejected rather than
            // silently mapped.
            if (dayOfMonth == 0)
                throw new RuntimeException("internal error: unexpected day of month value (0)");

            if (dayOfMonth > 0)
                positives.add(dayOfMonth - 1);
            else
                negatives.add(-dayOfMonth - 1);
        }
        Collections.sort(positives);
        Collections.sort(negatives);

        this.sDaysOfMonthPOS = new int[positives.size()];
        this.sDaysOfMonthNEG = new int[negatives.size()];
        for (int ii = 0; ii < positives.size(); ii++) {
            sDaysOfMonthPOS[ii] = positives.get(ii);
        }
        for (int ii = 0; ii < negatives.size(); ii++) {
            sDaysOfMonthNEG[ii] = negatives.get(ii);
        }
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public long generateNextTimeMS(int runCount, boolean startup, long nowMS) {
        long scheduleMS = nextDailySchedule(nowMS);
        // `nextDailySchedule` only returns times at or after `nowMS`, so this acts as a
        // consistency check.
        if (scheduleMS < nowMS)
            throw new RuntimeException("internal error: inconsistent scheduler (daily w/ days of month - next time)");

        // With `runOnStartup` set, a start at 08:00 whose next slot is 23:00 the same day waits
        // for 23:00, while one whose next slot is on a later day returns `nowMS` and runs
        // immediately.
        if (startup && runOnStartup) {
            if (!isToday(nowMS, scheduleMS))
                return nowMS;
        }

        return scheduleMS;
    }

    /**
     * Tries the current month and then the following ones, for month offsets 0 to 12 (13 months).
     * Each month's candidates come back sorted, so the first one at or after now is returned.
     */
    private long nextDailySchedule(long nowMS) {
        Calendar calendar = GregorianCalendar.getInstance();
        int count = 0;
        do {
            long[] sDaysOfMonth = generateSchedule(nowMS, count, calendar);
            for (long sDayOfMonth : sDaysOfMonth) {
                if (sDayOfMonth >= nowMS)
                    return sDayOfMonth;
            }
        } while (++count <= 12);

        throw new RuntimeException("internal error: inconsistent scheduler usage");
    }

    /**
     * Reuses the caller's calendar, resetting it to `nowMS` for every entry, so no state leaks
     * between candidates or loops.
     */
    private long[] generateSchedule(long nowMS, int loop, Calendar calendar) {
        long[] scheduleMS = new long[sDaysOfMonthPOS.length + sDaysOfMonthNEG.length];
        int pos = 0;
        for (int ii = 0; ii < sDaysOfMonthPOS.length; ii++) {
            calendar.setTimeInMillis(nowMS);
            // Setting the first day of the month before adding months avoids end-of-month
            // clamping. For example, from 31 January, adding one month lands on 1 February rather
            // than on the last day of February.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, dayHour);
            calendar.set(Calendar.MINUTE, dayMinute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MONTH, loop);
            // Offsets are added as days, so in a shorter month a large day moves into the next
            // month; for example, day 31 in April yields 1 May.
            calendar.add(Calendar.DAY_OF_MONTH, sDaysOfMonthPOS[ii]);

            scheduleMS[pos++] = calendar.getTimeInMillis();
        }

        for (int ii = 0; ii < sDaysOfMonthNEG.length; ii++) {
            calendar.setTimeInMillis(nowMS);
            // move to the target month first so that its own last day is used
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, loop);
            // For example, February 2024 has 29 days, so -2 (offset 1) gives 28 February at
            // `dayHour:dayMinute`.
            int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.DAY_OF_MONTH, days);
            calendar.set(Calendar.HOUR_OF_DAY, dayHour);
            calendar.set(Calendar.MINUTE, dayMinute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DAY_OF_MONTH, -sDaysOfMonthNEG[ii]);

            scheduleMS[pos++] = calendar.getTimeInMillis();
        }

        // Sorting merges the forward and backward candidates, which may overlap or interleave,
        // into one ascending list for `nextDailySchedule`.
        Arrays.sort(scheduleMS);
        return scheduleMS;
    }

    /**
     * Compares day of year and year in the default time zone, so the same calendar date in
     * different years does not count as today.
     */
    private boolean isToday(long nowMS, long scheduleMS) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(nowMS);
        int nowDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int nowYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(scheduleMS);
        int scheduleDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int scheduleYear = calendar.get(Calendar.YEAR);
        return (nowDayOfYear == scheduleDayOfYear) && (nowYear == scheduleYear);
    }

}
