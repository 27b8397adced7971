/*
 * Checked exception for tenant definition errors. Its message is localized by the babylon service
 * under the tenantDefsError key, with the caller's message passed to translate.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxTenantsException extends Exception {

    private static final long serialVersionUID = 3920053039842938723L;

    private UxTenantsException(String message, Exception cause) {
        super(message, cause);
    }

    public static UxTenantsException create(UxBabylonService babylon, String message) {
        // Delegates to the full factory with a null cause.
        return create(babylon, message, null);
    }

    public static UxTenantsException create(UxBabylonService babylon, String message, @Nullable Exception cause) {
        return new UxTenantsException(babylon.translate("tenantDefsError", message), cause);
    }
}
