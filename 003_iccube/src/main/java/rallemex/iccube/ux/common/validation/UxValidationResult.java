/*
 * Action result carrying a list of validation messages and an optional synopsis. A result has
 * errors whenever its list is non-empty. createForClearValidation builds an empty list bound to a
 * dock, which clears validation there.
 */
package rallemex.iccube.ux.common.validation;

import rallemex.iccube.ux.UxActionResult;
import rallemex.iccube.ux.UxResultDockName;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxValidationResult extends UxActionResult {

  @Nullable
  private UxValidationSynopsis synopsis;
  private final List<UxValidationMessage> messages;

  public UxValidationResult(UxValidationMessage message) {
    this(Collections.singletonList(message));
  }

  /**
   * Uses UxActionResult's no-argument constructor, so the dock name is whatever that leaves until
   * withDockName sets it.
   */
  public UxValidationResult(List<UxValidationMessage> messages) {
    this.messages = messages;
  }

  public <T> UxValidationResult(List<UxValidationMessage> messages, UxResultDockName dockName) {
    super(dockName);
    this.messages = messages;
  }

  /**
   * Any message counts, whatever its code, so a warning alone still yields true; a null or empty
   * list yields false.
   */
  public boolean hasErrors() {
    return messages != null && !messages.isEmpty();
  }

  public List<UxValidationMessage> getMessages() {
    return messages;
  }

  public static UxValidationResult createForClearValidation(UxResultDockName dockName) {
    return new UxValidationResult(Collections.emptyList(), dockName);
  }

  public UxValidationResult withSynopsis(UxValidationSynopsis synopsis) {
    this.synopsis = synopsis;
    return this;
  }

  public UxValidationResult withDockName(UxResultDockName dockName) {
    setDockName(dockName);
    return this;
  }
}
