package rallemex.iccube.info;

import rallemex.common.version.CdVersion;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Nullable;

/**
 * What a verified licence grants: its holder and type, its dates and version, its limits and its
 * features, as values by key (the static key names below). Only the licence verifier creates one
 * from a licence file; a hot-deployed licence may raise the values of the running one (reset).
 * Without a licence the server runs with OlapMissingLixContent.
 */
public class OlapLixContent {

    /**
     * Name of the licence file.
     */
    public static final String NAME = "icCube.lic";

    /**
     * The ping value that turns the ping off.
     */
    public static final String pingOff = "off";

    public static final String type = "type";
    public static final String holderName = "holderName";
    public static final String issued = "issued";
    public static final String notAfter = "notAfter";
    public static final String major = "major";
    public static final String minor = "minor";
    public static final String patch = "patch";
    public static final String paying = "paying";
    public static final String evaluation = "evaluation";
    public static final String ping = "ping";
    public static final String userLimit = "userLimit";
    public static final String memoryLimit = "memoryLimit";
    public static final String httpHost = "httpHost";
    public static final String httpPort = "httpPort";
    public static final String sslPort = "sslPort";
    public static final String realTime = "realTime";
    public static final String incrLoad = "incrLoad";
    public static final String incrLoadCount = "incrLoadCount";
    public static final String asyncLoad = "asyncLoad";
    public static final String tablePartitioning = "tablePartitioning";
    public static final String factsPartitioning = "factsPartitioning";
    public static final String indexPartitioning = "indexPartitioning";
    public static final String mmapFacts = "mmapFacts";
    public static final String ssl = "ssl";
    public static final String gvi = "gvi";
    public static final String reportServer = "reportServer";
    public static final String printServer = "printServer";
    public static final String ai = "ai";
    public static final String mcp = "mcp";
    public static final String backup = "backup";
    public static final String timeout = "timeout";
    public static final String monitoring = "monitoring";
    public static final String scheduler = "scheduler";
    public static final String notification = "notification";
    public static final String accessRights = "accessRights";
    public static final String multiTenant = "multiTenant";
    public static final String simultaneousMdxQuery = "simultaneousMdxQuery";
    public static final String multithreadedMdxQuery = "multithreadedMdxQuery";
    /**
     * The class names of the authentication services allowed besides the built-in ones.
     */
    public static final String authenticationServices = "authenticationServices";
    /**
     * The class names of the servlet filters the licence allows.
     */
    public static final String filters = "filters";

    /**
     * Set when the licence was found in the data directory (registered after the install).
     */
    public final AtomicBoolean renewal = new AtomicBoolean();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    protected OlapLixContent(Map<String, ?> values) {
        this.values.putAll(values);
    }

    /**
     * Whole days from now to the date (0 or less once passed).
     */
    public static int getRemainingDays(Date date) {
        final long ms = date.getTime() - System.currentTimeMillis();
        return (int) Math.ceil(ms / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Replaces one value (hot deployment of a licence granting more).
     */
    public void reset(String key, Object value) {
        values.put(key, value);
    }

    @Nullable
    private Object get(String key) {
        return values.get(key);
    }

    private boolean is(String key) {
        return Boolean.TRUE.equals(get(key));
    }

    private int getInt(String key) {
        final Object value = get(key);
        return value instanceof Number number ? number.intValue() : 0;
    }

    @Nullable
    private Integer getInteger(String key) {
        final Object value = get(key);
        return value instanceof Number number ? number.intValue() : null;
    }

    @Nullable
    private String getString(String key) {
        final Object value = get(key);
        return value != null ? value.toString() : null;
    }

    @SuppressWarnings("unchecked")
    private List<String> getList(String key) {
        final Object value = get(key);
        return value instanceof List<?> list ? (List<String>) list : Collections.emptyList();
    }

    public boolean isMissing() {
        return false;
    }

    @Nullable
    public String getType() {
        return getString(type);
    }

    @Nullable
    public String getHolderNameX() {
        return getString(holderName);
    }

    @Nullable
    public Date getIssued() {
        return (Date) get(issued);
    }

    @Nullable
    public Date getNotAfter() {
        return (Date) get(notAfter);
    }

    public int getMajor() {
        return getInt(major);
    }

    public int getMinor() {
        return getInt(minor);
    }

    public int getPatch() {
        return getInt(patch);
    }

    /**
     * The licence runs the servers up to its version (major.minor).
     */
    public boolean isServerVersionAvailable(CdVersion version) {
        return version.major() < getMajor() || (version.major() == getMajor() && version.minor() <= getMinor());
    }

    public boolean isPayingLicense() {
        return is(paying);
    }

    public boolean isEvaluationLicense() {
        return is(evaluation);
    }

    public String getPing() {
        final String value = getString(ping);
        return value != null ? value : pingOff;
    }

    public int getUserLimit() {
        return getInt(userLimit);
    }

    /**
     * In MB; Integer.MAX_VALUE: no limit.
     */
    public int getMemoryLimit() {
        final Integer value = getInteger(memoryLimit);
        return value != null ? value : Integer.MAX_VALUE;
    }

    @Nullable
    public String getHttpHost() {
        return getString(httpHost);
    }

    @Nullable
    public Integer getHttpPort() {
        return getInteger(httpPort);
    }

    @Nullable
    public Integer getSslPort() {
        return getInteger(sslPort);
    }

    /**
     * The built-in services (of the server itself) and those the licence names.
     */
    public boolean isAuthenticationServiceAvailable(IOlapAuthenticationService service) {
        final String className = service.getClass().getName();
        return className.startsWith("rallemex.iccube.") || getList(authenticationServices).contains(className);
    }

    public boolean hasFilters() {
        return !getFilters().isEmpty();
    }

    public List<String> getFilters() {
        return getList(filters);
    }

    public boolean isRealTimeAvailable() {
        return is(realTime);
    }

    public boolean isAsyncLoadReadAvailable() {
        return is(asyncLoad);
    }

    public boolean isTablePartitioningAvailable() {
        return is(tablePartitioning);
    }

    public boolean isFactsPartitioningAvailable() {
        return is(factsPartitioning);
    }

    public boolean isIndexPartitioningAvailable() {
        return is(indexPartitioning);
    }

    public boolean isMmapFactsAvailable() {
        return is(mmapFacts);
    }

    public boolean isSslAvailable() {
        return is(ssl);
    }

    public boolean isGviAvailable() {
        return is(gvi);
    }

    public boolean isReportServerAvailable() {
        return is(reportServer);
    }

    public boolean isPrintServerAvailable() {
        return is(printServer);
    }

    public boolean isAIAvailable() {
        return is(ai);
    }

    public boolean isMCPAvailable() {
        return is(mcp);
    }

    public boolean isBackupAvailable() {
        return is(backup);
    }

    public boolean isTimeoutAvailable() {
        return is(timeout);
    }

    public boolean isMonitoringAvailable() {
        return is(monitoring);
    }

    public boolean isSchedulerAvailable() {
        return is(scheduler);
    }

    public boolean isNotificationAvailable() {
        return is(notification);
    }

    public boolean isAccessRightsAvailable() {
        return is(accessRights);
    }

    public boolean isMultiTenantAvailable() {
        return is(multiTenant);
    }

    public boolean isSimultaneousMdxQueryAvailable() {
        return is(simultaneousMdxQuery);
    }

    public boolean isMultithreadedMdxQueryAvailable() {
        return is(multithreadedMdxQuery);
    }
}
