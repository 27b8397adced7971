package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxUsersException extends Exception {

    private static final long serialVersionUID = 4425096713318802617L;

    private UxUsersException(String message, Exception cause) {
        super(message, cause);
    }

    public static UxUsersException create(UxBabylonService babylon, String message) {
        return create(babylon, message, null);
    }

    public static UxUsersException create(UxBabylonService babylon, String message, @Nullable Exception cause) {
        // The message is put into the translated "userDefsError" text rather than used as it is.
        return new UxUsersException(babylon.translate("userDefsError", message), cause);
    }
}
