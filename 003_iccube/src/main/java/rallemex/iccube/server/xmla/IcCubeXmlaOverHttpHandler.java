/*
 * Serves XMLA requests arriving over HTTP as a servlet built on IcCubeServlet. It tags them with
 * the XMLA request type and hands each one, with its response, to the XMLA request processor taken
 * from the application context.
 */
package rallemex.iccube.server.xmla;

import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.http.IcCubeServlet;
import rallemex.iccube.server.request.processor.xmla.IcCubeXmlaRequestProcessor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class IcCubeXmlaOverHttpHandler extends IcCubeServlet {

    private static final long serialVersionUID = 4612893232207602081L;

    @Override
    public OlapRequestType getRequestType() {
        return OlapRequestType.XMLA;
    }

    @Override
    protected void doHandle(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The processor is looked up on every request rather than held in a field, so this handler
        // keeps no state of its own.
        IcCubeServerApplicationContext appContext = getAppContext();
        IcCubeXmlaRequestProcessor processor = appContext.getXmlaRequestProcessor();
        processor.processXmlaRequest(request, response);
    }
}
