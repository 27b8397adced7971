/*
 * Holds a cube's caption, name and unique name with lists of its dimension and measure
 * descriptions. All are package-visible fields set once by the constructor, and the lists are
 * stored as given.
 */
package rallemex.iccube.server.gvi.request.report.meta;

import java.util.List;

public class GviReportingMetaInfoCube {

  final String caption;
  final String name;
  final String uniqueName;
  final List<GviReportingMetaInfoCubeDimension> dimensions;
  final List<GviReportingMetaInfoCubeMeasure> measures;

  public GviReportingMetaInfoCube( String caption, String name, String uniqueName,
                                   List<GviReportingMetaInfoCubeDimension> dimensions,
                                   List<GviReportingMetaInfoCubeMeasure> measures ) {
    this.caption = caption;
    this.name = name;
    this.uniqueName = uniqueName;
    this.dimensions = dimensions;
    this.measures = measures;
  }
}
