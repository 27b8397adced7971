/*
 * Permission metadata for one node: whether inherited permissions apply, plus a list of role
 * sharings. It can print itself into a permissions dump, save itself as UTF-8 "key:value" lines,
 * and be restored from such lines into a FileMeta. Metadata still at the defaults (inherit on, no
 * sharings) counts as empty, writes nothing and is left out of dumps.
 */
package rallemex.iccube.server.repository;

import rallemex.iccube.gwt.server.reporting.model.OlapDocsPermissions;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsSharing;
import rallemex.iccube.server.repository.fs.FileMeta;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NodeMeta {
  protected boolean applyInheritedPermissions = true;
  protected List<OlapDocsSharing> permissions = new ArrayList<>();

  public NodeMeta() {
    super();
  }

  public NodeMeta(boolean applyInheritedPermissions, List<OlapDocsSharing> permissions) {
    this.applyInheritedPermissions = applyInheritedPermissions;
    this.permissions = permissions;
  }

  public boolean isEmpty() {
    // True only in the default state; a node that switches inheritance off is non-empty even with
    // no sharings.
    return applyInheritedPermissions && permissions.isEmpty();
  }

  public boolean isApplyInheritedPermissions() {
    return applyInheritedPermissions;
  }

  public boolean hasPermissions() {
    // Guards against null because the two-argument constructor stores whatever list it is given.
    return permissions != null && !permissions.isEmpty();
  }

  public List<OlapDocsSharing> getPermissions() {
    return permissions;
  }

  public void dumpForGetAllPermissions(StringBuilder sb, String scope, String lineSeparator) {
    if (!isEmpty()) {
      sb.append(lineSeparator);
      sb.append(":").append(scope).append(lineSeparator);

      // Only a change from the default is shown: a "- inherit" line appears when inheritance is
      // off.
      if (!applyInheritedPermissions)
        sb.append("  - inherit").append(lineSeparator);

      for (OlapDocsSharing permission : permissions)
        sb.append("  + [").append(permission.getRoleName()).append("]").append(" ").append(permission.getPermissions().name()).append(lineSeparator);
    }
  }

  //--

  public void save(OutputStream out, boolean close) throws IOException {
    // Empty metadata writes no bytes at all; the stream is still closed if the caller asked for
    // it.
    if (isEmpty()) {
      if (close)
        out.close();
      return;
    }

    // The flush at the end is needed because BufferedWriter holds the text; when close is false
    // the caller's stream stays open.
    OutputStreamWriter oWriter = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    BufferedWriter writer = new BufferedWriter(oWriter);

    writer.write("apply-inherited-permissions:" + applyInheritedPermissions);
    writer.newLine();

    // With inheritance off and one sharing for role r with permission P, the lines are
    // apply-inherited-permissions:false, permissions-count:1, permission-role:r,
    // permission-name:P.
    writer.write("permissions-count:" + permissions.size());
    writer.newLine();

    for (OlapDocsSharing permission : permissions) {
      writer.write("permission-role:" + permission.getRoleName());
      writer.newLine();
      writer.write("permission-name:" + permission.getPermissions().name());
      writer.newLine();
    }

    writer.flush();
    if (close)
      writer.close();
  }

  /**
   * Expects at least one line. Values are read by position and the keys before the colons are not
   * checked; a first line starting with "caption:" selects the layout where everything sits one
   * line lower.
   */
  public static FileMeta restore(List<String> lines) throws IOException {
    if (lines.get(0).startsWith("caption:"))
      return restoreWithCaption(lines);

    FileMeta meta = new FileMeta();
    // Boolean.valueOf is true only for "true" in any case, so a missing or odd line gives false;
    // the count then decides how many role and permission line pairs are read.
    meta.applyInheritedPermissions = Boolean.valueOf(restore(lines, 0));
    meta.permissions = new ArrayList<>();
    int count = Integer.valueOf(restore(lines, 1));
    int line = 2;
    for (int ii = 0; ii < count; ii++) {
      String role = restore(lines, line++);
      OlapDocsPermissions perms = OlapDocsPermissions.valueOf(restore(lines, line++));
      meta.permissions.add(new OlapDocsSharing(role, perms));
    }
    return meta;
  }

  public static FileMeta restoreWithCaption(List<String> lines) throws IOException {
    FileMeta meta = new FileMeta();
    // The caption line is read and discarded, which shifts every following value down by one.
    restore(lines, 0);
    meta.applyInheritedPermissions = Boolean.valueOf(restore(lines, 1));
    meta.permissions = new ArrayList<>();
    int count = Integer.valueOf(restore(lines, 2));
    int line = 3;
    for (int ii = 0; ii < count; ii++) {
      String role = restore(lines, line++);
      OlapDocsPermissions perms = OlapDocsPermissions.valueOf(restore(lines, line++));
      meta.permissions.add(new OlapDocsSharing(role, perms));
    }
    return meta;
  }

  /**
   * Returns the trimmed line after its first colon, so "  permissions-count:2 " gives "2" and
   * "permission-role:a:b" gives "a:b". A line with no colon is returned whole, because indexOf
   * gives -1 and substring starts at 0, and a position past the end gives "".
   */
  private static String restore(List<String> lines, int pos) {
    String value = "";
    if (pos < lines.size()) {
      value = lines.get(pos);
      value = value.trim();
      value = value.substring(value.indexOf(":") + 1);
    }
    return value;
  }
}
