/*
 * Holds a document's inheritance flag and sharing list and moves them between a meta-information
 * file and memory. The update methods change the inherited fields in place. save writes a
 * serialized form, or deletes the file when the meta is empty, so a missing file and an empty meta
 * stand for the same state. restore(OlapFile) mirrors this by returning a default meta when the
 * file is absent.
 */
package rallemex.iccube.server.repository.fs;

import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsAccessRights;
import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsPermissions;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsPermissions;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsSharing;
import rallemex.iccube.server.repository.NodeMeta;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class FileMeta extends NodeMeta {
  public FileMeta() {
  }

  public FileMeta(boolean applyInheritedPermissions, List<OlapDocsSharing> permissions) {
    super(applyInheritedPermissions, permissions);
  }

  public void update(boolean applyInheritedPermissions) {
    this.applyInheritedPermissions = applyInheritedPermissions;
  }

  public void update(List<OlapDocsSharing> permissions) {
    // A null list is replaced by a new empty list, so these updates never leave permissions null.
    this.permissions = permissions == null ? new ArrayList<>() : permissions;
  }

  public void update(boolean applyInheritedPermissions, List<OlapDocsSharing> permissions) {
    this.applyInheritedPermissions = applyInheritedPermissions;
    this.permissions = permissions == null ? new ArrayList<>() : permissions;
  }

  public void save(OlapFile file) throws IOException {
    if (isEmpty()) {
      if (file.exists()) {
        if (!file.delete()) {
          throw new IOException("Could not delete the meta-information file [" + file.getPath() + "]");
        }
      }
      return;
    }

    // Serializes into memory first, so the file is handed a complete byte stream in one saveFile
    // call.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    save(out, true);
    file.saveFile(new ByteArrayInputStream(out.toByteArray()));
  }

  public static FileMeta restore(OlapFile file) throws IOException {
    if (!file.exists()) {
      return new FileMeta();
    }

    List<String> lines = file.readAllLines();
    FileMeta meta = restore(lines);
    return meta;
  }

  /**
   * Builds meta from a role's flat docs permissions: one sharing for that role, READ when the
   * rights are READ, WRITE when they are WRITE; no sharing for NONE.
   */
  public static FileMeta restore(@Nullable OlapRoleFlatDocsPermissions perms) {
    if (perms == null) {
      return new FileMeta();
    }

    String roleName = perms.getRoleName();
    boolean applyInheritedPermissions = perms.isApplyInheritedPermissions();
    OlapRoleFlatDocsAccessRights accessRights = perms.getPermissions();

    List<OlapDocsSharing> sharings = new ArrayList<>();
    // Any rights value other than NONE and READ falls to the WRITE branch. NONE gives an empty
    // sharing list, so the resulting meta carries only the inheritance flag.
    if (accessRights != OlapRoleFlatDocsAccessRights.NONE) {
      sharings.add(new OlapDocsSharing(roleName, accessRights == OlapRoleFlatDocsAccessRights.READ
                                                 ? OlapDocsPermissions.READ
                                                 : OlapDocsPermissions.WRITE));
    }
    return new FileMeta(applyInheritedPermissions, sharings);
  }

}
