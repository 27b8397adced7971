/*
 * Holds a named set's description: a name and caption, plus a cube name, display folder,
 * description, estimated size and dimensionality, any of which may be null. All fields are set
 * once by the constructor.
 */
package rallemex.iccube.server.gvi.request.report.meta;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GviReportingMetaInfoSet {
  final String name;
  final String caption;
  @Nullable
  final String cubeName;
  @Nullable
  final String displayFolder;
  @Nullable
  final String description;
  @Nullable
  final Long estimatedSize;
  @Nullable
  final List<String> dimensionality;

  public GviReportingMetaInfoSet(  String name,
                                   String caption,
                                   @Nullable String cubeName,
                                   @Nullable String displayFolder,
                                   @Nullable String description,
                                   @Nullable Long estimatedSize,
                                   @Nullable List<String> dimensionality ) {
    this.name = name;
    this.caption = caption;
    this.cubeName = cubeName;
    this.displayFolder = displayFolder;
    this.description = description;
    this.estimatedSize = estimatedSize;
    this.dimensionality = dimensionality;
  }
}
