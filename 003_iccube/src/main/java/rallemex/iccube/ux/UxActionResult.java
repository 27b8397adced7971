package rallemex.iccube.ux;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the results of an action; the dock name tells the client in which result dock to show it.
 */
public abstract class UxActionResult implements UxRestReplyPayload {

    @Nullable
    private UxResultDockName dockName;

    protected UxActionResult() {
    }

    protected UxActionResult(@Nullable UxResultDockName dockName) {
        this.dockName = dockName;
    }

    public void setDockName(@Nullable UxResultDockName dockName) {
        this.dockName = dockName;
    }

    /**
     * The defaults answer "no": no MDX error and no special floating point values.
     */
    public boolean isMdxOnError() {
        return false;
    }

    public boolean serializeSpecialFloatingPointValues() {
        return false;
    }

    /**
     * The result is its own REST form; the dock name is UX only.
     */
    public UxRestReplyPayload toRestFormat() {
        this.dockName = null;
        return this;
    }

    /**
     * Hook for results that hold resources. The base holds none.
     */
    public void release() {
        // nothing
    }
}
