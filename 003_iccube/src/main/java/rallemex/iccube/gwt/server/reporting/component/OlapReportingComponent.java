/*
 * Builds the reporting and help servlets from one configuration and keeps them together. Both
 * servlets receive the same configuration instance that getConfiguration returns, so the headers
 * they send come from one place.
 */
package rallemex.iccube.gwt.server.reporting.component;

import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.configuration.IcCubeMimeTypesConfiguration;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class OlapReportingComponent {

    private final OlapReportingComponentConfiguration configuration;

    private final OlapReportingServlet reportingServlet;
    private final OlapHelpServlet helpServlet;

    public OlapReportingComponent( final OlapRuntime runtime, final File tmpDirectory, final File docsRepository, final OlapReportingComponentConfiguration configuration, @Nullable  final IcCubeMimeTypesConfiguration mimeTypes ) {
        this.configuration = configuration;

        reportingServlet = new OlapReportingServlet( configuration, mimeTypes );
        // Only the help servlet needs the runtime and the docs repository, which it uses to locate
        // its two help roots.
        helpServlet = new OlapHelpServlet( runtime, tmpDirectory, docsRepository, configuration, mimeTypes );
    }

    public OlapReportingComponentConfiguration getConfiguration() {
        return configuration;
    }

    public OlapReportingServlet getReportingServlet() {
        return reportingServlet;
    }

    public OlapHelpServlet getHelpServlet() {
        return helpServlet;
    }

}
