/*
 * Defines the contract for server-side handlers that take a GWT request and produce the reply type
 * that request is bound to.
 */
package rallemex.iccube.gwt.server.requesthandler.common;

import rallemex.iccube.gwt.base.shared.comm.request.GwtQuery;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

public interface GwtQueryHandler<REQUEST extends GwtQuery<REPLY>, REPLY extends GwtInfo> {

    REPLY handle(IcCubeGwtServerRequestContext requestContext, REQUEST request);

}
