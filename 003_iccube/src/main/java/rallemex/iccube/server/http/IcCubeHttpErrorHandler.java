package rallemex.iccube.server.http;

import java.io.File;

import org.eclipse.jetty.server.handler.ErrorHandler;

/**
 * Server-wide error page: no stack traces nor servlet names are shown to the client.
 */
public class IcCubeHttpErrorHandler extends ErrorHandler {

    public IcCubeHttpErrorHandler(File installWebDirectory) {
        setShowStacks(false);
        setShowMessageInTitle(false);
    }
}
