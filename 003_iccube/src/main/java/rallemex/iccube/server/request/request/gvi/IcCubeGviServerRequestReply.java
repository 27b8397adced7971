/*
 * Holds the GVI response that a task reports for a server request. reportResponse stores it,
 * hasResponse, getResponse and isMdxOnError read it, and release frees the response before
 * releasing the base reply.
 */
package rallemex.iccube.server.request.request.gvi;

import rallemex.iccube.request.request.IcCubeRequestReply;
import rallemex.iccube.request.task.IcCubeTask;
import rallemex.iccube.server.gvi.request.common.GviResponse;

import org.jetbrains.annotations.Nullable;

public class IcCubeGviServerRequestReply extends IcCubeRequestReply {

  @Nullable
  private GviResponse response;

  public IcCubeGviServerRequestReply(IcCubeGviServerRequest request) {
    super(request);
  }

  /**
   * False while no response has been reported; otherwise it is the response's own MDX error flag.
   */
  public boolean isMdxOnError() {
    return response != null && response.isMdxOnError();
  }

  @Override
  public boolean hasResponse() {
    return response != null;
  }

  @Nullable
  public GviResponse getResponse() {
    return response;
  }

  public void reportResponse(IcCubeTask task, GviResponse r) {
    this.response = r;
  }

  @Override
  public void release() {
    try {
      if (response != null) {
        response.release();
      }
      super.release();
    } catch (Exception e) {
    }
  }
}
