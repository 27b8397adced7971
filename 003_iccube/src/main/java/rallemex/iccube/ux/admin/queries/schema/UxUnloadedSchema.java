/*
 * Pairs a schema factory file on disk with its optional factory info, giving an empty name and
 * group when no info exists.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class UxUnloadedSchema {
  public final File factoryFile;
  @Nullable
  public final OlapSchemaFactoryInfo info;

  public UxUnloadedSchema(File factoryFile, @Nullable OlapSchemaFactoryInfo info) {
    this.factoryFile = factoryFile;
    this.info = info;
  }

  public String getName() {
    // An empty string rather than null lets filters and searches compare text without null checks.
    return info != null ? info.getName() : "";
  }

  public String getGroup() {
    return info != null ? info.getGroup() : "";
  }
}
