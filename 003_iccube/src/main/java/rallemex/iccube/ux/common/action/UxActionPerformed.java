/*
 * Result of performing an action: whether it was done plus an optional message; the one-argument
 * constructor passes a null message.
 */
package rallemex.iccube.ux.common.action;

import rallemex.iccube.ux.UxActionResult;

import org.jetbrains.annotations.Nullable;

public class UxActionPerformed extends UxActionResult {
    private final boolean done;
    @Nullable
    private final String message;

    public UxActionPerformed(boolean done) {
        this(done, null);
    }

    public UxActionPerformed(boolean done, @Nullable String message) {
        this.done = done;
        this.message = message;
    }
}
