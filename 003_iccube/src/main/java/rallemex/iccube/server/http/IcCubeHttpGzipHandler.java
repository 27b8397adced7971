package rallemex.iccube.server.http;

import org.eclipse.jetty.server.handler.gzip.GzipHandler;

/**
 * Compresses the responses (Jetty's gzip handler with its defaults); used when compression is enabled.
 */
public class IcCubeHttpGzipHandler extends GzipHandler {
}
