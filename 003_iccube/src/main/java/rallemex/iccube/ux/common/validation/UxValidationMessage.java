/*
 * Carries one validation message: a code, text and path string, plus an optional reference, MDX
 * range and Java errors, each of which may be null.
 */
package rallemex.iccube.ux.common.validation;

import rallemex.iccube.ux.UxSerializable;

import org.jetbrains.annotations.Nullable;

public class UxValidationMessage implements UxSerializable {

  private final String code;
  private final String message;
  private final String pathAsString;

  @Nullable
  private final UxMdxRange mdxRange;
  @Nullable
  private final UxJavaNativeErrors javaNativeErrors;
  @Nullable
  private final UxValidationMessageRef ref;

  /**
   * Short form for messages with no location: the path is the empty string, and the reference, MDX
   * range and Java errors are all null.
   */
  public UxValidationMessage(String code, String message) {
    this(code, message, "", null, null, null);
  }

  /**
   * The reference comes before the MDX range here, unlike the field order, so check argument order
   * when calling.
   */
  public UxValidationMessage(String code, String message, String pathAsString,
                             @Nullable UxValidationMessageRef ref, @Nullable UxMdxRange mdxRange,
                             @Nullable UxJavaNativeErrors javaNativeErrors) {
    this.code = code;
    this.message = message;
    this.pathAsString = pathAsString;
    this.ref = ref;
    this.mdxRange = mdxRange;
    this.javaNativeErrors = javaNativeErrors;
  }

  public String getMessage() {
    return message;
  }

}
