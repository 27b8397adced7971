/*
 * Serves static files from a given base resource under the /icCube context path, with no directory
 * listings and no welcome files. A customized ResourceService changes two steps. Welcome targets
 * are first offered back to the whole server as a rewritten request. Response headers come from
 * the reporting configuration when one is given. Without a configuration the default headers are
 * kept and a one-year public cache policy is set. handle adds a debug line for each request this
 * context served.
 */
package rallemex.iccube.server.http;

import rallemex.iccube.gwt.server.reporting.component.OlapReportHeaderConfiguration;
import rallemex.iccube.gwt.server.reporting.component.OlapReportHeadersConfiguration;
import rallemex.iccube.gwt.server.reporting.component.OlapReportingComponentConfiguration;
import rallemex.iccube.olap.loggers.OlapLoggers;

import java.util.List;

import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpURI;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.ResourceService;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.Callback;
import org.jetbrains.annotations.Nullable;

public class IcCubeWebPubResourceHandler extends ContextHandler {

    public IcCubeWebPubResourceHandler(
            @Nullable OlapReportingComponentConfiguration configuration,
            String baseResourceAsString
    ) {

        ResourceHandler rsc = new ResourceHandler() {

            @Override
            protected ResourceService newResourceService() {
                return new ResourceService() {

                    /**
                     * Lets the server handle the welcome target before falling back to the default handling.
                     */
                    @Override
                    protected void rehandleWelcome(Request request, Response response, Callback callback, String welcomeTarget) throws Exception {
                        // Keeps the scheme, host and port of the original URI and replaces only
                        // the path and query with the welcome target.
                        HttpURI newHttpURI = HttpURI.build(request.getHttpURI()).pathQuery(welcomeTarget);

                        Request newRequest = Request.serveAs(request, newHttpURI);
                        //now try from the server
                        if (getServer().handle(newRequest, response, callback)) {
                            //got it, finish here
                            return;
                        }

                        //fallback to original super-call
                        super.rehandleWelcome(request, response, callback, welcomeTarget);
                    }

                    /**
                     * Adds the configured application headers; without a configuration the default headers are used.
                     */
                    @Override
                    protected void putHeaders(Response response) {
                        // With a configuration, super.putHeaders is skipped, so this method adds
                        // only the configured app headers; add appends, so a name listed twice
                        // yields two header fields.
                        if (configuration != null) {
                            HttpFields.Mutable headers = response.getHeaders();

                            OlapReportHeadersConfiguration appHeaders = configuration.getAppHeaders();
                            for (OlapReportHeaderConfiguration header : appHeaders.getHeaders()) {
                                String name = header.getName();
                                String value = header.getValue();
                                headers.add(name, value);
                            }
                        } else {
                            super.putHeaders(response);
                        }
                    }
                };
            }
        };

        rsc.setDirAllowed(false);
        rsc.setBaseResourceAsString(baseResourceAsString);
        // No welcome file names are configured, so no index file is looked up for directory paths.
        rsc.setWelcomeFiles(List.of());

        if (configuration == null) {
            // 31536000 seconds is 365 days; this policy applies only when there is no
            // configuration.
            rsc.setCacheControl("public, max-age=31536000");
        }

        setContextPath("/icCube");
        setHandler(rsc);
    }

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        boolean gotIt = super.handle(request, response, callback);

        // gotIt is false when the context path did not match or nothing served the request, so
        // only served paths are logged.
        if (gotIt && OlapLoggers.REQUEST.isDebugEnabled()) {
            OlapLoggers.REQUEST.debug("[static] %s GOT %s".formatted(getContextPath(), Request.getPathInContext(request)));
        }

        return gotIt;
    }
}
