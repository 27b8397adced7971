package rallemex.iccube.builder.offline.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * The names of the offline snapshots of a schema: "schema name-millis" (the time the snapshot was
 * written), optionally in a folder and with the ".zip" extension when uploaded.
 */
public class OlapBuilderOfflineHelper {

    private static final Pattern NAME = Pattern.compile("^(.+)-(\\d+)(\\.zip)?$");

    private OlapBuilderOfflineHelper() {
    }

    /**
     * The name of a new snapshot of the schema written at that time.
     */
    public static String createName(String schemaName, long millis) {
        return schemaName + "-" + millis;
    }

    @Nullable
    private static Matcher match(@Nullable String snapshot) {
        if (snapshot == null) {
            return null;
        }
        final String name = snapshot.replace('\\', '/');
        final Matcher matcher = NAME.matcher(name.substring(name.lastIndexOf('/') + 1));
        return matcher.matches() ? matcher : null;
    }

    public static boolean isValid(@Nullable String fileName) {
        return match(fileName) != null;
    }

    /**
     * The name of the schema of the snapshot, null when not a snapshot name.
     */
    @Nullable
    public static String getSchemaName(@Nullable String snapshot) {
        final Matcher matcher = match(snapshot);
        return matcher != null ? matcher.group(1) : null;
    }

    /**
     * The time the snapshot was written, -1 when not a snapshot name.
     */
    public static long getNameMillis(@Nullable String snapshot) {
        final Matcher matcher = match(snapshot);
        if (matcher == null) {
            return -1;
        }
        try {
            return Long.parseLong(matcher.group(2));
        } catch (NumberFormatException ex) {
            return -1;
        }
    }
}
