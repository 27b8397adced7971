/*
 * Describes an extra title for a use case. It holds an optional parent use case plus a child's id,
 * caption, bookmark and optional breadcrumb, all fixed at construction. Only the parent is
 * readable through a getter here.
 */
package rallemex.iccube.ux.common.usecase;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.url.UxUrl;

import org.jetbrains.annotations.Nullable;

public class UxUseCaseTitle implements UxSerializable {
  @Nullable private final UxUseCase parentUseCase;

  @Nullable private final String childId;
  @Nullable private final String childCaption;
  @Nullable private final UxUrl childBookmark;
  @Nullable private final UxUseCaseBreadcrumb breadcrumb;

  /**
   * The caption also serves as the child id, and no breadcrumb is kept.
   */
  public UxUseCaseTitle(@Nullable UxUseCase parentUseCase, @Nullable String childCaption, @Nullable UxUrl childBookmark) {
    this.parentUseCase = parentUseCase;
    this.childId = childCaption;
    this.childCaption = childCaption;
    this.childBookmark = childBookmark;
    this.breadcrumb = null;
  }

  /**
   * As above, with the caption reused as child id, but the breadcrumb is kept.
   */
  public UxUseCaseTitle(@Nullable UxUseCase parentUseCase, @Nullable String childCaption, @Nullable UxUrl childBookmark, @Nullable UxUseCaseBreadcrumb breadcrumb) {
    this.parentUseCase = parentUseCase;
    this.childId = childCaption;
    this.childCaption = childCaption;
    this.childBookmark = childBookmark;
    this.breadcrumb = breadcrumb;
  }

  public UxUseCaseTitle(@Nullable UxUseCase parentUseCase, @Nullable String childId, @Nullable String childCaption, @Nullable UxUrl childBookmark) {
    this.parentUseCase = parentUseCase;
    this.childId = childId;
    // A null caption falls back to the id: (parent, "k", null, url) gives caption "k".
    this.childCaption = childCaption != null ? childCaption : childId;
    this.childBookmark = childBookmark;
    this.breadcrumb = null;
  }

  @Nullable
  public UxUseCase getParentUseCase() {
    return parentUseCase;
  }
}
