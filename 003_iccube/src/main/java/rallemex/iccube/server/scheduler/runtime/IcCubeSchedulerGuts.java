/*
 * Keeps the scheduler state for one kind of scheduler and, when set, one tenant: the list of job
 * definitions, the jobs built from them, and a revision counter that callers must echo back.
 * Definitions come from the helper's directory (applyDefinition) or from single-job edits, are
 * validated, turned into business logic, and handed to a trigger scheduler picked by trigger
 * class. That trigger scheduler runs them on one shared executor. All lists and the revision are
 * read and changed under globalLOCK. Finished executor tasks call back into onTaskDone. For the
 * SCHEMAS kind, a schema load can re-schedule a finished load-schema job.
 */
package rallemex.iccube.server.scheduler.runtime;

import rallemex.common.babylon.CdLoggingBabylonService;
import rallemex.common.collection.CdPair;
import rallemex.common.fs.CdVFileSystem;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.factory.schema.IOlapBuilderSchemaDefFactory;
import rallemex.iccube.common.executor.OlapThreadFactory;
import rallemex.iccube.contextual.OlapContextualBigException;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.executor.OlapScheduledThreadPoolExecutorService;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerAlertJobDefinition;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerDefinition;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerLoadSchemaJobDefinition;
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
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDefinitionValidator;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// =====================================================================================================================
class IcCubeSchedulerGuts {

  // ===================================================================================================================
  private final static Map<Class<? extends IcCubeSchedulerTriggerDefinition>, IcCubeScheduler.TriggerScheduler> triggerSchedulers;

  static {
    // The lookup is by exact trigger class through getClass(), so a trigger whose class is not a
    // key here, subclasses included, makes schedule and scheduleOutOfBand throw an internal-error
    // RuntimeException.
    triggerSchedulers = new HashMap<>();

    triggerSchedulers.put(IcCubeSchedulerCronTriggerDefinition.class, new IcCubeScheduler.CronTriggerScheduler());
    triggerSchedulers.put(IcCubeSchedulerOnDataChangedTriggerDefinition.class, new IcCubeScheduler.OnDataChangedTriggerScheduler());
    triggerSchedulers.put(IcCubeSchedulerOnceTriggerDefinition.class, new IcCubeScheduler.OnceTriggerScheduler());
    triggerSchedulers.put(IcCubeSchedulerFixedRateTriggerDefinition.class, new IcCubeScheduler.FixedRateTriggerScheduler());
    triggerSchedulers.put(IcCubeSchedulerContinuousTriggerDefinition.class, new IcCubeScheduler.ContinuousTriggerScheduler());
    triggerSchedulers.put(IcCubeSchedulerDailyTriggerDefinition.class, new IcCubeScheduler.DailyTriggerScheduler());
    triggerSchedulers.put(IcCubeSchedulerDailyHoursTriggerDefinition.class, new IcCubeScheduler.DailyPeriodTriggerScheduler());
    triggerSchedulers.put(IcCubeSchedulerDisabledTriggerDefinition.class, new IcCubeScheduler.DisabledTriggerScheduler());
  }

  // ===================================================================================================================
  private final IcCubeScheduler scheduler;
  /**
   * May be null. The constructor then skips the schema listener, and the value is still passed on
   * to business logic and job runnables.
   */
  private final IcCubeEngine engine;
  private final OlapScheduledThreadPoolExecutorService executorService;
  @Nullable
  private final OlapTenant tenant;
  private final OlapDirectoriesResolved directories;
  private final IcCubeSchedulerKind kind;
  /**
   * Guards defs, scheduledJobs, currentRevNumber and applyDefinitionErrors. Java monitors are
   * reentrant, so the public entry points can call each other and assertCallerRevNumber while
   * already holding it.
   */
  private final Object globalLOCK = new Object();

  private final IcCubeSchedulerFileDefinitionHelper helper;

  /**
   * Holds every job definition read or saved, valid or not, so invalid ones can still be listed
   * and edited by uuid.
   */
  private final List<IcCubeSchedulerJobDefinition> defs = new ArrayList<>();
  /**
   * Holds jobs built from defs: real scheduled jobs, jobs with a disabled trigger, and invalid
   * placeholders. Out-of-band runs are attached to one of these jobs, not added here.
   */
  private final List<IcCubeSchedulerJob> scheduledJobs = new ArrayList<>();
  /**
   * Starts at -1 and is bumped by each file apply and by each accepted caller revision check. The
   * first applyDefinition therefore leaves it at 0.
   */
  @SuppressWarnings("FieldCanBeLocal")
  private int currentRevNumber = -1;
  /**
   * Null until a file-level read or validation fails. reset() sets it back to null, and
   * importAndScheduleDefinition checks it after applying.
   */
  @Nullable
  private List<OlapContextualError> applyDefinitionErrors;

