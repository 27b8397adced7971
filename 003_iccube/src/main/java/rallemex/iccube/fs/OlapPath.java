package rallemex.iccube.fs;

import java.io.Serializable;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * An absolute path of the repositories (docs, ...): a list of entries, written "/a/b/c" (the root is "/").
 */
public final class OlapPath implements Serializable {
    private static final long serialVersionUID = 4713460183575519386L;

    public static final String SEPARATOR = "/";

    public static final OlapPath ROOT = new OlapPath(Collections.emptyList());

    private final List<OlapPathEntry> entries;

    private OlapPath(final List<OlapPathEntry> entries) {
        this.entries = entries;
    }

    public static OlapPath create(final OlapPathEntry... entries) {
        return create(Arrays.asList(entries));
    }

    public static OlapPath create(final List<OlapPathEntry> entries) {
        if (entries.isEmpty()) {
            return ROOT;
        }
        return new OlapPath(List.copyOf(entries));
    }

    /**
     * From "/a/b/c" (or "a/b/c"): empty entries (leading, trailing or doubled separators) are skipped.
     */
    public static OlapPath createFromSimplePath(@Nullable final String path) {
        return split(path, false);
    }

    /**
     * From a path as typed/sent (separators "/" or "\").
     */
    public static OlapPath createFromRawPath(@Nullable final String path) {
        return split(path == null ? null : path.replace('\\', '/'), false);
    }

    /**
     * The docs are identified by their path: the identifier is the path as a string.
     */
    public static OlapPath createFromUUID(@Nullable final String uuid) {
        return split(uuid, false);
    }

    /**
     * From a path of a URL: each entry is URL decoded.
     */
    public static OlapPath createFromUrl(@Nullable final String url) {
        return split(url, true);
    }

    /**
     * From the name of a zip entry ("a/b/" for a directory).
     */
    public static OlapPath createFromZipPath(final String zipPath) {
        return split(zipPath.replace('\\', '/'), false);
    }

    private static OlapPath split(@Nullable final String path, final boolean urlDecode) {
        if (path == null || path.isEmpty()) {
            return ROOT;
        }
        final List<OlapPathEntry> entries = new ArrayList<>();
        for (final String part : path.split(SEPARATOR)) {
            if (part.isEmpty()) {
                continue;
            }
            entries.add(OlapPathEntry.create(urlDecode ? URLDecoder.decode(part, StandardCharsets.UTF_8) : part));
        }
        return create(entries);
    }

    public List<OlapPathEntry> getEntries() {
        return entries;
    }

    public OlapPathEntry getEntry(final int index) {
        return entries.get(index);
    }

    public int size() {
        return entries.size();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public boolean isRoot() {
        return entries.isEmpty();
    }

    /**
     * The last entry (an empty one for the root).
     */
    public OlapPathEntry getName() {
        return entries.isEmpty() ? OlapPathEntry.create("") : entries.get(entries.size() - 1);
    }

    /**
     * The parent path (null for the root).
     */
    @Nullable
    public OlapPath getParent() {
        return entries.isEmpty() ? null : create(entries.subList(0, entries.size() - 1));
    }

    public OlapPath append(final OlapPathEntry... names) {
        final List<OlapPathEntry> all = new ArrayList<>(entries);
        all.addAll(Arrays.asList(names));
        return create(all);
    }

    public OlapPath append(final OlapPath path) {
        final List<OlapPathEntry> all = new ArrayList<>(entries);
        all.addAll(path.entries);
        return create(all);
    }

    public OlapPath append(final String name) {
        return append(OlapPathEntry.create(name));
    }

    /**
     * This path with the suffix (e.g. an extension) appended to its last entry.
     */
    public OlapPath addToLast(final String suffix) {
        if (entries.isEmpty()) {
            return create(OlapPathEntry.create(suffix));
        }
        final List<OlapPathEntry> all = new ArrayList<>(entries);
        all.set(all.size() - 1, all.get(all.size() - 1).addToLast(suffix));
        return create(all);
    }

    /**
     * The entries [from, to[ as a path.
     */
    public OlapPath subPath(final int from, final int to) {
        return create(entries.subList(from, to));
    }

    /**
     * Whether this path is the given one or below it.
     */
    public boolean startsWith(final OlapPath path) {
        return path.entries.size() <= entries.size() && entries.subList(0, path.entries.size()).equals(path.entries);
    }

    public boolean startsWith(final OlapPathEntry entry) {
        return !entries.isEmpty() && entries.get(0).equals(entry);
    }

    /**
     * Whether the last entry ends with the given suffix (e.g. an extension).
     */
    public boolean endsWith(final String suffix) {
        return !entries.isEmpty() && entries.get(entries.size() - 1).endsWith(suffix);
    }

    /**
     * Whether this path ends with the entries of the given one, its first entry matching the end of the
     * corresponding entry: "/a/users/bob" ends with "users/bob", "/a/b.icc-meta" with ".icc-meta".
     */
    public boolean endsWith(final OlapPath suffix) {
        final int offset = entries.size() - suffix.entries.size();
        if (suffix.entries.isEmpty() || offset < 0) {
            return suffix.entries.isEmpty();
        }
        if (!entries.get(offset).endsWith(suffix.entries.get(0).getName())) {
            return false;
        }
        return entries.subList(offset + 1, entries.size()).equals(suffix.entries.subList(1, suffix.entries.size()));
    }

    /**
     * "/a/b/c"; "/" for the root.
     */
    public String asString() {
        if (entries.isEmpty()) {
            return SEPARATOR;
        }
        final StringBuilder sb = new StringBuilder();
        for (final OlapPathEntry entry : entries) {
            sb.append(SEPARATOR).append(entry.getName());
        }
        return sb.toString();
    }

    public boolean hasParent() {
        return !entries.isEmpty();
    }

    /**
     * The parent path (the root for the root).
     */
    public OlapPath removeLast() {
        return entries.isEmpty() ? ROOT : create(entries.subList(0, entries.size() - 1));
    }

    /**
     * This path relative to the given (ancestor) path; this path itself if not below it.
     */
    public OlapPath relativeTo(final OlapPath base) {
        return startsWith(base) ? create(entries.subList(base.entries.size(), entries.size())) : this;
    }

    /**
     * The identifier of the doc at this path (the path as a string).
     */
    public String toUUID() {
        return asString();
    }

    /**
     * The path as shown in error messages.
     */
    public String toErrorPath() {
        return asString();
    }

    /**
     * The path with its entries URL encoded.
     */
    public String toURL() {
        final StringBuilder sb = new StringBuilder();
        for (final OlapPathEntry entry : entries) {
            sb.append(SEPARATOR).append(java.net.URLEncoder.encode(entry.getName(), StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return sb.length() == 0 ? SEPARATOR : sb.toString();
    }

    /**
     * The name of the zip entry of this path ("a/b", "a/b/" for a directory).
     */
    public String toZipPath(final boolean directory) {
        final String path = String.join("/", toRawPath());
        return directory && !path.isEmpty() ? path + "/" : path;
    }

    /**
     * The names of the entries.
     */
    public String[] toRawPath() {
        final String[] names = new String[entries.size()];
        for (int ii = 0; ii < names.length; ii++) {
            names[ii] = entries.get(ii).getName();
        }
        return names;
    }

    /**
     * Same as {@link #asString()}: "/a/b/c".
     */
    public String toSimplePath() {
        return asString();
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        return this == other || (other instanceof OlapPath that && entries.equals(that.entries));
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return asString();
    }
}
