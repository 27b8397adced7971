package rallemex.common.version;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A version "major.minor.patch" with an optional qualifier (e.g. "8.4.2-beta"); missing numbers
 * are 0.
 */
public class CdVersion implements Comparable<CdVersion>, Serializable {
    private static final long serialVersionUID = -3043434470616016281L;

    /**
     * The version of a build without version information (run from the classes folder).
     */
    public static final String UNKNOWN = "0.0.0-dev";

    private final String value;

    private final int major;

    private final int minor;

    private final int patch;

    @Nullable
    private final String qualifier;

    private CdVersion(String value, int major, int minor, int patch, @Nullable String qualifier) {
        this.value = value;
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.qualifier = qualifier;
    }

    /**
     * @throws IllegalArgumentException when the text does not start with a number
     */
    public static CdVersion create(String value) {
        final String text = value.trim();
        final int[] numbers = new int[3];
        int pos = 0;
        int count = 0;
        while (count < 3) {
            final int start = pos;
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                pos++;
            }
            if (pos == start) {
                break;
            }
            numbers[count++] = Integer.parseInt(text.substring(start, pos));
            if (pos < text.length() && text.charAt(pos) == '.' && count < 3) {
                pos++;
            }
            else {
                break;
            }
        }
        if (count == 0) {
            throw new IllegalArgumentException("invalid version : " + value);
        }
        String qualifier = pos < text.length() ? text.substring(pos) : null;
        if (qualifier != null && (qualifier.startsWith("-") || qualifier.startsWith("."))) {
            qualifier = qualifier.substring(1);
        }
        return new CdVersion(text, numbers[0], numbers[1], numbers[2], qualifier == null || qualifier.isEmpty() ? null : qualifier);
    }

    /**
     * The version of the jar holding the class (its manifest Implementation-Version).
     */
    public static CdVersion get(Class<?> anchor) {
        final Package pkg = anchor.getPackage();
        final String version = pkg != null ? pkg.getImplementationVersion() : null;
        return create(version != null && !version.isBlank() ? version : UNKNOWN);
    }

    public int major() {
        return major;
    }

    public int minor() {
        return minor;
    }

    public int patch() {
        return patch;
    }

    public String asString() {
        return value;
    }

    /**
     * Compares the numbers (the qualifier is not compared).
     */
    @Override
    public int compareTo(CdVersion other) {
        int cmp = Integer.compare(major, other.major);
        if (cmp == 0) cmp = Integer.compare(minor, other.minor);
        if (cmp == 0) cmp = Integer.compare(patch, other.patch);
        return cmp;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CdVersion that && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
