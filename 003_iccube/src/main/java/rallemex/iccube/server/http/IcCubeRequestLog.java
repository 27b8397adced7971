package rallemex.iccube.server.http;

import rallemex.iccube.olap.loggers.OlapLoggers;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.RequestLog;
import org.eclipse.jetty.server.Response;

/**
 * Logs each HTTP request (method, URI, status, remote address) at debug level.
 */
public class IcCubeRequestLog implements RequestLog {

    private static final Logger LOGGER = OlapLoggers.HTTP_REQUEST;

    @Override
    public void log(Request request, Response response) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(request.getMethod() + " " + request.getHttpURI() + " " + response.getStatus()
                    + " [" + Request.getRemoteAddr(request) + "]");
        }
    }
}