  // ===================================================================================================================
  IcCubeSchedulerGuts(final IcCubeScheduler scheduler,
                      final IcCubeEngine engine,
                      final OlapDirectoriesResolved directories,
                      final IcCubeSchedulerKind kind) {
    // With null directories the tenant is null, and the helper gets a new CdVFileSystem with no
    // tmp or scheduler directory. Methods that read the backup directory through directories need
    // it to be set.
    super();

    this.scheduler = scheduler;
    this.engine = engine;
    this.kind = kind;

    if (directories != null) {
      // tenant
      this.tenant = directories.getTenant();

      // base directories
      this.directories = directories;

      // helper
      this.helper = new IcCubeSchedulerFileDefinitionHelper(kind, directories.getVfs(), directories.getTmpDirectory(), directories.getSchedulerDirectory());
    } else {
      // tenant
      this.tenant = null;

      this.directories = null;

      // Without directories there is no scheduler directory to read, so this instance depends on
      // definitions passed in directly rather than on applyDefinition(boolean).
      this.helper = new IcCubeSchedulerFileDefinitionHelper(kind, new CdVFileSystem(), null, null);
    }

    // executor
    this.executorService = new OlapScheduledThreadPoolExecutorService(kind.logName(), 1, new OlapThreadFactory(kind.threadName())) {
      // The executor starts with one core thread, and applyDefinition later resizes it. This
      // override sends each finished future to the outer onTaskDone, so the matching job learns of
      // completion.
      @Override
      protected void onTaskDone(final ScheduledFuture<?> task) {
        super.onTaskDone(task);
        IcCubeSchedulerGuts.this.onTaskDone(task);
      }
    };

    // Only schema schedulers listen for schema lifecycle events, and only when an engine is
    // present. The listener is built around this instance, which ties schema loads to
    // onSchemaLoaded below.
    if (kind == IcCubeSchedulerKind.SCHEMAS) {
      // direct raw engine access here (no alive checks)
      if (this.engine != null) {
        final OlapEngineComponent olapEngine = this.engine.getOlapEngineComponent();
        olapEngine.addSchemaLifeCycleListener(tenant, new IcCubeSchedulerSchemaLifeCycleListener(this));
      }
    }
  }

  // ===================================================================================================================
  private String logPrefix() {
    // The prefix is the kind's log name, plus the tenant info when a tenant is set, so logs from
    // several tenants can be told apart.
    if (this.tenant == null) {
      return this.kind.logName();
    } else {
      return this.kind.logName() + OlapTenant.info(this.tenant);
    }
  }

  /**
   * Stops the executor's threads and queued tasks. defs and scheduledJobs are left untouched.
   */
  public void shutdownNow() {
    OlapLoggers.SCHEDULER.info(logPrefix() + " shutdown requested");

    this.executorService.shutdownNow();

    OlapLoggers.SCHEDULER.info(logPrefix() + " bye");
  }

  // ===================================================================================================================
  void applyDefinition(final boolean onStartup) {
    // Reads, validates and applies the definition file as one step under the lock, so no
    // single-job edit can run in between.
    synchronized (this.globalLOCK) {
      // from file
      final IcCubeSchedulerDefinition definition;

      // The revision is bumped before the file is read, so even a missing or broken file makes
      // every revision held by callers stale.
      currentRevNumber++;

      try {
        definition = this.helper.unmarshallDefinitionFromDirectory();

        // A missing file is only a warning. applyDefinitionErrors is not set, so
        // importAndScheduleDefinition does not throw in this case.
        if (definition == null) {
          OlapLoggers.SCHEDULER.warn(logPrefix() + " no definition file.");
          return;
        }
      } catch (final IcCubeSchedulerDefinitionErrorException ex) {
        OlapLoggers.SCHEDULER.error(logPrefix() + " definition file error (e.g., invalid XML, ...).", ex);

        // A fresh list replaces any earlier errors, so only the failure from this run is reported.
        this.applyDefinitionErrors = new ArrayList<>();
        this.applyDefinitionErrors.add(ex.getError());

        return;
      }

      try {
        // Validates the whole file without a parent definition and with false as the last flag.
        // Per-job checks come later in applyDefinitions with the parent given and true.
        IcCubeSchedulerDefinitionValidator.validateDefinition(null, definition, false);
      } catch (final OlapContextualBigException ex) {
        OlapLoggers.SCHEDULER.error(logPrefix() + " definition file validation error(s)");

        for (final OlapContextualError error : ex.getErrors()) {
          OlapLoggers.SCHEDULER.error(logPrefix() + "  error : " + error.asFullMessage(CdLoggingBabylonService.INSTANCE));
        }

        this.applyDefinitionErrors = new ArrayList<>();
        this.applyDefinitionErrors.addAll(ex.getErrors());

        return;
      }

      // Reached only when the file parsed and passed validation. Nothing here clears defs, which
      // is why importAndScheduleDefinition resets first.
      applyDefinition(definition);
    }
  }

