/*
 * Puts together the servlets of the UX layer from a runtime, a temp directory, a configuration and
 * optional MIME types. The static-content servlet is created only when the configuration has a
 * static section, so its getter may return null. The API servlet and the REST API servlet are
 * always created and take none of these inputs.
 */
package rallemex.iccube.ux.processor;

import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.configuration.IcCubeMimeTypesConfiguration;
import rallemex.iccube.ux.processor.conf.UxComponentConfiguration;
import rallemex.iccube.ux.processor.servlet.UxApiServlet;
import rallemex.iccube.ux.processor.servlet.UxRestApiServlet;
import rallemex.iccube.ux.processor.servlet.UxStaticServlet;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class UxComponent {

    private final UxComponentConfiguration configuration;

    @Nullable
    private final UxStaticServlet staticServlet;

    private final UxApiServlet apiServlet;
    private final UxRestApiServlet restApiServlet;

    public UxComponent(OlapRuntime runtime, File tmpDirectory, UxComponentConfiguration configuration, @Nullable IcCubeMimeTypesConfiguration mimeTypes) {
        this.configuration = configuration;
        // No static configuration means no static servlet; callers must handle a null
        // `getStaticServlet()`.
        if (configuration.getUxStaticConf() != null) {
            this.staticServlet = new UxStaticServlet(runtime, tmpDirectory, configuration, mimeTypes);
        } else {
            this.staticServlet = null;
        }

        // Both API servlets are created without arguments, whatever the configuration holds.
        this.apiServlet = new UxApiServlet();
        this.restApiServlet = new UxRestApiServlet();
    }

    public UxComponentConfiguration getConfiguration() {
        return configuration;
    }

    @Nullable
    public UxStaticServlet getStaticServlet() {
        return staticServlet;
    }

    public UxApiServlet getApiServlet() {
        return apiServlet;
    }

    public UxRestApiServlet getRestApiServlet() {
        return restApiServlet;
    }

}
