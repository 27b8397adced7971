/*
 * Defines a generic server request of the OTHER category and kind that carries no schema and no
 * MDX, logs to the requests logger, and is neither UI-monitored nor part of a schema life cycle.
 * Task scheduling setup returns true without doing anything, and setupTasks leaves the task list
 * untouched. Each method here therefore acts as a default that a subclass can override.
 */
package rallemex.iccube.server.request.request.other;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.request.IcCubeRequestCategory;
import rallemex.iccube.request.request.IcCubeRequestKind;
import rallemex.iccube.server.request.request.common.IcCubeServerRequest;
import rallemex.iccube.server.request.task.IcCubeServerTask;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class IcCubeOtherServerRequest
  extends IcCubeServerRequest<IcCubeOtherServerRequest,IcCubeOtherServerRequestReply,IcCubeOtherServerRequestContext> {

  public IcCubeOtherServerRequest(OlapRequestId requestId) {
    super(requestId);
  }

  @Nullable
  public String getSchema() {
    return null;
  }

  @Nullable
  public String getMdxForCancelReport() {
    return null;
  }

  public boolean isUiMonitored() {
    return false;
  }

  public IcCubeRequestCategory getCategory() {
    return IcCubeRequestCategory.OTHER;
  }

  public IcCubeRequestKind getKind() {
    return IcCubeRequestKind.OTHER;
  }

  /**
   * Uses the runtime class, so a subclass reports its own simple name, for example
   * IcCubeTableExportCsvServerRequest, without needing to override this.
   */
  public String getInternalTypeName() {
    return this.getClass().getSimpleName();
  }

  public String getUserFriendlyTypeName() {
    return "Other Request";
  }

  @Override
  public Logger getLogger() {
    return OlapLoggers.REQUESTS;
  }

  @Override
  public String getLoggerInfo() {
    return "Other request";
  }

  @Override
  public boolean isSchemaLifeCycle() {
    return false;
  }

  @Override
  protected String getSchemaLifeCycleName() {
    return null;
  }

  @Override
  protected OlapSchemaLifeCycleStatus getSchemaLifeCycleStatus(IcCubeOtherServerRequestContext requestContext) {
    return null;
  }

  @Override
  protected OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase(IcCubeOtherServerRequestContext requestContext) {
    return null;
  }

  /**
   * Returns true without reading the context, whatever state the request is in.
   */
  @Override
  protected boolean unsafeSetupTaskSchedulingInfo(IcCubeOtherServerRequestContext requestContext)
    throws Exception {
    return true;
  }

  /**
   * Adds nothing, so the list passed in is left exactly as it was given.
   */
  @Override
  protected void setupTasks(List<IcCubeServerTask> task, IcCubeOtherServerRequestContext requestContext) {
  }
}
