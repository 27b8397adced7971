/*
 * Reply for generic requests that never reports a response and never flags an MDX error, whatever
 * the request did.
 */
package rallemex.iccube.server.request.request.other;

import rallemex.iccube.request.request.IcCubeRequestReply;

public class IcCubeOtherServerRequestReply
  extends IcCubeRequestReply {

  public IcCubeOtherServerRequestReply(IcCubeOtherServerRequest request) {
    super(request);
  }

  @Override
  public boolean hasResponse() {
    return false;
  }

  public boolean isMdxOnError() {
    return false;
  }
}
