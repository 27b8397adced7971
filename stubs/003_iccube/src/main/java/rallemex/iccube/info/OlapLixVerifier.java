// Stand-in for the licence verifier of the product (it checks the signature of icCube.lic files
// with the vendor's key): this stand-in has no key, so it accepts no licence file at all.
package rallemex.iccube.info;

import rallemex.common.babylon.CdBabylonService;
import rallemex.common.exception.CdFatalErrorHandler;
import rallemex.iccube.olap.loggers.OlapLoggers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Refuses every licence (file, changed file, registered content): the server then runs with
 * OlapMissingLixContent. What it can still do for a licence content it is given: report its
 * infos and check its expiry date.
 */
public final class OlapLixVerifier {

    private OlapLixVerifier() {
    }

    /**
     * The licence file in use: none, since none is accepted.
     */
    @Nullable
    public static File file() {
        return null;
    }

    /**
     * Refused: reported to the handler (which may exit), null when it does not exit.
     */
    @Nullable
    public static OlapLixContent verify(CdFatalErrorHandler fatalErrorHandler, File lix, boolean log) {
        if (log) {
            OlapLoggers.SERVER.error("[license] license file [" + lix.getAbsolutePath() + "] refused (no license can be verified)");
        }
        fatalErrorHandler.handle("license file [" + lix.getAbsolutePath() + "] refused", -2);
        return null;
    }

    @Nullable
    public static OlapLixContent verifyOnChange(File lix, boolean log) {
        if (log) {
            OlapLoggers.SERVER.warn("[license] changed license file [" + lix.getAbsolutePath() + "] refused (no license can be verified)");
        }
        return null;
    }

    @Nullable
    public static OlapLixContent verifyOnRegister(byte[] content) {
        OlapLoggers.SERVER.warn("[license] registered license (" + content.length + " bytes) refused (no license can be verified)");
        return null;
    }

    /**
     * An expired licence is a fatal error.
     */
    public static void verifyExpiryDate(CdFatalErrorHandler fatalErrorHandler, OlapLixContent lixContent) {
        final Date notAfter = lixContent.getNotAfter();
        if (notAfter != null && OlapLixContent.getRemainingDays(notAfter) <= 0) {
            fatalErrorHandler.handle("license expired on " + notAfter, -2);
        }
    }

    /**
     * What the licence is, for the logs and the server configuration page.
     */
    public static Map<String, String> createInfos(CdBabylonService babylon, OlapLixContent lix) {
        final Map<String, String> infos = new LinkedHashMap<>();
        if (lix.isMissing()) {
            infos.put("license", "missing");
            return infos;
        }
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        infos.put("type", String.valueOf(lix.getType()));
        infos.put("holder", String.valueOf(lix.getHolderNameX()));
        infos.put("version", lix.getMajor() + "." + lix.getMinor() + "." + lix.getPatch());
        infos.put("issued", lix.getIssued() != null ? format.format(lix.getIssued()) : "-");
        infos.put("notAfter", lix.getNotAfter() != null ? format.format(lix.getNotAfter()) : "-");
        infos.put("userLimit", String.valueOf(lix.getUserLimit()));
        infos.put("memoryLimit", lix.getMemoryLimit() == Integer.MAX_VALUE ? "no limit" : lix.getMemoryLimit() + " MB");
        return infos;
    }
}