  /**
   * Resizes the executor to the definition's thread count, then schedules every job. It does not
   * take globalLOCK itself, and in this class it is called only from inside a locked block.
   */
  void applyDefinition(final @NotNull IcCubeSchedulerDefinition definition) {
    OlapLoggers.SCHEDULER.info(logPrefix() + " applying all definitions");

    final int threadCount = definition.getActualThreadCount();

    // setCorePoolSize is skipped when the size already matches. For example, with the initial one
    // thread and a file asking for 4, the pool grows to 4 core threads.
    if (this.executorService.getCorePoolSize() != threadCount) {
      this.executorService.setCorePoolSize(threadCount);
    }

    OlapLoggers.SCHEDULER.info(logPrefix() + " setup thread count : " + this.executorService.getCorePoolSize());

    // collect definitions to validate
    final List<IcCubeSchedulerJobDefinition> jobDefinitions = definition.getJobs();

    // definitions are enforced (real validation on job level)
    applyDefinitions(definition, jobDefinitions);
  }

  /**
   * Appends each job definition to defs whether or not it passes validation. A failing job becomes
   * an IcCubeSchedulerInvalidJob in scheduledJobs instead of stopping the loop, so one bad job
   * does not block the others.
   */
  private void applyDefinitions(final IcCubeSchedulerDefinition definition,
                                final @NotNull List<IcCubeSchedulerJobDefinition> jobDefinitions) {
    for (final IcCubeSchedulerJobDefinition jobDefinition : jobDefinitions) {
      // collect definitions
      this.defs.add(jobDefinition);

      // Valid jobs reach scheduledJobs through schedule()/onJobScheduled. Disabled load-schema
      // jobs return null there and end up in defs only.
      try {
        IcCubeSchedulerDefinitionValidator.validateDefinition(definition, jobDefinition, true);

        scheduleValidatedDefinition(jobDefinition, false);
      } catch (final OlapContextualBigException ex) {
        OlapLoggers.SCHEDULER.error(logPrefix() + " job definition validation error(s)");

        for (final OlapContextualError error : ex.getErrors()) {
          OlapLoggers.SCHEDULER.error(logPrefix() + "  error : " + error.asFullMessage(CdLoggingBabylonService.INSTANCE));
        }

        // The invalid job keeps the definition and its validation errors, so the failure stays
        // visible per job next to the scheduled ones.
        final IcCubeSchedulerInvalidJob job = new IcCubeSchedulerInvalidJob(this.kind, jobDefinition, ex.getErrors());

        this.scheduledJobs.add(job);
      }
    }
  }

  // ===================================================================================================================
  void importAndScheduleDefinition(final @Nullable Integer callerRevNumber,
                                   final InputStream xmlFile) throws IcCubeSchedulerDefinitionErrorException {
    // Replaces the whole definition. An optional revision check, then a full reset, then the
    // import to file, then the re-apply, all under one lock.
    synchronized (this.globalLOCK) {
      // check for optimistic locking if a caller revision is given
      if (callerRevNumber != null) {
        // A passing check bumps the revision, and applyDefinition bumps it again. With a caller
        // revision of 2, the state ends at 4.
        assertCallerRevNumber(callerRevNumber);
      }

      // clear everything
      reset();

      // save definition to file (replace with import)
      this.helper.importDefinition(xmlFile);

      // Errors are recorded in applyDefinitionErrors rather than thrown, so they are checked just
      // below.
      applyDefinition(false);

      // Only file-level errors from this apply make the import fail. Per-job validation errors
      // only produce invalid jobs.
      if (this.applyDefinitionErrors != null && !this.applyDefinitionErrors.isEmpty()) {
        throw new IcCubeSchedulerDefinitionErrorException(IcCubeSchedulerDefinitionErrorCode.FILE_APPLY_ERROR);
      }
    }
  }

  // ===================================================================================================================
  @Nullable("e.g., definition not enabled")
  CdPair<Integer, IcCubeSchedulerJob> saveAndScheduleJobDefinition(final String savedBy,
                                                                    final int callerRevNumber,
                                                                    final IcCubeSchedulerJobDefinition jobDefinition) throws IcCubeSchedulerDefinitionErrorException {
    // Replaces any job with the same uuid. The revision is checked first, so a stale caller
    // changes nothing. Then the old job is cancelled, the old definition and its jobs are swapped
    // out, the new one is scheduled, and it is saved through the helper.
    synchronized (this.globalLOCK) {
      // check for optimistic locking
      assertCallerRevNumber(callerRevNumber);

      // Clears the persisted flag before the definition is saved below.
      jobDefinition.setPersisted(false);

      // cancel job
      cancelJob(jobDefinition.getUuid());

      // remove it from list
      this.defs.removeIf(def -> def.getUuid().equals(jobDefinition.getUuid()));

      // collect definition
      this.defs.add(jobDefinition);

      // remove from scheduled (!!! will also exclude out-of-band)
      this.scheduledJobs.removeIf(job -> job.isForDefinition(jobDefinition.getUuid()));

      // schedule
      final IcCubeSchedulerJob scheduledJob = scheduleValidatedDefinition(jobDefinition, false);

      // save
      this.helper.saveOrUpdateJobDefinition(savedBy, jobDefinition);

      // Returns the revision already bumped by assertCallerRevNumber. For example, a caller at 5
      // gets back 6 and must pass 6 next time. The job part is null for a disabled load-schema
      // definition.
      return new CdPair(currentRevNumber, scheduledJob);
    }
  }

