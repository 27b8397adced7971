/*
 * Pairs an offline snapshot file with optional schema factory information and exposes the values
 * shown in the offline info table.
 */
package rallemex.iccube.ux.admin.queries.schema.offline;

import rallemex.common.fs.CdVFileSystem;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.olap.component.schemas.OlapSnapshotFile;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxOffline {
  @Nullable
  public final OlapSchemaFactoryInfo schema;
  private final OlapSnapshotFile snapshot;

  public UxOffline(@Nullable OlapSchemaFactoryInfo schema, @NotNull OlapSnapshotFile snapshot) {
    this.schema = schema;
    this.snapshot = snapshot;
  }

  @NotNull
  public String getName() {
    return snapshot.getName();
  }

  public long getSize(@NotNull CdVFileSystem vfs) {
    // Size is read through the virtual file system from the snapshot's path; the info query drops
    // the size row when this returns -1.
    File asFile = new File(snapshot.getPath());
    return vfs.getSize(asFile);
  }

  @NotNull
  public String getSchemaName() {
    // When no schema information is present, the schema name and group fall back to empty strings.
    return (schema != null) ? schema.getName() : "";
  }

  @NotNull
  public String getSchemaGroup() {
    return (schema != null) ? schema.getGroup() : "";
  }
}
