/*
 * Describes one form field for the UI: its name, caption, optional help text, type metadata,
 * current value, optional group, and an optional dependency on another field and value. Instances
 * are immutable, so withValue and withGroup return new fields that copy every other attribute, and
 * callers must use the returned object. Every constructor funnels into the eight-argument one,
 * passing null for whichever of group, dependsOn and dependsOnValue it does not take.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.model.UxModelPropertyGroup;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxField implements UxSerializable {

  @Nullable
  private final UxModelPropertyGroup group;
  private final String name;
  private final String caption;
  @Nullable
  private final UxHelpText description;
  private final UxFieldMeta meta;
  private final UxFieldValue value;
  @Nullable
  private final String dependsOn;
  @Nullable
  private final String dependsOnValue;

  /**
   * Derives the caption and the help text from the field name through the translation service;
   * group and dependency stay null.
   */
  public UxField(UxBabylonService babylon, String name, UxFieldMeta meta, UxFieldValue value) {
    this(null, name, babylon.translate(name), babylon.translateWizardDescription(name), meta, value, null, null);
  }

  public UxField(String name, String caption, @Nullable UxHelpText description, UxFieldMeta meta, UxFieldValue value) {
    this(null, name, caption, description, meta, value, null, null);
  }

  public UxField(String name, String caption, @Nullable UxHelpText description, UxFieldMeta meta, UxFieldValue value,
      @Nullable String dependsOn) {
    this(null, name, caption, description, meta, value, dependsOn, null);
  }

  public UxField(String name, String caption, @Nullable UxHelpText description, UxFieldMeta meta, UxFieldValue value,
      @Nullable String dependsOn, @Nullable String dependsOnValue) {
    this(null, name, caption, description, meta, value, dependsOn, dependsOnValue);
  }

  public UxField(@Nullable UxModelPropertyGroup group, String name, String caption, @Nullable UxHelpText description,
      UxFieldMeta meta, UxFieldValue value, @Nullable String dependsOn, @Nullable String dependsOnValue) {
    this.group = group;
    this.name = name;
    this.caption = caption;
    this.description = description;
    this.meta = meta;
    this.value = value;
    this.dependsOn = dependsOn;
    this.dependsOnValue = dependsOnValue;
  }

  /**
   * The mandatory flag lives in the metadata, so this reflects whatever UxFieldMeta the field was
   * built with.
   */
  public boolean isMandatory() {
    return meta.isMandatory();
  }

  public String getName() {
    return name;
  }

  public UxFieldMeta getMeta() {
    return meta;
  }

  public UxFieldValue getValue() {
    return value;
  }

  public UxField withValue(Object value) {
    return new UxField(this.group, this.name, this.caption, this.description, this.meta, new UxFieldValue(value),
        this.dependsOn, this.dependsOnValue);
  }

  /**
   * A null group returns this same instance and does not clear an existing group; otherwise the
   * current value is wrapped in a new UxFieldValue.
   */
  public UxField withGroup(@Nullable UxModelPropertyGroup group) {
    if (group == null) {
      return this;
    }
    return new UxField(group, this.name, this.caption, this.description, this.meta, new UxFieldValue(this.value),
        this.dependsOn, this.dependsOnValue);
  }

  @Override
  public String toString() {
    // Yields for example "port (8080)" for a field named port holding 8080.
    return name + " (" + value.getValue() + ")";
  }
}
