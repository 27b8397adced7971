/*
 * Holds display options for a field's editor and can be built only through the static factories,
 * because the constructor is private. Each factory fixes a preset combination of flags, and the
 * two nullable options stay null unless a preset sets them.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxSerializable;

import org.jetbrains.annotations.Nullable;

public class UxFieldEditorMeta implements UxSerializable {

  private final boolean fullWidth;
  private final boolean hideFieldName;
  private final boolean showLineNumber;
  private final boolean preview;
  @Nullable
  private final Integer previewLineCount;
  @Nullable
  private final Boolean autoCompleteCreatableOn;

  private UxFieldEditorMeta(boolean fullWidth, boolean hideFieldName, boolean showLineNumber, boolean preview,
      @Nullable Integer previewLineCount, @Nullable Boolean autoCompleteCreatableOn) {
    super();
    this.fullWidth = fullWidth;
    this.hideFieldName = hideFieldName;
    this.showLineNumber = showLineNumber;
    this.preview = preview;
    this.previewLineCount = previewLineCount;
    this.autoCompleteCreatableOn = autoCompleteCreatableOn;
  }

  public static UxFieldEditorMeta create(boolean fullWidth, boolean hideFieldName) {
    return new UxFieldEditorMeta(fullWidth, hideFieldName, false, false, null, null);
  }

  /**
   * Defaults the preview to 5 lines.
   */
  public static UxFieldEditorMeta createForPreview() {
    return createForPreview(5);
  }

  public static UxFieldEditorMeta createForPreview(int lineCount) {
    return new UxFieldEditorMeta(false, false, false, true, Integer.valueOf(lineCount), null);
  }

  /**
   * In-place editing hides the field name and shows line numbers, without full width or preview.
   */
  public static UxFieldEditorMeta createForInPlace() {
    return new UxFieldEditorMeta(false, true, true, false, null, null);
  }

  /**
   * Uses the same flags as the in-place preset, plus the creatable autocomplete option set to
   * true.
   */
  public static UxFieldEditorMeta createForCreatable() {
    // Autocomplete creatable
    return new UxFieldEditorMeta(false, true, true, false, null, Boolean.TRUE);
  }
}
