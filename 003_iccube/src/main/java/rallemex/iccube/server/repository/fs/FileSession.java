/*
 * Binds the generic session to FileNode. doCommit and logout have empty bodies, so committing or
 * logging out does no file-level work in this class.
 */
package rallemex.iccube.server.repository.fs;

import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsProfile;
import rallemex.iccube.server.repository.Session;

import org.jetbrains.annotations.Nullable;

public class FileSession extends Session<FileNode> {
  public FileSession(FileRepository repository, boolean readOnly, String requestUser, String requestUserRole, @Nullable OlapRoleFlatDocsProfile profile) {
    super(repository, readOnly, requestUser, requestUserRole, profile);
  }

  @Override
  protected void doCommit() {
  }

  @Override
  public void logout() {
  }

}
