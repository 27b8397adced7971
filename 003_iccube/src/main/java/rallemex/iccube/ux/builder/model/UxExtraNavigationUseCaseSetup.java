/*
 * Builds a use case from any number of context objects, or returns null when none applies.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.iccube.ux.common.usecase.UxUseCase;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface UxExtraNavigationUseCaseSetup {
  @Nullable
  UxUseCase setup(Object... contextules);
}