  /**
   * Copies the definition with the given uuid under a new name and saves it as a new job. It
   * returns the copy's uuid, or null when the uuid is unknown.
   */
  @Nullable
  String duplicateAndScheduleJobDefinition(final String savedBy,
                                            final int callerRevNumber,
                                            final String uuid,
                                            final String newName) throws IcCubeSchedulerDefinitionErrorException {
    synchronized (this.globalLOCK) {
      // find by uuid and by new name
      IcCubeSchedulerJobDefinition existingByUUID = null;
      IcCubeSchedulerJobDefinition existingByNewName = null;

      // The loop does not break, so if several definitions matched, the last one would win. Name
      // clashes are checked only against alert definitions.
      for (final IcCubeSchedulerJobDefinition def : this.defs) {
        if (def.getUuid().equals(uuid)) {
          existingByUUID = def;
        }

        if (def instanceof IcCubeSchedulerAlertJobDefinition && ((IcCubeSchedulerAlertJobDefinition) def).getAlertName().equals(newName)) {
          existingByNewName = def;
        }
      }

      // The name check runs before the uuid lookup, so a clashing name fails even when the uuid
      // does not exist.
      if (existingByNewName != null) {
        throw new IcCubeSchedulerDefinitionErrorException(IcCubeSchedulerDefinitionErrorCode.DUPLICATE_NEW_NAME_ERROR, newName);
      }

      // The copy is made with a null uuid and false as its last argument. The revision check
      // happens inside saveAndScheduleJobDefinition, so a stale revision throws before anything is
      // changed.
      if (existingByUUID != null) {
        // duplicate
        final IcCubeSchedulerJobDefinition definition = existingByUUID.duplicate(null, newName, false);

        // schedule
        saveAndScheduleJobDefinition(savedBy, callerRevNumber, definition);

        return definition.getUuid();
      }

      // An unknown uuid changes nothing and does not consume a revision.
      return null;
    }
  }

  /**
   * Re-creates the definition under the same uuid with true as the duplicate's last argument,
   * where disable passes false. It re-validates the copy, then replaces the job through
   * saveAndScheduleJobDefinition.
   */
  @Nullable
  CdPair<Integer, IcCubeSchedulerJob> enableAndScheduleJobDefinition(final String savedBy,
                                                                     final int callerRevNumber,
                                                                     final String uuid) throws IcCubeSchedulerDefinitionErrorException, OlapContextualBigException {
    synchronized (this.globalLOCK) {
      // find by uuid
      IcCubeSchedulerJobDefinition existingByUUID = null;

      for (final IcCubeSchedulerJobDefinition def : this.defs) {
        if (def.getUuid().equals(uuid)) {
          existingByUUID = def;
          break;
        }
      }

      // If validation throws OlapContextualBigException, it happens before the revision check and
      // the save, so the state and revision stay as they were.
      if (existingByUUID != null) {
        // duplicate
        final IcCubeSchedulerJobDefinition definition = existingByUUID.duplicate(uuid, null, true);

        // re validate
        IcCubeSchedulerDefinitionValidator.validateDefinition(null, definition, true);

        // schedule
        return saveAndScheduleJobDefinition(savedBy, callerRevNumber, definition);
      }

      return null;
    }
  }

  /**
   * Mirrors enable, but the copy gets false as its last argument. It returns null for an unknown
   * uuid.
   */
  @Nullable
  CdPair<Integer, IcCubeSchedulerJob> disableAndScheduleJobDefinition(final String savedBy,
                                                                      final int callerRevNumber,
                                                                      final String uuid) throws IcCubeSchedulerDefinitionErrorException, OlapContextualBigException {
    synchronized (this.globalLOCK) {
      // find by uuid
      IcCubeSchedulerJobDefinition existingByUUID = null;

      for (final IcCubeSchedulerJobDefinition def : this.defs) {
        if (def.getUuid().equals(uuid)) {
          existingByUUID = def;
          break;
        }
      }

      // As in enable, a validation failure leaves defs, jobs and revision unchanged.
      if (existingByUUID != null) {
        // duplicate
        final IcCubeSchedulerJobDefinition definition = existingByUUID.duplicate(uuid, null, false);

        // re validate
        IcCubeSchedulerDefinitionValidator.validateDefinition(null, definition, true);

        // schedule
        return saveAndScheduleJobDefinition(savedBy, callerRevNumber, definition);
      }

      return null;
    }
  }

