/*
 * Reply type for print requests; it is built from the print request and never flags an MDX error.
 */
package rallemex.iccube.server.request.request.print;

import rallemex.iccube.request.request.IcCubeRequestReply;

public class IcCubePrintServerRequestReply
  extends IcCubeRequestReply {

  public IcCubePrintServerRequestReply(IcCubePrintServerRequest request) {
    super(request);
  }

  @Override
  public boolean hasResponse() {
    throw new RuntimeException("not yet");
  }

  public boolean isMdxOnError() {
    return false;
  }
}
