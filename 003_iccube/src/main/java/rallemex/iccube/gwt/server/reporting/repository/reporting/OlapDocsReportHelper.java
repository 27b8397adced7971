/*
 * Holds the path entry for the extension that marks report documents; the private constructor
 * blocks instantiation.
 */
package rallemex.iccube.gwt.server.reporting.repository.reporting;

import rallemex.iccube.fs.OlapPathEntry;

public abstract class OlapDocsReportHelper {

    // Members

    public static final OlapPathEntry REPORT_EXTENSION = OlapPathEntry.create(".icc-report");

    // Constructors

    private OlapDocsReportHelper() {
        // empty
    }
}
