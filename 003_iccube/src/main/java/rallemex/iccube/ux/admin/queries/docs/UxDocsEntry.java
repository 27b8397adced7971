/*
 * Serializable record of one docs entry: its folder or file type, its name, its last-modified time
 * held both as an optional string and as a long, and optional permissions. Only the name can be
 * read back through a getter.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.ux.UxSerializable;

import org.jetbrains.annotations.Nullable;

public class UxDocsEntry implements UxSerializable {

  private final UxDocsEntryType type;

  private final String name;

  /**
   * May be null, while the numeric lastModified is always set by the constructor.
   */
  @Nullable
  private final String lastModifiedS;

  private final long lastModified;

  @Nullable
  private final String permissions;

  public UxDocsEntry(UxDocsEntryType type, String name, @Nullable String lastModifiedS, long lastModified, @Nullable String permissions) {
    this.type = type;
    this.name = name;
    this.lastModifiedS = lastModifiedS;
    this.lastModified = lastModified;
    this.permissions = permissions;
  }

  public String getName() {
    return name;
  }
}
