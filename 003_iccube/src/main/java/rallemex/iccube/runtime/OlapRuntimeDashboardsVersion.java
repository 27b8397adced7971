package rallemex.iccube.runtime;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Version of the Web Dashboards as written in their index.html:
 * {@code <meta name="ic3-version" content="8.4.1">} and, optionally,
 * {@code <meta name="ic3-timestamp" content="...">}.
 */
public class OlapRuntimeDashboardsVersion {

    private static final Pattern META = Pattern.compile("<meta\\s+name=\"(ic3-version|ic3-timestamp)\"\\s+content=\"([^\"]*)\"");

    public final String version;

    @Nullable
    public final String timestamp;

    public OlapRuntimeDashboardsVersion(String version, @Nullable String timestamp) {
        this.version = version;
        this.timestamp = timestamp;
    }

    /**
     * Null when no line carries the version.
     */
    @Nullable
    public static OlapRuntimeDashboardsVersion parse(List<String> lines) {
        String version = null;
        String timestamp = null;
        for (String line : lines) {
            final Matcher m = META.matcher(line);
            while (m.find()) {
                if ("ic3-version".equals(m.group(1))) {
                    version = m.group(2).trim();
                } else {
                    timestamp = m.group(2).trim();
                }
            }
        }
        return version == null || version.isEmpty() ? null : new OlapRuntimeDashboardsVersion(version, timestamp);
    }

    /**
     * "8.4.1 (timestamp)" or "8.4.1" without timestamp.
     */
    public String getVersionWithTimestamp() {
        return timestamp == null || timestamp.isEmpty() ? version : version + " (" + timestamp + ")";
    }

    /**
     * As getVersionWithTimestamp, the missing timestamp shown as "no timestamp".
     */
    public String getVersionWithTimestampEx() {
        return version + " (" + (timestamp == null || timestamp.isEmpty() ? "no timestamp" : timestamp) + ")";
    }

    @Override
    public String toString() {
        return getVersionWithTimestamp();
    }
}