  // ===================================================================================================================
  @Nullable
  private IcCubeSchedulerJob scheduleValidatedDefinition(final IcCubeSchedulerJobDefinition jobDefinition,
                                                         final boolean onReActivation) {
    // A disabled job still goes on to schedule(), which gives it a disabled trigger, unless it is
    // a load-schema job.
    if (!jobDefinition.isEnabled()) {
      OlapLoggers.SCHEDULER.info(this.logPrefix() + " not scheduled " + jobDefinition.getInfoForLogging());

      // disabled load-schema jobs are not scheduled; other disabled jobs get a disabled trigger
      if (jobDefinition instanceof IcCubeSchedulerLoadSchemaJobDefinition) {
        return null;
      }
    }

    // Any RuntimeException from building the business logic or scheduling becomes an invalid job
    // with UNEXPECTED_ERROR. The job list then always shows a failed definition.
    try {
      OlapLoggers.SCHEDULER.info(this.logPrefix() + " scheduling " + jobDefinition.getInfoForLogging());

      final IcCubeSchedulerJobBusinessLogic businessLogic = createJobBusinessLogic(jobDefinition);

      final IcCubeSchedulerJob scheduledJob = schedule(businessLogic, onReActivation);

      OlapLoggers.SCHEDULER.info(this.logPrefix() + " scheduling done " + jobDefinition.getInfoForLogging());

      return scheduledJob;
    } catch (final RuntimeException ex) {
      OlapLoggers.SCHEDULER.error(this.logPrefix() + " unexpected scheduling error for job : " + jobDefinition.getInfoForLogging(), ex);

      // The error carries only the exception message. The full stack trace goes to the log line
      // above.
      final IcCubeSchedulerDefinitionError error = new IcCubeSchedulerDefinitionError(IcCubeSchedulerDefinitionErrorCode.UNEXPECTED_ERROR, ex.getMessage());

      final IcCubeSchedulerInvalidJob scheduledJob = new IcCubeSchedulerInvalidJob(this.kind, jobDefinition, error);

      this.scheduledJobs.add(scheduledJob);

      return scheduledJob;
    }
  }

  // ===================================================================================================================
  @Nullable
  private IcCubeSchedulerJob scheduleValidatedDefinitionOutOfBand(final IcCubeSchedulerJobDefinition jobDefinition) {
    // Unlike the normal path, this skips the enabled check, so a disabled definition can still be
    // run once.
    try {
      OlapLoggers.SCHEDULER.info(this.logPrefix() + " out-of-band scheduling " + jobDefinition.getInfoForLogging());

      final IcCubeSchedulerJobBusinessLogic businessLogic = createJobBusinessLogic(jobDefinition);

      final IcCubeSchedulerJob scheduledJob = scheduleOutOfBand(businessLogic);

      OlapLoggers.SCHEDULER.info(this.logPrefix() + " out-of-band scheduling done " + jobDefinition.getInfoForLogging());

      return scheduledJob;
    } catch (final RuntimeException ex) {
      OlapLoggers.SCHEDULER.error(this.logPrefix() + " unexpected out-of-band scheduling error for job : " + jobDefinition.getInfoForLogging(), ex);

      final IcCubeSchedulerDefinitionError error = new IcCubeSchedulerDefinitionError(IcCubeSchedulerDefinitionErrorCode.UNEXPECTED_ERROR, ex.getMessage());

      final IcCubeSchedulerInvalidJob scheduledJob = new IcCubeSchedulerInvalidJob(this.kind, jobDefinition, error);

      // A failed out-of-band run is attached to a matching job like a successful one, not stored
      // in scheduledJobs.
      attachOutOfBandJob(scheduledJob);

      return scheduledJob;
    }
  }

  /**
   * Runs a known definition once, right away. It looks up by uuid when that is non-blank, else by
   * alert name. It returns null when neither is given or nothing matches, and the revision is not
   * checked or bumped.
   */
  @Nullable
  IcCubeSchedulerJob runOutOfBand(final String savedBy,
                                  final @Nullable String uuid,
                                  final @Nullable String name) throws IcCubeSchedulerDefinitionErrorException {
    synchronized (this.globalLOCK) {
      // by uuid
      if (CdStringUtils.isNotNullAndNotBlank(uuid)) {
        // find by uuid
        IcCubeSchedulerJobDefinition existingByUUID = null;

        for (final IcCubeSchedulerJobDefinition def : this.defs) {
          if (def.getUuid().equals(uuid)) {
            existingByUUID = def;
            break;
          }
        }

        if (existingByUUID != null) {
          return scheduleValidatedDefinitionOutOfBand(existingByUUID);
        }

        return null;
      }
      // by name
      else if (CdStringUtils.isNotNullAndNotBlank(name)) {
        // Only alert definitions have names here, and the first match wins.
        IcCubeSchedulerJobDefinition existingByNAME = null;

        // find by name
        for (final IcCubeSchedulerJobDefinition def : this.defs) {
          if (def instanceof IcCubeSchedulerAlertJobDefinition && ((IcCubeSchedulerAlertJobDefinition) def).getAlertName().equals(name)) {
            existingByNAME = def;
            break;
          }
        }

        if (existingByNAME != null) {
          return scheduleValidatedDefinitionOutOfBand(existingByNAME);
        }

        return null;
      }

      // Both uuid and name are blank or null.
      return null;
    }
  }

