/*
 * Binds a print request to its session context through the shared superclass. The constructor is
 * protected, so only classes in this package or subclasses can create one.
 */
package rallemex.iccube.server.request.request.print;

import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

public class IcCubePrintServerRequestContext
  extends IcCubeServerRequestContext<IcCubePrintServerRequest,IcCubePrintServerRequestReply> {

  protected IcCubePrintServerRequestContext(IcCubeServerSessionContext sessionContext, IcCubePrintServerRequest request) {
    super(sessionContext, request);
  }

  @Override
  public IcCubePrintServerRequestReply getRequestReply() {
    throw new RuntimeException("not yet");
  }
}
