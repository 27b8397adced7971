/*
 * Immutable holder of a report state string that maps null to the empty string, so getAsString
 * never returns null.
 */
package rallemex.iccube.server.request.processor.print;

import org.jetbrains.annotations.Nullable;

public class IcCubePrintState {
    private final String reportState;

    public IcCubePrintState(@Nullable String reportState) {
        this.reportState = reportState != null ? reportState : "";
    }

    public String getAsString() {
        return reportState;
    }
}
