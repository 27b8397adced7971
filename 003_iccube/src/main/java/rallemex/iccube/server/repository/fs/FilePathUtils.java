/*
 * Converts between escaped on-disk names and OlapPath entries. Names are unescaped on the way in
 * and escaped on the way out, and paths are split on or joined with forward slashes.
 */
package rallemex.iccube.server.repository.fs;

import rallemex.common.utils.CdPathEscapeUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class FilePathUtils {
  private FilePathUtils() {
  }

  public static OlapPathEntry createFromFileName(String name) {
    String unescapedName = CdPathEscapeUtils.unescapeFileName(name);
    return OlapPathEntry.create(unescapedName);
  }

  public static String toFileName(OlapPathEntry path) {
    String name = path.getName();

    String escapedName = CdPathEscapeUtils.escapeFileName(name);
    return escapedName;
  }

  public static OlapPath createFromFilePath(String path) {
    if (CdStringUtils.isNullOrBlank(path)) {
      return OlapPath.ROOT;
    }

    // Backslashes become slashes first, so a\b and a/b yield the same entries [a, b]. Blank
    // segments from leading, doubled or trailing slashes are skipped in the loop.
    if (path.contains("\\")) {
      path = path.replace("\\", "/");
    }

    if (path.equals("/")) {
      return OlapPath.ROOT;
    }

    String[] parts = path.split("/");
    List<OlapPathEntry> entries = new ArrayList<>();

    for (int ii = 0; ii < parts.length; ii++) {
      String part = parts[ii];
      if (CdStringUtils.isNullOrBlank(part)) {
        continue;
      }

      OlapPathEntry partEntry = createFromFileName(part);
      entries.add(partEntry);
    }

    return OlapPath.create(entries);
  }

  public static String toFilePath(OlapPath path) {
    List<OlapPathEntry> entries = path.getEntries();

    if (entries.isEmpty()) {
      // An empty path maps to the empty string, which createFromFilePath turns back into ROOT.
      return "";
    }

    StringBuilder sb = new StringBuilder();
    for (int ii = 0; ii < entries.size(); ii++) {
      OlapPathEntry entry = entries.get(ii);
      String fileName = toFileName(entry);

      if (CdStringUtils.isNullOrBlank(fileName)) {
        continue;
      }

      // A slash goes before each entry after index 0, so [a, b] becomes a/b.
      if (ii > 0) {
        sb.append("/");
      }

      sb.append(fileName);
    }

    return sb.toString();
  }

}
