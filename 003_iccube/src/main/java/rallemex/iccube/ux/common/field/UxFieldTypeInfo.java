/*
 * Pairs a field type with its optional completion action and extra actions in public final fields;
 * the single-argument constructor leaves both actions null.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.common.action.UxAction;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxFieldTypeInfo {

  public final UxFieldType type;

  @Nullable
  public final UxAction completion;

  @Nullable
  public final List<UxAction> extraActions;

  public UxFieldTypeInfo(UxFieldType type) {
    this(type, null, null);
  }

  public UxFieldTypeInfo(UxFieldType type,
      @Nullable UxAction completion,
      @Nullable List<UxAction> extraActions) {
    this.type = type;
    this.completion = completion;
    this.extraActions = extraActions;
  }

  public UxFieldType getType() {
    return type;
  }
}
