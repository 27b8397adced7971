/*
 * Checked exception for role definition errors. Its message is always produced by translating the
 * "roleDefsError" key with the given text, and it keeps an optional cause.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxRolesException extends Exception {

    private static final long serialVersionUID = -7338642684849725251L;

    private UxRolesException(String message, Exception cause) {
        super(message, cause);
    }

    public static UxRolesException create(UxBabylonService babylon, String message) {
        // Same as the three-argument form, with no cause.
        return create(babylon, message, null);
    }

    public static UxRolesException create(UxBabylonService babylon, String message, @Nullable Exception cause) {
        return new UxRolesException(babylon.translate("roleDefsError", message), cause);
    }
}
