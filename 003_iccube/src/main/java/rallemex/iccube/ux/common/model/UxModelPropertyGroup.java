/*
 * A named group of properties with a caption, an optional description and a sort order. `create`
 * returns null for a blank name, so such properties get no group. The caption falls back to the
 * name, and a missing order becomes -1.
 */
package rallemex.iccube.ux.common.model;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.common.field.UxHelpText;

import org.jetbrains.annotations.Nullable;

public class UxModelPropertyGroup {
  private final String name;
  private final String caption;
  @Nullable
  private final UxHelpText description;
  private final int order;

  private UxModelPropertyGroup(String name, String caption, @Nullable UxHelpText description, @Nullable Integer order) {
    this.name = name;
    this.caption = caption;
    this.description = description;
    // -1 marks a group declared without an order.
    this.order = order != null ? order : -1;
  }

  @Nullable
  public static UxModelPropertyGroup create(@Nullable String name, @Nullable String caption, @Nullable UxHelpText description,
                                            @Nullable Integer order) {
    if (CdStringUtils.isNullOrBlank(name))
      return null;

    return new UxModelPropertyGroup(name, CdStringUtils.isNotNullAndNotBlank(caption) ? caption : name, description, order);
  }

  public String getName() {
    return this.name;
  }

  public String getCaption() {
    return this.caption;
  }

  public int getOrder() {
    return this.order;
  }
}
