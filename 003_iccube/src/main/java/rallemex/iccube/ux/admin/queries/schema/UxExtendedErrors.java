/*
 * Holds three final, nullable error views: a list of plain error strings, a single validation
 * message string and a list of validation messages. The no-argument constructor leaves all three
 * null.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.ux.common.validation.UxValidationMessage;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxExtendedErrors {

  @Nullable
  public final List<String> errors;
  @Nullable
  public final String vMessage;
  @Nullable
  public final List<UxValidationMessage> vMessages;

  public UxExtendedErrors() {
    this(null, null, null);
  }

  public UxExtendedErrors(@Nullable List<String> errors, @Nullable String vMessage,
      @Nullable List<UxValidationMessage> vMessages) {
    this.errors = errors;
    this.vMessage = vMessage;
    this.vMessages = vMessages;
  }
}
