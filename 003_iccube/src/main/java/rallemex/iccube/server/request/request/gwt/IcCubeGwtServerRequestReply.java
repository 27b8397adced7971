/*
 * Collects the outcome of a GWT request: the GwtInfo response sent back and, optionally, the task
 * that produced it. Schema life-cycle status and phase are derived from these two fields on demand
 * rather than stored.
 */
package rallemex.iccube.server.request.request.gwt;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLifeCycleReply;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLoadStatus;
import rallemex.iccube.request.request.IcCubeRequestReply;
import rallemex.iccube.request.task.IcCubeTask;

import org.jetbrains.annotations.Nullable;

public class IcCubeGwtServerRequestReply
  extends IcCubeRequestReply {

  @Nullable
  private IcCubeTask<?> task;

  @Nullable
  private GwtInfo response;

  public IcCubeGwtServerRequestReply(IcCubeGwtServerRequest request) {
    super(request);
  }

  public boolean isMdxOnError() {
    return false;
  }

  @Override
  public boolean hasResponse() {
    return this.response != null;
  }

  @Nullable
  public GwtInfo getResponse() {
    return this.response;
  }

  /**
   * Replaces only the response; a task stored by an earlier call of the two-argument overload is
   * kept.
   */
  public void reportResponse(GwtInfo response) {
    this.response = response;
  }

  public void reportResponse(@Nullable IcCubeTask<?> task, GwtInfo response) {
    this.task = task;
    this.response = response;
  }

  /**
   * Only a GwtSchemaLifeCycleReply yields a status. Its status enum is mapped by constant name
   * onto OlapSchemaLoadStatus, so valueOf throws IllegalArgumentException if a name has no match.
   * Any other response, or a null one, gives null.
   */
  @Nullable
  public OlapSchemaLifeCycleStatus getSchemaLifeCycleStatus() {

    if (this.response instanceof GwtSchemaLifeCycleReply) {
      GwtSchemaLifeCycleReply lifeCycleReply = (GwtSchemaLifeCycleReply)this.response;
      OlapSchemaLoadStatus loadStatus = OlapSchemaLoadStatus.valueOf(lifeCycleReply.getStatus().name());
      return new OlapSchemaLifeCycleStatus(lifeCycleReply.getSchema(), loadStatus);
    }

    return null;
  }

  @Nullable
  public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
    return (this.task != null) ? this.task.getSchemaLifeCycleStatusPhase() : null;
  }
}
