/*
 * Holds the status, the phase text and the detail lines that the progress-info query returns for a
 * request. The no-argument form means "request not found": UNKNOWN, phase "n/a", no details.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.iccube.ux.UxActionResult;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxRequestProgressInfo extends UxActionResult {

    private final UxRequestProgressInfoStatus status;
    private final String phase;
    private final List<String> details;


    public UxRequestProgressInfo() {
        this(UxRequestProgressInfoStatus.UNKNOWN, "n/a", null);
    }

    public UxRequestProgressInfo(UxRequestProgressInfoStatus status, String phase, @Nullable List<String> details) {
        this.status = status;
        this.phase = phase;
        // A null list becomes an immutable empty list, so readers of this object never receive
        // null details.
        this.details = details != null ? details : Collections.<String>emptyList();
    }

}
