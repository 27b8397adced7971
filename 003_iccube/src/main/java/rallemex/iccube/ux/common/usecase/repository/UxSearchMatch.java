/*
 * Pairs a use case found by a search with the action whose text matched. The action is null when
 * the use case's own caption matched.
 */
package rallemex.iccube.ux.common.usecase.repository;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.usecase.UxUseCase;

import org.jetbrains.annotations.Nullable;

public class UxSearchMatch {
  private final UxUseCase  useCase;

  @Nullable
  private final UxAction   action;

  public UxSearchMatch(UxUseCase useCase) {
    this(useCase, null);
  }

  public UxSearchMatch(UxUseCase useCase, @Nullable UxAction action) {
    this.useCase = useCase;
    this.action = action;
  }

  public UxUseCase useCase() {
    return useCase;
  }

  @Nullable
  public UxAction action() {
    return action;
  }
}
