/*
 * Reads the body of a JSON POST request into a parameter map. A non-POST request, a content type
 * that does not start with "application/json", a body that parses to null, or an IOException
 * (which is logged) all yield a new empty mutable map. Only IOException is caught, so a Gson parse
 * failure propagates to the caller.
 */
package rallemex.iccube.ux.processor;

import com.google.gson.Gson;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.ux.common.json.UxJsonUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public abstract class UxServerRequestJsonParams {

    public static Map<String, ?> create(final HttpServletRequest request) {
        if ("POST".equalsIgnoreCase(request.getMethod())) {
            final String contentType = request.getContentType();
            // The prefix test also accepts a content type with parameters, such as
            // "application/json; charset=UTF-8".
            if ((contentType != null) && contentType.startsWith("application/json")) {
                try {
                    // The whole body is read through the reader; under the servlet API the body
                    // cannot then also be read through getInputStream.
                    final String json = IOUtils.toString(request.getReader());
                    final Gson gson = UxJsonUtils.gson().create();
                    @SuppressWarnings("unchecked")
                    final Map<String, ?> params = gson.fromJson(json, Map.class);
                    // An empty body or the JSON literal null makes Gson return null, which is
                    // turned into an empty map.
                    return (params != null) ? params : new HashMap<>();
                } catch (IOException ex) {
                    OlapLoggers.UX_REQUEST.error("[UX] unexpected error while processing the POST body", ex);
                }
            }
        }
        return new HashMap<>();
    }
}
