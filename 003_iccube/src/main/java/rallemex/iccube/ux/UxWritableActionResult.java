package rallemex.iccube.ux;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * An action result that streams its JSON form itself instead of being written by Gson.
 */
public interface UxWritableActionResult {

    void write(@NotNull OutputStream out) throws IOException;

}
