/*
 * Pairs a generic server request with its reply. The session context and request go to the shared
 * superclass, and one reply bound to the request is built at construction and returned by every
 * getRequestReply call.
 */
package rallemex.iccube.server.request.request.other;

import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

public class IcCubeOtherServerRequestContext
  extends IcCubeServerRequestContext<IcCubeOtherServerRequest,IcCubeOtherServerRequestReply> {

  private final IcCubeOtherServerRequestReply reply;

  public IcCubeOtherServerRequestContext(IcCubeServerSessionContext sessionContext, IcCubeOtherServerRequest request) {
    super(sessionContext, request);
    this.reply = new IcCubeOtherServerRequestReply(request);
  }

  @Override
  public IcCubeOtherServerRequestReply getRequestReply() {
    return this.reply;
  }
}
