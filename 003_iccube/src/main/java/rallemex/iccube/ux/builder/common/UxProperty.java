/*
 * Serializable description of one named connection property, built either from a JDBC
 * DriverPropertyInfo or from a bare name and value pair.
 */
package rallemex.iccube.ux.builder.common;

import rallemex.iccube.ux.UxSerializable;

import java.sql.DriverPropertyInfo;

import org.jetbrains.annotations.Nullable;

public class UxProperty implements UxSerializable {
  private final String              name;
  @Nullable
  private final String              description;
  private final boolean             required;
  @Nullable
  private final String              value;
  @Nullable
  private final String[]            choices;

  /**
   * Copies all five public fields; choices refers to the same array object the driver info holds.
   */
  public UxProperty(DriverPropertyInfo prop) {
    this.name = prop.name;
    this.description = prop.description;
    this.required = prop.required;
    this.value = prop.value;
    this.choices = prop.choices;
  }

  /**
   * Leaves description and choices null and required false.
   */
  public UxProperty(String name, @Nullable String value) {
    this.name = name;
    this.description = null;
    this.required = false;
    this.value = value;
    this.choices = null;
  }

  public String getName() {
    return name;
  }
}
