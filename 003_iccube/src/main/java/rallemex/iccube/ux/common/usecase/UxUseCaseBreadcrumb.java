/*
 * Serializable breadcrumb trail that keeps the given list of items as passed, without copying it.
 */
package rallemex.iccube.ux.common.usecase;

import rallemex.iccube.ux.UxSerializable;

import java.util.List;

public class UxUseCaseBreadcrumb implements UxSerializable {
    private final List<UxUseCaseBreadcrumbItem> items;

    public UxUseCaseBreadcrumb(final List<UxUseCaseBreadcrumbItem> items) {
        this.items = items;
    }
}
