/*
 * Schedules job definitions separately for each tenant. Every public operation resolves an
 * IcCubeSchedulerGuts from the runtime context's tenant and delegates the work to it. A default
 * entry under a reserved key serves contexts with no tenant, and it also serves the
 * package-private reset, applyDefinition and cancelJob calls. Guts for a tenant are created lazily
 * on first use, and this class never removes them; shutdownNow walks all of them. The nested
 * TriggerScheduler subclasses turn one trigger definition and a job runnable into an
 * IcCubeSchedulerJob, using one-shot delays, fixed rates, fixed delays or time generators on the
 * given executor.
 */
package rallemex.iccube.server.scheduler.runtime;

import rallemex.common.collection.CdPair;
import rallemex.iccube.contextual.OlapContextualBigException;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.executor.OlapScheduledThreadPoolExecutorService;
import rallemex.iccube.olap.executor.OlapScheduledTimeGenerator;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerDefinition;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerContinuousTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerCronTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerDailyHoursTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerDailyTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerDisabledTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerFixedRateTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerOnDataChangedTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerOnceTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerTriggerDefinition;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionError;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorException;
import rallemex.iccube.server.scheduler.runtime.timegenerator.OlapContinuousExcludingPeriodScheduledTimeGenerator;
import rallemex.iccube.server.scheduler.runtime.timegenerator.OlapCronScheduledTimeGenerator;
import rallemex.iccube.server.scheduler.runtime.timegenerator.OlapDailyDaysOfMonthScheduledTimeGenerator;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public class IcCubeScheduler {

  /**
   * Reserved key for the default guts seeded by the constructor. A tenant whose getName() returned
   * this exact string would share that same guts entry through computeIfAbsent.
   */
  private static final String NO_TENANT_KEY = "$IC3_NO_TENANT_KEY$";

  /**
   * Passed to every guts and job built here, and used as the prefix of scheduler log lines.
   */
  private final IcCubeSchedulerKind                 kind;
  /**
   * May be null, as the constructor allows. Tenant guts created later receive this same engine
   * reference.
   */
  private final IcCubeEngine                        engine;
  /**
   * Keyed by tenant name plus NO_TENANT_KEY. ConcurrentHashMap.computeIfAbsent is atomic, so
   * concurrent first requests for one tenant build a single guts.
   */
  private final Map<String,IcCubeSchedulerGuts>     sGuts = new ConcurrentHashMap<>();

  /**
   * Always seeds the default entry, so the NO_TENANT_KEY lookups below find it.
   */
  public IcCubeScheduler(IcCubeSchedulerKind kind, IcCubeEngine icube) {
    this.kind = kind;
    this.engine = icube;
    if(icube != null) {
      //--- we want our scheduler to be created on the ROOT directory
      OlapRuntimeContext rContext = OlapRuntimeContext.create(icube.getOlapEngineApplicationContext());
      // Default guts directories come from the engine-wide application context, not from any
      // caller's context.
      this.sGuts.put(NO_TENANT_KEY, new IcCubeSchedulerGuts(this, icube, rContext.getDirectoriesResolved(), kind));
    } else {
      // Without an engine the default guts gets neither engine nor directories.
      // OnDataChangedTriggerScheduler reads scheduler.engine, so that trigger kind needs an
      // engine.
      this.sGuts.put(NO_TENANT_KEY, new IcCubeSchedulerGuts(this, null, null, kind));
    }
  }

  public IcCubeSchedulerKind getKind() {
    return kind;
  }

  /**
   * A null tenant maps to the default guts. Otherwise the tenant name is the key: the first call
   * builds guts from this context's resolved directories, and later contexts for the same tenant
   * reuse it whatever their own directories are.
   */
  private IcCubeSchedulerGuts getOrCreateGuts(OlapRuntimeContext context) {
    final OlapTenant tenant = context.getTenant();
    if (tenant == null) {
      final IcCubeSchedulerGuts guts = this.sGuts.get(NO_TENANT_KEY);
      if (guts == null) {
        // Defensive only: the constructor always stores this entry and nothing in this class
        // removes it.
        throw new RuntimeException("internal error: scheduler not properly setup.");
      }
      return guts;
    }
    final IcCubeSchedulerGuts guts = this.sGuts.computeIfAbsent(tenant.getName(), tenantName -> new IcCubeSchedulerGuts(this, engine, context.getDirectoriesResolved(), kind));
    return guts;
  }

  //--- --------------------------------------------------------------------------------------------------------------
  //---  M A N A G E M E N T
  //--- --------------------------------------------------------------------------------------------------------------

  void reset() {
    // Acts on the default guts only; tenant guts are untouched.
    final IcCubeSchedulerGuts guts = this.sGuts.get(NO_TENANT_KEY);
    guts.reset();
  }

  public void applyDefinitionOnStartup(OlapRuntimeContext context) {
    // The first call for a tenant creates its guts here before the definition is applied with the
    // true flag.
    final IcCubeSchedulerGuts guts = getOrCreateGuts(context);
    guts.applyDefinition(true);
  }

  void applyDefinition(IcCubeSchedulerDefinition definition) {
    // Applies the given definition to the default guts only, whatever tenants exist.
    final IcCubeSchedulerGuts guts = this.sGuts.get(NO_TENANT_KEY);
    guts.applyDefinition(definition);
  }

  public void importAndScheduleDefinitionX(OlapRuntimeContext context, @Nullable Integer callerRevNumber, InputStream xmlFile) throws IcCubeSchedulerDefinitionErrorException {
    // The revision number may be null and is forwarded unchanged; any revision check belongs to
    // the guts.
    final IcCubeSchedulerGuts guts = getOrCreateGuts(context);
    guts.importAndScheduleDefinition(callerRevNumber,xmlFile);
  }

  /**
   * The mutating calls from here down to runOutOfBand pass savedBy and the caller's revision
   * number through unchanged. The nullable pair, a revision and an invalid job per its inline
   * annotations, is whatever the guts returns.
   */
  public @Nullable CdPair<Integer /*rev*/,IcCubeSchedulerJob /*invalidJob*/> saveAndScheduleJobDefinition(OlapRuntimeContext context, String savedBy, int callerRevNumber, IcCubeSchedulerJobDefinition jobDefinition) throws IcCubeSchedulerDefinitionErrorException {
    final IcCubeSchedulerGuts guts = getOrCreateGuts(context);
    return guts.saveAndScheduleJobDefinition(savedBy, callerRevNumber, jobDefinition);
  }

  /**
   * Returns the guts' nullable string result for the copy made of the job with this uuid under
   * newName.
   */
  public @Nullable String duplicateAndScheduleJobDefinition(OlapRuntimeContext context, String savedBy, int callerRevNumber, String uuid, String newName) throws IcCubeSchedulerDefinitionErrorException {
    final IcCubeSchedulerGuts guts = getOrCreateGuts(context);
    return guts.duplicateAndScheduleJobDefinition(savedBy,callerRevNumber,uuid,newName);
  }

  /**
   * Besides the definition error, this call and disableAndScheduleJobDefinition also declare
   * OlapContextualBigException from the guts.
   */
  public @Nullable CdPair<Integer /*rev*/,IcCubeSchedulerJob /*invalidJob*/> enableAndScheduleJobDefinition(OlapRuntimeContext context, String savedBy, int callerRevNumber, String uuid) throws IcCubeSchedulerDefinitionErrorException, OlapContextualBigException {
    final IcCubeSchedulerGuts guts = getOrCreateGuts(context);
    return guts.enableAndScheduleJobDefinition(savedBy, callerRevNumber, uuid);
  }

  public @Nullable CdPair<Integer /*rev*/,IcCubeSchedulerJob /*invalidJob*/> disableAndScheduleJobDefinition(OlapRuntimeContext context, String savedBy, int callerRevNumber, String uuid) throws IcCubeSchedulerDefinitionErrorException, OlapContextualBigException {
    final IcCubeSchedulerGuts guts = getOrCreateGuts(context);
    return guts.disableAndScheduleJobDefinition(savedBy, callerRevNumber, uuid);
  }

  /**
   * Unlike save, enable and disable, delete accepts a null revision number.
   */
  public void deleteJobDefinition(OlapRuntimeContext context, String savedBy, @Nullable Integer callerRevNumber, String uuid) throws IcCubeSchedulerDefinitionErrorException {
    final IcCubeSchedulerGuts guts = getOrCreateGuts(context);
    guts.deleteJobDefinition(savedBy, callerRevNumber, uuid);
  }

  /**
   * Both uuid and name are nullable and forwarded as given; which of them identifies the job is
   * decided by the guts.
   */
  public @Nullable IcCubeSchedulerJob runOutOfBand(OlapRuntimeContext context, String savedBy, @Nullable String uuid, @Nullable String name) throws IcCubeSchedulerDefinitionErrorException {
    final IcCubeSchedulerGuts guts = getOrCreateGuts(context);
    return guts.runOutOfBand(savedBy,uuid,name);
  }

  void cancelAllJobs(OlapRuntimeContext context) {
    // Cancels jobs of the context's tenant only, creating its guts if none existed yet.
    final IcCubeSchedulerGuts guts = getOrCreateGuts(context);
    guts.cancelAllJobs();
  }

  void cancelJob(IcCubeSchedulerJob scheduledJob) {
    // No context is passed, so the job is handed to the default guts whatever tenant it was
    // scheduled for.
    final IcCubeSchedulerGuts guts = this.sGuts.get(NO_TENANT_KEY);
    guts.cancelJob(scheduledJob);
  }

  public void shutdownNow() {
    OlapLoggers.SCHEDULER.info(kind.logName() + " shutdown requested");
    // ConcurrentHashMap iteration is weakly consistent, so guts added while this loop runs may or
    // may not be shut down.
    for(IcCubeSchedulerGuts guts : this.sGuts.values())
      guts.shutdownNow();
    OlapLoggers.SCHEDULER.info(kind.logName() + " bye");
  }

  //--- --------------------------------------------------------------------------------------------------------------
  //---  Q U E R I E S
  //--- --------------------------------------------------------------------------------------------------------------

  public int getCurrentRevNumber(OlapRuntimeContext context) {
    // Queries also go through getOrCreateGuts, so reading state for a tenant not seen before
    // creates and stores empty guts for it.
    final IcCubeSchedulerGuts guts = getOrCreateGuts(context);
    return guts.getCurrentRevNumber();
  }

  public int getActiveJobCount(OlapRuntimeContext context) {
    final IcCubeSchedulerGuts guts = getOrCreateGuts(context);
    return guts.getActiveJobCount();
  }

  /**
   * Nullable: the guts returns the errors recorded while applying the definition, or null.
   */
  public @Nullable List<OlapContextualError> getApplyDefinitionErrors(OlapRuntimeContext context) {
    final IcCubeSchedulerGuts guts = getOrCreateGuts(context);
    return guts.getApplyDefinitionErrors();
  }

  public List<IcCubeSchedulerJobDefinition> getScheduleJobDefinitions(OlapRuntimeContext context) {
    final IcCubeSchedulerGuts guts = getOrCreateGuts(context);
    return guts.getScheduleJobDefinitions();
  }

  public @Nullable IcCubeSchedulerJobDefinition getScheduleJobDefinition(OlapRuntimeContext context, String uuid) {
    final IcCubeSchedulerGuts guts = getOrCreateGuts(context);
    return guts.getScheduleJobDefinition(uuid);
  }

  public @Nullable IcCubeSchedulerJob getScheduledJob(OlapRuntimeContext context, IcCubeSchedulerJobDefinition definition) {
    // Looks the job up by its definition object; the overload below looks it up by definition
    // uuid.
    final IcCubeSchedulerGuts guts = getOrCreateGuts(context);
    return guts.getScheduledJob(definition);
  }

  public @Nullable IcCubeSchedulerJob getScheduledJob(OlapRuntimeContext context, String definitionUuid) {
    final IcCubeSchedulerGuts guts = getOrCreateGuts(context);
    return guts.getScheduledJob(definitionUuid);
  }

  public @Nullable IcCubeSchedulerJob getActiveScheduledJobForLoadSchema(OlapRuntimeContext context, File factory) {
    // Finds the active job tied to the given schema factory file, or null when the guts has none.
    final IcCubeSchedulerGuts guts = getOrCreateGuts(context);
    return guts.getActiveScheduledJobForLoadSchema(factory);
  }

  //--- --------------------------------------------------------------------------------------------------------------
  //---  S C H E D U L E R S   H E L P E R S
  //--- --------------------------------------------------------------------------------------------------------------

  abstract static class TriggerScheduler<T extends IcCubeSchedulerTriggerDefinition> {
    /**
     * Each subclass maps one trigger kind onto the executor. Only the fixed-rate and continuous
     * schedulers read onReActivation, to replace their configured initial delay; the others ignore
     * it.
     */
    abstract IcCubeSchedulerJob schedule(IcCubeScheduler scheduler, OlapScheduledThreadPoolExecutorService executorService, T trigger, IcCubeSchedulerJobRunnable job, boolean onReActivation);
  }

  static class OnDataChangedTriggerScheduler extends TriggerScheduler<IcCubeSchedulerOnDataChangedTriggerDefinition> {
    @Override
    IcCubeSchedulerJob schedule(IcCubeScheduler scheduler, OlapScheduledThreadPoolExecutorService executorService, IcCubeSchedulerOnDataChangedTriggerDefinition trigger, IcCubeSchedulerJobRunnable job, boolean onReActivation) {
      // Nothing is put on the executor here; the job object is expected to react to data changes
      // on the given schema.
      final IcCubeSchedulerJobDefinition definition = job.getJobDefinition();
      final String schema = definition.getSchemaForOnDataChanged();
      // A missing schema is not thrown: it is logged and returned as an invalid job carrying the
      // error code and the definition's visual id.
      if(schema == null) {
        OlapLoggers.SCHEDULER.error(scheduler.kind.logName() + " on-data-changed missing schema [" + definition.getDescription() + "] job: " + job.getJobDefinition().getInfoForLogging());
        final OlapContextualError error = new IcCubeSchedulerDefinitionError(IcCubeSchedulerDefinitionErrorCode.ON_DATA_CHANGED_MISSING_SCHEMA, definition.getContextVisualId());
        return new IcCubeSchedulerInvalidJob(scheduler.kind, definition, error);
      } else
        return new IcCubeSchedulerOnDataChangedJob(scheduler.kind, scheduler.engine.getOlapEngineComponent(), executorService, trigger, job);
    }
  }

  static class CronTriggerScheduler extends TriggerScheduler<IcCubeSchedulerCronTriggerDefinition> {
    @Override
    IcCubeSchedulerJob schedule(IcCubeScheduler scheduler, OlapScheduledThreadPoolExecutorService executorService, IcCubeSchedulerCronTriggerDefinition trigger, IcCubeSchedulerJobRunnable job, boolean onReActivation) {
      // The cron time generator built from the trigger supplies every run time to the executor.
      final ScheduledFuture<?> future = executorService.scheduleWithTimeGenerator(job, new OlapCronScheduledTimeGenerator(trigger));
      return new IcCubeSchedulerValidJob(scheduler.kind, job, future);
    }
  }

  static class OnceTriggerScheduler extends TriggerScheduler<IcCubeSchedulerOnceTriggerDefinition> {
    @Override
    IcCubeSchedulerJob schedule(IcCubeScheduler scheduler, OlapScheduledThreadPoolExecutorService executorService, IcCubeSchedulerOnceTriggerDefinition trigger, IcCubeSchedulerJobRunnable job, boolean onReActivation) {
      // A single run after the trigger's delay in its own unit, with no repetition.
      final long delay = trigger.getDelay();
      final TimeUnit unit = trigger.getTimeUnit();
      final ScheduledFuture<?> future = executorService.schedule(job, delay, unit);
      return new IcCubeSchedulerValidJob(scheduler.kind, job, future);
    }
  }

  static class FixedRateTriggerScheduler extends TriggerScheduler<IcCubeSchedulerFixedRateTriggerDefinition> {
    @Override
    IcCubeSchedulerJob schedule(IcCubeScheduler scheduler, OlapScheduledThreadPoolExecutorService executorService, IcCubeSchedulerFixedRateTriggerDefinition trigger, IcCubeSchedulerJobRunnable job, boolean onReActivation) {
      final long initialDelay;
      // Reactivation waits a full period instead of the initial delay. For example, with an
      // initial delay of 0 and a period of 10 minutes, a first start runs at once, while a
      // reactivation runs after 10 minutes.
      if(!onReActivation)
        initialDelay = trigger.getInitialDelay();
      else
        initialDelay = trigger.getPeriod();
      final long period = trigger.getPeriod();
      final TimeUnit unit = trigger.getTimeUnit();
      // Delays and period share the trigger's time unit.
      final ScheduledFuture<?> future = executorService.scheduleAtFixedRate(job, initialDelay, period, unit);
      return new IcCubeSchedulerValidJob(scheduler.kind, job, future);
    }
  }

  static class DailyTriggerScheduler extends TriggerScheduler<IcCubeSchedulerDailyTriggerDefinition> {
    @Override
    IcCubeSchedulerJob schedule(IcCubeScheduler scheduler, OlapScheduledThreadPoolExecutorService executorService, IcCubeSchedulerDailyTriggerDefinition trigger, IcCubeSchedulerJobRunnable job, boolean onReActivation) {
      //--- ensures definition is validated
      trigger.getValidatedDaysOfMonth();
      // Run times come from the days-of-month generator, which is built only after the validation
      // call above has returned.
      final ScheduledFuture<?> future = executorService.scheduleWithTimeGenerator(job, new OlapDailyDaysOfMonthScheduledTimeGenerator(trigger));
      return new IcCubeSchedulerValidJob(scheduler.kind, job, future);
    }
  }

  static class ContinuousTriggerScheduler extends TriggerScheduler<IcCubeSchedulerContinuousTriggerDefinition> {
    @Override
    IcCubeSchedulerJob schedule(IcCubeScheduler scheduler, OlapScheduledThreadPoolExecutorService executorService, IcCubeSchedulerContinuousTriggerDefinition trigger, IcCubeSchedulerJobRunnable job, boolean onReActivation) {
      // When an exclusion period is set, a generator decides run times so that runs are skipped
      // inside that period.
      final IcCubeSchedulerContinuousTriggerDefinition.Period excluding = trigger.getValidatedExcluding();
      if (excluding != null) {
        final ScheduledFuture<?> future = executorService.scheduleWithTimeGenerator(job, new OlapContinuousExcludingPeriodScheduledTimeGenerator(trigger));
        return new IcCubeSchedulerValidJob(scheduler.kind, job, future);
      } else {
        final long initialDelay;
        if(!onReActivation)
          initialDelay = trigger.getTimeUnit().toMillis(trigger.getInitialDelay());
        else
          initialDelay = 0;
        final TimeUnit unit = TimeUnit.MILLISECONDS;
        // A 1 ms delay keeps the job running almost back to back.
        final ScheduledFuture<?> future = executorService.scheduleWithFixedDelay(job, initialDelay, 1, unit);
        return new IcCubeSchedulerValidJob(scheduler.kind, job, future);
      }
    }
  }

  static class DailyPeriodTriggerScheduler extends TriggerScheduler<IcCubeSchedulerDailyHoursTriggerDefinition> {
    @Override
    IcCubeSchedulerJob schedule(IcCubeScheduler scheduler, OlapScheduledThreadPoolExecutorService executorService, IcCubeSchedulerDailyHoursTriggerDefinition trigger, IcCubeSchedulerJobRunnable job, boolean onReActivation) {
      final boolean triggerStartup = trigger.isRunOnStartup();
      final int triggerStartTimeHour = trigger.getStartTimeHour();
      final int triggerEndTimeHour = trigger.getEndTimeHour();
      // The generator never terminates. Each call rebuilds today's start and end instants from the
      // current clock in the default time zone, not from nowMS.
      final OlapScheduledTimeGenerator generator = new OlapScheduledTimeGenerator() {
        @Override
        public boolean isTerminated() {
          return false; //--- forever
        }
        @Override
        public long generateNextTimeMS(int runCount, boolean startup, long nowMS) {
          final boolean runOnStartup = triggerStartup;
          Calendar calendar = GregorianCalendar.getInstance();
          //--- on
          calendar.set(Calendar.HOUR_OF_DAY,triggerStartTimeHour);
          calendar.set(Calendar.MINUTE, 0);
          calendar.set(Calendar.SECOND, 0);
          calendar.set(Calendar.MILLISECOND,0);
          final long todayStartHourMS = calendar.getTimeInMillis();
          //--- until
          calendar.set(Calendar.HOUR_OF_DAY,triggerEndTimeHour);
          calendar.set(Calendar.MINUTE, 0);
          calendar.set(Calendar.SECOND, 0);
          calendar.set(Calendar.MILLISECOND,0);
          final long todayEndHourMS = calendar.getTimeInMillis();
          //--- check if we're on startup and run at is on for startup
          if(startup && runOnStartup) {
            // A startup call with run-on-startup set runs immediately, before any hour check.
            return nowMS;
          }
          //--- check if we're before our day
          if(nowMS <= todayStartHourMS) {
            return todayStartHourMS;
          }
          //--- check if we're within the day's hours : if yes next hour ... or the end
          if(nowMS <= todayEndHourMS) {
            // Steps through whole hours from the start. For example, with start 8 and end 11: at
            // 9:30, 9:00 is past, so 10:00 is returned; at exactly 9:00, 9:00 is returned.
            long nextHourMS = todayStartHourMS;
            while(nextHourMS < todayEndHourMS) {
              nextHourMS += TimeUnit.HOURS.toMillis(1);
              if(nowMS <= nextHourMS)
                return nextHourMS;
            }
            return todayEndHourMS;
          }
          //--- just return the first hour of the next day
          final long tomorrowStartHourMS = todayStartHourMS + TimeUnit.DAYS.toMillis(1);
          return tomorrowStartHourMS;
        }
      };
      final ScheduledFuture<?> future = executorService.scheduleWithTimeGenerator(job, generator);
      return new IcCubeSchedulerValidJob(scheduler.kind, job, future);
    }
  }

  static class DisabledTriggerScheduler extends TriggerScheduler<IcCubeSchedulerDisabledTriggerDefinition> {
    @Override
    IcCubeSchedulerJob schedule(IcCubeScheduler scheduler, OlapScheduledThreadPoolExecutorService executorService, IcCubeSchedulerDisabledTriggerDefinition trigger, IcCubeSchedulerJobRunnable job, boolean onReActivation) {
      // A null future means the job is tracked as a valid job but gets no timed runs.
      return new IcCubeSchedulerValidJob(scheduler.kind, job, null);
    }
  }

}
