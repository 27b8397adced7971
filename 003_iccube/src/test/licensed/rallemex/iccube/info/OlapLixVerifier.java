// Test-only licence verifier: it takes any file given with -DicCube.license.file as a licence that grants
// every feature, so that the tests of the licensed jobs begin behind the licence check; -Dtest.lix.days=N
// makes it expire N days from now. It is compiled once by IcCubeTestServer and put first on the class path of
// the server JVM that a test starts; it never goes into src/main or stubs/ (the server's own verifier, in
// stubs/003_iccube, refuses every licence).
package rallemex.iccube.info;

import rallemex.common.babylon.CdBabylonService;
import rallemex.common.exception.CdFatalErrorHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

/**
 * Grants every licence it is offered (file, changed file, registered content), reports its infos
 * and checks its expiry date.
 */
public final class OlapLixVerifier {

    private OlapLixVerifier() {
    }

    /**
     * The licence file in use.
     */
    private static File file;

    @Nullable
    public static File file() {
        return file;
    }

    private static OlapLixContent all() {
        final Map<String, Object> v = new LinkedHashMap<>();
        v.put(OlapLixContent.type, "test");
        v.put(OlapLixContent.holderName, "test harness");
        if (Integer.getInteger("test.lix.days") != null) {
            v.put(OlapLixContent.notAfter, new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(Integer.getInteger("test.lix.days"))));
        }
        v.put(OlapLixContent.major, 99);
        v.put(OlapLixContent.minor, 99);
        v.put(OlapLixContent.userLimit, 100);
        v.put(OlapLixContent.ping, OlapLixContent.pingOff);
        for (String k : new String[]{OlapLixContent.paying, OlapLixContent.realTime, OlapLixContent.incrLoad, OlapLixContent.asyncLoad,
            OlapLixContent.tablePartitioning, OlapLixContent.factsPartitioning, OlapLixContent.indexPartitioning, OlapLixContent.mmapFacts,
            OlapLixContent.gvi, OlapLixContent.reportServer, OlapLixContent.printServer, OlapLixContent.ai, OlapLixContent.mcp,
            OlapLixContent.backup, OlapLixContent.timeout, OlapLixContent.monitoring, OlapLixContent.scheduler, OlapLixContent.notification,
            OlapLixContent.accessRights, OlapLixContent.multiTenant, OlapLixContent.simultaneousMdxQuery, OlapLixContent.multithreadedMdxQuery}) {
            v.put(k, Boolean.TRUE);
        }
        if (Boolean.getBoolean("test.nomultitenant")) {
            v.put(OlapLixContent.multiTenant, Boolean.FALSE);
        }
        return new OlapLixContent(v);
    }

    /**
     * Granted.
     */
    @Nullable
    public static OlapLixContent verify(CdFatalErrorHandler fatalErrorHandler, File lix, boolean log) {
        file = lix;
        return all();
    }

    @Nullable
    public static OlapLixContent verifyOnChange(File lix, boolean log) {
        return all();
    }

    @Nullable
    public static OlapLixContent verifyOnRegister(byte[] content) {
        return all();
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
