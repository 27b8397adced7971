/*
 * Reply payload that carries a model to the UI with an optional editor mode and an optional save
 * action. The two-argument constructor leaves the mode null.
 */
package rallemex.iccube.ux.common.model;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

import org.jetbrains.annotations.Nullable;

public class UxModelReplyPayload extends UxReplyPayload {
  private final UxModel model;
  @Nullable
  private final UxModelEditorMode mode;
  @Nullable
  private final UxAction save;

  public UxModelReplyPayload(UxModel model, @Nullable UxAction save) {
    this(model, null, save);
  }

  public UxModelReplyPayload(UxModel model, @Nullable UxModelEditorMode mode, @Nullable UxAction save) {
    this.model = model;
    this.mode = mode;
    this.save = save;
  }
}
