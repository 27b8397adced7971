/*
 * Bundles a field's type with its editor options, input, completion and extra actions, and the
 * editable, visible, read-only and mandatory flags. Each shorter constructor delegates to a longer
 * one and fills the parts it omits with null, until the nine-argument constructor assigns every
 * field.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.action.UxAction;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * UI field meta model.
 */
public class UxFieldMeta implements UxSerializable {

  private final UxFieldType type;
  @Nullable
  private final UxFieldEditorMeta editorMeta;
  /**
   * Input action.
   */
  @Nullable
  private final UxAction iAction;
  /**
   * Completion action.
   */
  @Nullable
  private final UxAction completion;
  @Nullable
  private final List<UxAction> extraActions;
  private final boolean editable;
  private final boolean visible;
  private final boolean readOnly;
  private final boolean mandatory;

  /**
   * The defaults are no completion, editable, visible, not read-only and mandatory, so a field
   * built this way is required.
   */
  public UxFieldMeta(UxFieldType type) {
    this(type, null, true, true, false, true);
  }

  /**
   * Always editable, with no completion or editor options.
   */
  public UxFieldMeta(UxFieldType type, boolean visible, boolean readOnly, boolean mandatory) {
    this(type, null, true, visible, readOnly, mandatory);
  }

  public UxFieldMeta(UxFieldType type, @Nullable UxAction completion, boolean editable, boolean visible,
      boolean readOnly, boolean mandatory) {
    this(type, null, completion, editable, visible, readOnly, mandatory);
  }

  /**
   * Leaves the extra actions null.
   */
  public UxFieldMeta(UxFieldType type, @Nullable UxFieldEditorMeta editorMeta, @Nullable UxAction completion,
      boolean editable, boolean visible, boolean readOnly, boolean mandatory) {
    this(type, editorMeta, completion, null, editable, visible, readOnly, mandatory);
  }

  public UxFieldMeta(UxFieldType type,
      @Nullable UxFieldEditorMeta editorMeta,
      @Nullable UxAction completion,
      @Nullable List<UxAction> extraActions,
      boolean editable, boolean visible, boolean readOnly, boolean mandatory) {
    // Passes null for the input action; only the nine-argument constructor can set it.
    this(type, editorMeta, null, completion, extraActions, editable, visible, readOnly, mandatory);
  }

  public UxFieldMeta(UxFieldType type,
      @Nullable UxFieldEditorMeta editorMeta,
      @Nullable UxAction iAction,
      @Nullable UxAction completion,
      @Nullable List<UxAction> extraActions,
      boolean editable, boolean visible, boolean readOnly,
      boolean mandatory) {
    this.type = type;
    this.editorMeta = editorMeta;
    this.iAction = iAction;
    this.completion = completion;
    this.extraActions = extraActions;
    this.editable = editable;
    this.visible = visible;
    this.readOnly = readOnly;
    this.mandatory = mandatory;
  }

  public UxFieldType getType() {
    return type;
  }

  public boolean isMandatory() {
    return mandatory;
  }
}
