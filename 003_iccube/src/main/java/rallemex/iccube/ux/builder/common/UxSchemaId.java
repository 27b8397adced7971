/*
 * Identifies a schema by name, by file, or by both, and rejects construction when both are null or
 * blank. Both text helpers prefer a non-blank name over the file.
 */
package rallemex.iccube.ux.builder.common;

import rallemex.common.utils.CdStringUtils;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class UxSchemaId {
  @Nullable
  public String schemaName;
  @Nullable
  public String schemaFile;

  public UxSchemaId(@Nullable String schemaName, @Nullable String schemaFile) {
    this.schemaName = schemaName;
    this.schemaFile = schemaFile;

    // The fields are public and mutable, so this check holds only at construction time.
    if (CdStringUtils.isNullOrBlank(schemaName) && CdStringUtils.isNullOrBlank(schemaFile)) {
      throw new RuntimeException("internal error: missing schemaName|schemaFile [" + schemaName + "][" + schemaFile + "]");
    }
  }

  public String asUseCaseAdditionalInfo() {
    // Example: (" ", "a.xml") gives "a.xml", and ("Sales", "a.xml") gives "Sales".
    return CdStringUtils.isNotNullAndNotBlank(this.schemaName) ? this.schemaName : this.schemaFile;
  }

  public String asErrorInfo() {
    return CdStringUtils.isNotNullAndNotBlank(this.schemaName) ? this.schemaName : this.schemaFile;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || getClass() != other.getClass()) {
      return false;
    }
    UxSchemaId that = (UxSchemaId) other;
    // Both fields are compared, so ("Sales", null) and ("Sales", "a.xml") are not equal.
    return Objects.equals(schemaName, that.schemaName) &&
           Objects.equals(schemaFile, that.schemaFile);
  }

  @Override
  public String toString() {
    return "[" + schemaName + "][" + schemaFile + "]";
  }
}
