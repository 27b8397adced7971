/*
 * Records the outcome of one alert job run. A success notes whether an alert was raised; a failure
 * carries short and full error text. A later flag marks a PDF error. Once the business logic ends,
 * onBusinessLogicCompleted turns a failure or a PDF error into an
 * IcCubeSchedulerJobRunnableException, unless the job definition continues on error.
 */
package rallemex.iccube.server.scheduler.runtime;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;

import org.jetbrains.annotations.Nullable;

public class IcCubeSchedulerAlertJobRunInfo extends IcCubeSchedulerJobRunInfo {

  public enum Kind {
    OK,
    KO;
  }

  private final Kind    kind;
  private final boolean alerted;
  private final @Nullable String error;
  private final @Nullable String fullError;

  /**
   * Volatile because it is set after construction, possibly from a thread other than the one
   * reading it in onBusinessLogicCompleted.
   */
  private volatile boolean pdfOnError;

  private IcCubeSchedulerAlertJobRunInfo(long startTimeMs, String requestUuid, Kind kind, boolean alerted, @Nullable String error, @Nullable String fullError) {
    super(startTimeMs, requestUuid);
    this.kind = kind;
    this.alerted = alerted;
    this.error = error;
    this.fullError = fullError;
    this.pdfOnError = false;
  }

  /**
   * A success never carries error text.
   */
  public static IcCubeSchedulerAlertJobRunInfo success(long startTimeMs, String requiredUuid, boolean alerted) {
    return new IcCubeSchedulerAlertJobRunInfo(startTimeMs, requiredUuid, Kind.OK, alerted, null, null);
  }

  /**
   * A failure is always recorded as not alerted.
   */
  public static IcCubeSchedulerAlertJobRunInfo failure(long startTimeMs, String requiredUuid, @Nullable String error, @Nullable String fullError) {
    return new IcCubeSchedulerAlertJobRunInfo(startTimeMs, requiredUuid, Kind.KO, false, error, fullError);
  }

  public boolean isOnError() {
    return Kind.OK != kind;
  }

  public @Nullable String getError() {
    return error;
  }

  public @Nullable String getFullError() {
    return fullError;
  }

  public boolean isAlerted() {
    return alerted;
  }

  public void setPdfOnError() {
    this.pdfOnError = true;
  }

  private boolean isOnPdfError() {
    return pdfOnError;
  }

  @Override
  public void onBusinessLogicCompleted(IcCubeSchedulerJobRunnable runnable) {
    final IcCubeSchedulerJobDefinition jobDefinition = runnable.getJobDefinition();
    // Returns quietly only when the run succeeded and no PDF error was flagged. A PDF error alone
    // is enough to go on.
    if(!isOnError() && !this.isOnPdfError())
      return;
    if(jobDefinition.isContinueOnError()) {
      return;
    }
    final String message;
    // When both a failure and a PDF error are present, the message names the PDF error.
    message = "%s task completed on %s : task details : %s".formatted(runnable.kind(), this.isOnPdfError() ? "PDF error" : "error", jobDefinition.getInfoForLogging());
    OlapLoggers.SCHEDULER.warn(message);
    // Thrown after the warning is logged, to signal the runnable that the task ended on error.
    throw new IcCubeSchedulerJobRunnableException(runnable, message);
  }

  @Override
  public String toString() {
    return super.toString();
  }

}