  // ===================================================================================================================
  void deleteJobDefinition(final String savedBy,
                           final @Nullable Integer callerRevNumber,
                           final String uuid) throws IcCubeSchedulerDefinitionErrorException {
    // Removes a job everywhere. It cancels the running job, deletes it from the file, then drops
    // both the definition and every job for that uuid. Without a caller revision, no optimistic
    // check or revision bump happens.
    synchronized (this.globalLOCK) {
      // check for optimistic locking if a caller revision is given
      if (callerRevNumber != null) {
        assertCallerRevNumber(callerRevNumber);
      }

      // cancel job
      cancelJob(uuid);

      // delete from file
      this.helper.deleteJobDefinition(savedBy, uuid);

      // remove definition
      this.defs.removeIf(def -> def.getUuid().equals(uuid));

      // remove from scheduled
      this.scheduledJobs.removeIf(job -> job.isForDefinition(uuid));
    }
  }

  // ===================================================================================================================
  void cancelAllJobs() {
    // Cancels every job but leaves them in scheduledJobs. reset() clears the list afterwards.
    synchronized (this.globalLOCK) {
      // all scheduled
      for (final IcCubeSchedulerJob scheduledJob : this.scheduledJobs) {
        cancelJob(scheduledJob);
      }
    }
  }

  /**
   * A failed cancel is logged and swallowed, so cancelAllJobs goes on with the remaining jobs.
   */
  void cancelJob(final IcCubeSchedulerJob scheduledJob) {
    try {
      scheduledJob.cancel();
    } catch (final RuntimeException ignored) {
      OlapLoggers.SCHEDULER.warn(this.logPrefix() + " cancel error [" + scheduledJob.getScheduledInfoForLogging() + "]", ignored);
    }
  }

  /**
   * Only the first job found for the uuid is cancelled. A missing uuid is a no-op.
   */
  private void cancelJob(final String uuid) {
    final IcCubeSchedulerJob job = getScheduledJob(uuid);
    if (job != null) {
      cancelJob(job);
    }
  }

  /**
   * Cancels before clearing, because once the list is empty nothing can reach the running jobs to
   * cancel them. The revision is not changed.
   */
  void reset() {
    synchronized (this.globalLOCK) {
      cancelAllJobs();
      this.defs.clear();
      this.scheduledJobs.clear();
      this.applyDefinitionErrors = null;
    }
  }

  /**
   * Optimistic check: the caller's revision must equal the current one, otherwise
   * OPTIMISTIC_LOCKING is thrown with both numbers. On success the revision moves up by one, which
   * makes every other holder of the old number stale.
   */
  private void assertCallerRevNumber(final int callerRevNumber) throws IcCubeSchedulerDefinitionErrorException {
    synchronized (this.globalLOCK) {
      if (callerRevNumber != this.currentRevNumber) {
        OlapLoggers.SCHEDULER.error(this.logPrefix() + " optimistic lock error [" + callerRevNumber + "] vs. [" + this.currentRevNumber + "]");
        throw new IcCubeSchedulerDefinitionErrorException(IcCubeSchedulerDefinitionErrorCode.OPTIMISTIC_LOCKING, callerRevNumber, this.currentRevNumber);
      }

      // For example, two editors both holding 7. The first passes and moves the revision to 8, and
      // the second then fails with 7 vs. 8.
      this.currentRevNumber++;
    }
  }

  /**
   * Binds the definition to this instance's engine and tenant.
   */
  IcCubeSchedulerJobBusinessLogic createJobBusinessLogic(final IcCubeSchedulerJobDefinition jobDefinition) {
    return IcCubeSchedulerJobBusinessLogics.createBusinessLogic(this.engine, this.tenant, jobDefinition);
  }

