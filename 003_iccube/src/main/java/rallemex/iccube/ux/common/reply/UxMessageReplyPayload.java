/*
 * Wraps one message string as a reply payload, set once at construction.
 */
package rallemex.iccube.ux.common.reply;

import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

public class UxMessageReplyPayload extends UxReplyPayload {
  private final String message;

  public UxMessageReplyPayload(String message) {
    this.message = message;
  }
}
