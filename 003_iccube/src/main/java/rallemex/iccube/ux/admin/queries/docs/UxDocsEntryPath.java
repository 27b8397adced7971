/*
 * Holds a docs path as an ordered list of segment names from the root, where an empty list means
 * the root itself. It converts to and from OlapPath and renders a slash-separated string.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;
import rallemex.iccube.ux.UxSerializable;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDocsEntryPath implements UxSerializable {

  private final List<String> names;

  private UxDocsEntryPath(List<String> names) {
    this.names = names;
  }

  /**
   * Null becomes an empty list, which is the root. A non-null list is kept by reference, so later
   * changes by the caller show through this path.
   */
  public static UxDocsEntryPath fromNames(@Nullable List<String> names) {
    if (names == null) {
      return new UxDocsEntryPath(new ArrayList<String>());
    }
    return new UxDocsEntryPath(names);
  }

  /**
   * Copies each entry's name in order, so the result does not share the OlapPath's entries.
   */
  public static UxDocsEntryPath fromOlapPath(OlapPath path) {
    List<String> names = new ArrayList<>();
    for (OlapPathEntry entry : path.getEntries()) {
      names.add(entry.getName());
    }
    return new UxDocsEntryPath(names);
  }

  public boolean isEmpty() {
    return names == null || names.isEmpty();
  }

  public List<String> getNames() {
    return names;
  }

  /**
   * Returns the last segment, or "" for the root; ["a", "b"] gives "b".
   */
  public String getName() {
    return !names.isEmpty()
      ? names.get(names.size() - 1)
      : "";
  }

  public OlapPath toOlapPath() {
    // The root maps straight to OlapPath.ROOT instead of an OlapPath built from no entries.
    if (names.isEmpty()) {
      return OlapPath.ROOT;
    }
    List<OlapPathEntry> entries = new ArrayList<>();
    for (String name : names) {
      entries.add(OlapPathEntry.create(name));
    }
    return OlapPath.create(entries);
  }

  /**
   * last is an inclusive index capped at the size. With ["a", "b", "c"], last 1 gives a/b and last
   * 9 gives all three. A negative last on a non-root path passes an empty entry list to
   * OlapPath.create.
   */
  public OlapPath toOlapPath(int last) {
    if (names.isEmpty()) {
      return OlapPath.ROOT;
    }
    List<OlapPathEntry> entries = new ArrayList<>();
    for (int ii = 0; ii <= last && ii < names.size(); ii++) {
      entries.add(OlapPathEntry.create(names.get(ii)));
    }
    return OlapPath.create(entries);
  }

  public static String toString(@Nullable UxDocsEntryPath path) {
    // A null path renders as "/", the same as the root.
    return path != null ? path.toString() : "/";
  }

  @Override
  public String toString() {
    if (names.isEmpty()) {
      return "/";
    }
    StringBuilder sb = new StringBuilder();
    // Each segment gets a leading slash: ["a", "b"] gives "/a/b".
    for (String name : names) {
      sb.append("/").append(name);
    }
    return sb.toString();
  }
}
