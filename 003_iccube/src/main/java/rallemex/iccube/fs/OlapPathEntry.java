package rallemex.iccube.fs;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * One element (name) of an {@link OlapPath}.
 */
public final class OlapPathEntry implements Serializable, Comparable<OlapPathEntry> {
    private static final long serialVersionUID = -1938410244733452153L;

    private final String name;

    private OlapPathEntry(final String name) {
        this.name = name;
    }

    public static OlapPathEntry create(final String name) {
        if (name == null) {
            throw new IllegalArgumentException("path entry: null name");
        }
        return new OlapPathEntry(name);
    }

    public String getName() {
        return name;
    }

    public boolean isEmpty() {
        return name.isEmpty();
    }

    public boolean startsWith(final String prefix) {
        return name.startsWith(prefix);
    }

    public boolean endsWith(final String suffix) {
        return name.endsWith(suffix);
    }

    /**
     * This entry with the suffix (e.g. an extension) appended to its name.
     */
    public OlapPathEntry addToLast(final String suffix) {
        return new OlapPathEntry(name + suffix);
    }

    /**
     * This entry without the suffix (if its name ends with it).
     */
    public OlapPathEntry removeFromLast(final String suffix) {
        return name.endsWith(suffix) ? new OlapPathEntry(name.substring(0, name.length() - suffix.length())) : this;
    }

    public int length() {
        return name.length();
    }

    /**
     * A path made of this single entry.
     */
    public OlapPath toPath() {
        return OlapPath.create(this);
    }

    public String toErrorPath() {
        return name;
    }

    public String asString() {
        return name;
    }

    @Override
    public int compareTo(final OlapPathEntry other) {
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        return this == other || (other instanceof OlapPathEntry that && name.equals(that.name));
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
