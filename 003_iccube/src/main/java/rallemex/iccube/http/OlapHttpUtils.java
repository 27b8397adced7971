package rallemex.iccube.http;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Helpers on HTTP requests for logging.
 */
public final class OlapHttpUtils {

    /**
     * Headers set by proxies / load balancers with the address of the client, most used first.
     */
    private static final String[] CLIENT_IP_HEADERS = {
        "X-Forwarded-For",
        "Proxy-Client-IP",
        "WL-Proxy-Client-IP",
        "HTTP_CLIENT_IP",
        "HTTP_X_FORWARDED_FOR",
    };

    private OlapHttpUtils() {
    }

    /**
     * The client address given by a proxy header (its first entry) else the remote address of the
     * connection.
     */
    public static String getClientIpAddr(HttpServletRequest request) {
        for (String header : CLIENT_IP_HEADERS) {
            final String value = request.getHeader(header);
            if (value != null && !value.isBlank() && !"unknown".equalsIgnoreCase(value)) {
                final int comma = value.indexOf(',');
                return (comma == -1 ? value : value.substring(0, comma)).trim();
            }
        }
        return request.getRemoteAddr();
    }

    /**
     * Logs the method, URI and client address of the request at info level.
     */
    public static void logINFO(Logger logger, HttpServletRequest request) {
        if (logger.isInfoEnabled()) {
            final String query = request.getQueryString();
            logger.info("[http] " + request.getMethod() + " " + request.getRequestURI() + (query != null ? "?" + query : "") + " [client-addr:" + getClientIpAddr(request) + "]");
        }
    }
}
