/*
 * Read-only snapshot of a print job for listings: its UUID, requesting user, start time and the
 * request UUID it serves. The start time arrives as epoch milliseconds and is wrapped in a Date
 * once, while the user name is read from the principal on each call and the server-time text is
 * formatted on demand.
 */
package rallemex.iccube.server.request.processor.print;

import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.pub.principal.OlapPrincipal;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class IcCubePrintJobStatus {
    private final String uuid;
    private final OlapPrincipal principal;
    private final Date startDate;
    private final String requestUUID;

    public IcCubePrintJobStatus(@NotNull String uuid, @NotNull OlapPrincipal principal, long startDateMS, @NotNull String requestUUID) {
        this.uuid = uuid;
        this.principal = principal;
        this.startDate = new Date(startDateMS);
        this.requestUUID = requestUUID;
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getUserName() {
        return this.principal.getName();
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public String getStartDateServerTimeForJob() {
        return CdTimeUtils.formatServerTimeForRequest(this.startDate);
    }

    public String getRequest() {
        return this.requestUUID;
    }
}
