/*
 * Previews a cron expression by listing its next fire times from now, using Quartz to parse and
 * validate it. The result is always a success reply whose list holds either the fire times plus a
 * final status line or a single error or missing-expression message.
 */
package rallemex.iccube.ux.admin.queries.scheduler.common;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.spi.OperableTrigger;

import static rallemex.common.utils.CdStringUtils.isNullOrBlank;
import static rallemex.iccube.ux.common.reply.UxReply.actionSuccess;
import static org.quartz.TriggerBuilder.newTrigger;

public class UxCronQuery extends UxAbstractSchedulerQuery {

	@Nullable
	private final String expression;

	protected UxCronQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String expression) {
		super(meta, requestId);
		this.expression = expression;
	}

	@Override
	protected UxReply executeQuery(UxQueryContext queryContext) {
		UxBabylonService babylon = queryContext.getUxBabylonService();

		List<String> schedule = new ArrayList<>();
		// A null or blank expression yields just the translated "missing" message and skips Quartz
		// entirely.
		if (expression == null || isNullOrBlank(expression)) {
			schedule.add(babylon.translate("cronExpressionMissing"));
		}
		else {
			try {
				// Quartz reports a syntax error here as a RuntimeException whose cause is the
				// parse error; the second catch handles it.
				CronScheduleBuilder cronScheduleBuilder = CronScheduleBuilder.cronSchedule(expression);
				// The identity and job name are fixed placeholders, because the trigger is built
				// only to compute times and is never scheduled.
				TriggerBuilder<CronTrigger> builder = newTrigger()
						.withIdentity("ic3-quartz-trigger", "ic3")
						.withSchedule(cronScheduleBuilder)
						.forJob("ic3-quartz-job");
				CronTrigger cronTrigger = builder.build();
				OperableTrigger trigger = (OperableTrigger) cronTrigger;
				// validate throws a SchedulerException for a trigger that cannot be used, which
				// the first catch turns into a message.
				trigger.validate();
				schedule.addAll(createSchedule(babylon, trigger));
			}
			catch (SchedulerException ex) {
				OlapLoggers.SCHEDULER.error("[SCHEDULER] cron expression [" + expression + "] error", ex);
				schedule.add(babylon.translate("cronExpressionError", ex.getMessage()));
			}
			catch (RuntimeException ex) {
				OlapLoggers.SCHEDULER.error("[SCHEDULER] cron expression [" + expression + "] error", ex);
				String message = ex.getMessage();
				// When a cause is present, its message is preferred, so the user sees the parser's
				// own explanation instead of the wrapper's text.
				Throwable cause = ex.getCause();
				if (cause != null) {
					message = cause.getMessage();
				}
				schedule.add(babylon.translate("cronExpressionError", message));
			}
		}
		return actionSuccess(new UxCronSchedule(schedule));
	}

	/**
	 * Lists up to 100 fire times starting from the current time, then adds a line telling whether
	 * more follow. If an expression fires 3 times in total, the fourth lookup returns null, giving
	 * 3 dates plus the "end" line. After 100 dates the 101st fire time is checked: if it exists,
	 * the "continued" line is added, otherwise the "end" line.
	 */
	private List<String> createSchedule(UxBabylonService babylon, OperableTrigger trigger) {
		List<String> schedule = new ArrayList<>();
		Date next = new Date();
		boolean terminated = false;
		for (int i = 0; i<100; i++) {
			next = trigger.getFireTimeAfter(next);
			if (next == null) {
				terminated = true;
				break;
			}
			schedule.add(next.toString());
		}
		if (!terminated) {
			// next is non-null here, because the loop ran all 100 times without breaking.
			if (trigger.getFireTimeAfter(next) == null) {
				terminated = true;
			}
		}
		if (!terminated) {
			schedule.add(babylon.translate("cronExpressionContd"));
		}
		else {
			schedule.add(babylon.translate("cronExpressionEnd"));
		}
		return schedule;
	}
}
