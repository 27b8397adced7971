package rallemex.iccube.server.http;

import org.eclipse.jetty.server.handler.CrossOriginHandler;

/**
 * Jetty's CORS handler set up from the cross-origin section of the configuration.
 */
public class IcCubeHttpCrossOriginHandler extends CrossOriginHandler {

    public IcCubeHttpCrossOriginHandler(IcCubeCrossOriginConfiguration configuration) {
        configuration.configure(this);
    }
}
