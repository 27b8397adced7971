/*
 * Holds an error reply's code, message and optional detailed message in fields fixed at
 * construction.
 */
package rallemex.iccube.ux.common.reply;

import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

import org.jetbrains.annotations.Nullable;

public class UxErrorReplyPayload extends UxReplyPayload {
  private final String code;
  private final String message;
  private final String detailedMessage;

  public UxErrorReplyPayload(String code, String message) {
    // Passes null, so only the three-argument form carries a detailed message.
    this(code, message, null);
  }

  public UxErrorReplyPayload(String code, String message, @Nullable String detailedMessage) {
    this.code = code;
    this.message = message;
    this.detailedMessage = detailedMessage;
  }
}
