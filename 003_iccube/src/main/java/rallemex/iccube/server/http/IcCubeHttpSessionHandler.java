package rallemex.iccube.server.http;

import org.eclipse.jetty.ee10.servlet.SessionHandler;

/**
 * The session handler of the servlet context; its settings (cookie, timeout, tracking modes) are
 * applied by IcCubeHttpComponent.
 */
public class IcCubeHttpSessionHandler extends SessionHandler {
}