  // ===================================================================================================================
  IcCubeSchedulerJob scheduleOutOfBand(final @NotNull IcCubeSchedulerJobBusinessLogic businessLogic) {
    // A once trigger with a 0 ms delay runs the job as soon as an executor thread is free.
    final IcCubeSchedulerTriggerDefinition trigger = new IcCubeSchedulerOnceTriggerDefinition(0, TimeUnit.MILLISECONDS);

    // Looks up the same trigger map as regular scheduling, so a missing once-trigger entry would
    // fail here with the internal error.
    final IcCubeScheduler.TriggerScheduler triggerScheduler = triggerSchedulers.get(trigger.getClass());

    if (triggerScheduler == null) {
      throw new RuntimeException("internal error : unexpected scheduler trigger class : " + trigger.getClass().getName());
    }

    // The last flag is true here and false in schedule(), which marks this runnable as the
    // out-of-band one.
    final IcCubeSchedulerJobRunnable job = new IcCubeSchedulerJobRunnable(this.engine, this.tenant, businessLogic, true);

    final IcCubeSchedulerJob scheduledJob = triggerScheduler.schedule(this.scheduler, this.executorService, trigger, job, false);

    // The result is only attached to a matching regular job, not added to scheduledJobs. If no job
    // matches, it is just returned.
    attachOutOfBandJob(scheduledJob);

    return scheduledJob;
  }

  /**
   * Chooses the trigger, builds the runnable, hands both to the trigger scheduler on the shared
   * executor, and records the result in scheduledJobs.
   */
  IcCubeSchedulerJob schedule(final IcCubeSchedulerJobBusinessLogic businessLogic,
                              final boolean onReActivation) {
    final IcCubeSchedulerJobDefinition jobDefinition = businessLogic.getJobDefinition();

    final IcCubeSchedulerTriggerDefinition trigger;

    // Disabled definitions get a disabled trigger rather than being skipped, so they still have an
    // entry in scheduledJobs.
    if (!jobDefinition.isEnabled()) {
      trigger = new IcCubeSchedulerDisabledTriggerDefinition();
    } else {
      trigger = jobDefinition.getTrigger();
    }

    final IcCubeScheduler.TriggerScheduler triggerScheduler = triggerSchedulers.get(trigger.getClass());

    if (triggerScheduler == null) {
      throw new RuntimeException("internal error : unexpected scheduler trigger class : " + trigger.getClass().getName());
    }

    // onReActivation is passed on to the trigger scheduler. onSchemaLoaded sets it to true and all
    // other callers here pass false.
    final IcCubeSchedulerJobRunnable job = new IcCubeSchedulerJobRunnable(this.engine, this.tenant, businessLogic, false);

    final IcCubeSchedulerJob scheduledJob = triggerScheduler.schedule(this.scheduler, this.executorService, trigger, job, onReActivation);

    // Recording happens after scheduling, so a scheduling exception leaves nothing in the list.
    // The caller then adds an invalid job instead.
    onJobScheduled(scheduledJob);

    return scheduledJob;
  }

  /**
   * Takes the lock itself, because schedule() can also be reached from the re-scheduler thread in
   * onSchemaLoaded.
   */
  private void onJobScheduled(final IcCubeSchedulerJob scheduledJob) {
    OlapLoggers.SCHEDULER.info(this.logPrefix() + " scheduled " + scheduledJob.getScheduledInfoForLogging());

    synchronized (this.globalLOCK) {
      // store scheduled job
      this.scheduledJobs.add(scheduledJob);
    }
  }

  /**
   * Attaches to the first job for which isAttachedTo returns true and stops there. It does not
   * lock itself; in this class its callers hold globalLOCK.
   */
  void attachOutOfBandJob(final IcCubeSchedulerJob outOfBand) {
    for (final IcCubeSchedulerJob job : this.scheduledJobs) {
      if (job.isAttachedTo(outOfBand)) {
        job.attachOutOfBandJob(outOfBand);
        break;
      }
    }
  }

  /**
   * Called on an executor thread when a future finishes. It forwards to the first job bound to
   * that future and ignores futures with no matching job.
   */
  void onTaskDone(final ScheduledFuture<?> task) {
    synchronized (this.globalLOCK) {
      for (final IcCubeSchedulerJob job : this.scheduledJobs) {
        if (job.isBoundTo(task)) {
          OlapLoggers.SCHEDULER.info(logPrefix() + " job completed [" + job.getScheduledInfoForLogging() + "]");

          job.onTaskDone(task);
          break;
        }
      }
    }
  }

  // ===================================================================================================================
  int getCurrentRevNumber() {
    // Callers pass this value back as callerRevNumber to the edit methods.
    synchronized (this.globalLOCK) {
      return this.currentRevNumber;
    }
  }

  /**
   * Counts entries in scheduledJobs that are not done, including placeholders and disabled-trigger
   * jobs if they report not done.
   */
  public int getActiveJobCount() {
    synchronized (this.globalLOCK) {
      int count = 0;

      for (final IcCubeSchedulerJob scheduledJob : this.scheduledJobs) {
        if (!scheduledJob.isDone()) {
          count++;
        }
      }

      return count;
    }
  }

