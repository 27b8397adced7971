/*
 * Strategy a print job delegates browser-side details to: navigation URL, HTML body handling,
 * paper size in inches and a debug wait time. Multi-format detection defaults to false and the
 * print hook does nothing unless overridden.
 */
package rallemex.iccube.server.request.processor.print;

import org.jetbrains.annotations.Nullable;

public abstract class IcCubePrintJobCommandLine {
    @Nullable
    private final String zoom;
    @Nullable
    private final String dpi;

    public IcCubePrintJobCommandLine(@Nullable String zoom, @Nullable String dpi) {
        this.zoom = zoom;
        this.dpi = dpi;
    }

    public boolean isMF() {
        return false;
    }

    public void print() {
    }

    public abstract String getChromeNavigateURL(String listeningUrl, String uuid);

    public abstract String processBodySize(String html);

    public abstract Double paperWidthInches();

    public abstract Double paperHeightInches();

    public abstract int getDebugWaitTime();
}
