/*
 * Internal principal a print job acts as: fixed identity strings with English locale, tagged with
 * the job UUID, which is also appended to its string form so log lines can be traced back to the
 * job.
 */
package rallemex.iccube.server.request.processor.print;

import rallemex.iccube.pub.principal.OlapInternalPrincipal;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class IcCubePrintPrincipal extends OlapInternalPrincipal {
    private static final long serialVersionUID = -5214437181382837506L;
    private final String jobUUID;

    public IcCubePrintPrincipal(@NotNull String jobUUID) {
        super("icCube-print", "administrator-print", Locale.ENGLISH);
        this.jobUUID = jobUUID;
    }

    public String getJobUUID() {
        return this.jobUUID;
    }

    public String toString() {
        return super.toString() + " [jobUUID:" + this.jobUUID + "]";
    }
}
