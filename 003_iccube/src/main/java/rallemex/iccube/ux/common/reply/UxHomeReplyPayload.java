/*
 * Carries what a home page reply needs: the application type, an optional message and warnings,
 * the list of entries and an optional favorites list with its caption. Each shorter constructor
 * chains to the six-argument one and passes null for whatever it leaves out.
 */
package rallemex.iccube.ux.common.reply;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxHomeReplyPayload extends UxReplyPayload {
  private final UxAppType appType;
  @Nullable
  private final String message;
  @Nullable
  private final String warnings;
  @Nullable
  private final List<UxHomeEntry> entries;
  @Nullable
  private final String favoriteCaption;
  @Nullable
  private final List<UxAction> favorites;

  /**
   * Only appType is set; every other field is null.
   */
  public UxHomeReplyPayload(UxAppType appType) {
    this(appType, null, null, null, null, null);
  }

  public UxHomeReplyPayload(UxAppType appType, @Nullable List<UxHomeEntry> entries) {
    this(appType, null, null, entries, null, null);
  }

  /**
   * favorites comes before favoriteCaption in the arguments, the reverse of their field order;
   * both are passed through unchecked.
   */
  public UxHomeReplyPayload(UxAppType appType, @Nullable List<UxHomeEntry> entries, List<UxAction> favorites, String favoriteCaption) {
    this(appType, null, null, entries, favorites, favoriteCaption);
  }

  public UxHomeReplyPayload(UxAppType appType, @Nullable String message, @Nullable String warnings, @Nullable List<UxHomeEntry> entries) {
    this(appType, message, warnings, entries, null, null);
  }

  public UxHomeReplyPayload(UxAppType appType, @Nullable String message, @Nullable String warnings, @Nullable List<UxHomeEntry> entries,
                            @Nullable List<UxAction> favorites, @Nullable String favoriteCaption) {
    this.appType = appType;
    this.message = message;
    this.warnings = warnings;
    this.entries = entries;
    this.favorites = favorites;
    this.favoriteCaption = favoriteCaption;
  }
}
