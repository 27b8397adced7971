/*
 * Holds the outcome of one UX server request: the task that ran it and the UxReply it produced,
 * both set together by reportResponse and both null until then. The error and schema life-cycle
 * queries read through these two fields and return false or null while nothing has been reported.
 * release frees the reply before the inherited resources.
 */
package rallemex.iccube.ux.processor;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.request.request.IcCubeRequestReply;
import rallemex.iccube.request.task.IcCubeTask;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxServerRequestReply
  extends IcCubeRequestReply {

  @Nullable
  private IcCubeTask<?> task;
  @Nullable
  private UxReply response;

  public UxServerRequestReply(UxServerRequest request) {
    super(request);
  }

  public boolean isMdxOnError() {
    return response != null
            && response.isMdxOnError();
  }

  @Override
  public boolean hasResponse() {
    return response != null;
  }

  @Nullable
  public UxReply getResponse() {
    return response;
  }

  public void reportResponse(IcCubeTask task, UxReply response) {
    this.task = task;
    this.response = response;
  }

  @Nullable
  public OlapSchemaLifeCycleStatus getSchemaLifeCycleStatus() {
    return (response != null) ? response.extractSchemaLifeCycleStatus() : null;
  }

  @Nullable
  public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
    // The phase comes from the task, while the status above comes from the reply, so each depends
    // on a different argument given to reportResponse.
    return (task != null) ? task.getSchemaLifeCycleStatusPhase() : null;
  }

  @Override
  public void release() {
    // Exceptions from either release are swallowed, so this method never throws; if the reply's
    // release throws, super.release is not reached.
    try {
      if (response != null) {
        response.release();
      }
      super.release();
    } catch ( Exception ignored ) {
      /*falls through*/
    }
  }
}
