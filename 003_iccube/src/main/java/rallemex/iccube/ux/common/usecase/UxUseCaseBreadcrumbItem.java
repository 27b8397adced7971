/*
 * One breadcrumb entry: a display name and an optional use case, which may be null, leaving only
 * the name.
 */
package rallemex.iccube.ux.common.usecase;

import rallemex.iccube.ux.UxSerializable;

import org.jetbrains.annotations.Nullable;

public class UxUseCaseBreadcrumbItem implements UxSerializable {
    private final String name;
    private final @Nullable UxUseCase useCase;

    public UxUseCaseBreadcrumbItem(final String name, final @Nullable UxUseCase useCase) {
        this.name = name;
        this.useCase = useCase;
    }
}
