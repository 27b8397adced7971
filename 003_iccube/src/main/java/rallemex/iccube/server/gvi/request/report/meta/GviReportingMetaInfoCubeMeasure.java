/*
 * Describes a measure as a free-form map of named properties.
 */
package rallemex.iccube.server.gvi.request.report.meta;

import java.util.HashMap;

public class GviReportingMetaInfoCubeMeasure extends HashMap<String, Object> {}