  /**
   * Returns the internal list itself, not a copy. It is null when the last apply had no file-level
   * error.
   */
  @Nullable
  List<OlapContextualError> getApplyDefinitionErrors() {
    synchronized (this.globalLOCK) {
      return applyDefinitionErrors;
    }
  }

  /**
   * A new list, so callers can iterate without the lock. The definition objects inside are the
   * same ones kept in defs.
   */
  List<IcCubeSchedulerJobDefinition> getScheduleJobDefinitions() {
    synchronized (this.globalLOCK) {
      return new ArrayList<>(this.defs);
    }
  }

  /**
   * First definition with the given uuid, or null.
   */
  @Nullable
  IcCubeSchedulerJobDefinition getScheduleJobDefinition(final String uuid) {
    synchronized (this.globalLOCK) {
      for (final IcCubeSchedulerJobDefinition def : this.defs) {
        if (def.getUuid().equals(uuid)) {
          return def;
        }
      }

      return null;
    }
  }

  /**
   * Same lookup as the uuid overload, by the definition's uuid.
   */
  @Nullable
  IcCubeSchedulerJob getScheduledJob(final IcCubeSchedulerJobDefinition definition) {
    return getScheduledJob(definition.getUuid());
  }

  /**
   * First job for the uuid in list order. An invalid placeholder counts as a match.
   */
  @Nullable
  IcCubeSchedulerJob getScheduledJob(final String definitionUuid) {
    synchronized (this.globalLOCK) {
      for (final IcCubeSchedulerJob scheduledJob : this.scheduledJobs) {
        if (scheduledJob.isForDefinition(definitionUuid)) {
          return scheduledJob;
        }
      }

      return null;
    }
  }

  /**
   * Finds a job that is still running or pending and loads the given schema factory file, matched
   * together with the backup directory.
   */
  @Nullable
  IcCubeSchedulerJob getActiveScheduledJobForLoadSchema(final File factory) {
    // Reads directories outside the lock, and needs it to be set.
    final File backups = this.directories.getBackupDirectory();

    synchronized (this.globalLOCK) {
      for (final IcCubeSchedulerJob scheduledJob : this.scheduledJobs) {
        if (!scheduledJob.isDone() && scheduledJob.isForLoadSchema(backups, factory)) {
          return scheduledJob;
        }
      }

      return null;
    }
  }

  // ===================================================================================================================
  void onSchemaLoaded(final OlapSchema schema) {
    // Only schema schedulers re-arm jobs after a load. Other kinds ignore the event.
    if (this.kind == IcCubeSchedulerKind.SCHEMAS) {
      IcCubeSchedulerJob job = null;

      synchronized (this.globalLOCK) {
        for (final IcCubeSchedulerJob scheduledJob : this.scheduledJobs) {
          // Keeps only jobs that are done and enabled. A job that is still pending or running is
          // left alone.
          if (!scheduledJob.isDone() || !scheduledJob.isEnabled()) {
            continue;
          }

          final IcCubeSchedulerTriggerDefinition trigger = scheduledJob.getTrigger();

          // only unbounded triggers
          if (!trigger.isUnbounded()) {
            continue;
          }

          // Only unbounded-trigger jobs reach here. A match needs both the backup directory and
          // the loaded schema's factory XML file, so only the job that loads this schema is
          // re-armed.
          final File backups = this.directories.getBackupDirectory();

          final IOlapBuilderSchemaDefFactory factory = schema.getDefinitionFactory();
          final File factoryFile = factory.getXmlFile();

          if (scheduledJob.isForLoadSchema(backups, factoryFile)) {
            job = scheduledJob;
            break;
          }
        }

        // The job is removed under the lock before re-scheduling, so the rescheduled job can be
        // added without leaving the finished one alongside it.
        if (job != null) {
          OlapLoggers.SCHEDULER.info(this.logPrefix() + " will re-schedule for schema [" + schema.getName() + "] " + job.getScheduledInfoForLogging());

          // remove from scheduled job
          this.scheduledJobs.remove(job);
        }
      }

      // The re-scheduling runs outside globalLOCK. scheduleValidatedDefinition reaches
      // onJobScheduled, which takes the lock on its own.
      if (job != null) {
        final IcCubeSchedulerJobDefinition definition = job.getDefinition();

        // Clears the definition's scheduled info before it is scheduled again.
        definition.setScheduledInfo(null);

        // Scheduling runs on its own named thread with onReActivation true, so the caller of
        // onSchemaLoaded does not wait for it. Runtime errors there are only logged.
        new Thread(
                () -> {
                  try {
                    scheduleValidatedDefinition(definition, true);
                  } catch (final RuntimeException ex) {
                    OlapLoggers.SCHEDULER.error("unexpected re-schedule error", ex);
                  }
                }, "Schema Re-Scheduler for " + schema.getName()).start();
      }
    }
  }
}
