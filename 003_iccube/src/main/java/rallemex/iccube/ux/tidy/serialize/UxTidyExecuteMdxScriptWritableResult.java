/*
 * Wraps an already serialized tidy resource as a writable action result, streaming its bytes to a
 * caller's output stream and releasing the resource together with the result.
 */
package rallemex.iccube.ux.tidy.serialize;

import rallemex.iccube.olap.entity.result.tidy.serialize.IOlapSerializedTidyResource;
import rallemex.iccube.ux.UxActionResult;
import rallemex.iccube.ux.UxWritableActionResult;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public class UxTidyExecuteMdxScriptWritableResult extends UxActionResult implements UxWritableActionResult {
    private final @NotNull IOlapSerializedTidyResource json;

    public UxTidyExecuteMdxScriptWritableResult(final @NotNull IOlapSerializedTidyResource json) {
        this.json = json;
    }

    @Override
    public void release() {
        // Any exception from either release is caught and dropped, so release() never throws; if
        // json.release() fails, super.release() is not reached.
        try {
            json.release();
            super.release();
        } catch (final Exception e) {

        }
    }

    @Override
    public void write(final @NotNull OutputStream out) throws IOException {
        json.write(out);
    }
}
