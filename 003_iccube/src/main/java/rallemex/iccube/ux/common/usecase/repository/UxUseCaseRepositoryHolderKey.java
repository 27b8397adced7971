package rallemex.iccube.ux.common.usecase.repository;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.Objects;

/**
 * Identifies the context a holder was built for. Two keys are equal when both the permissions and
 * the babylon service are equal by their own equals, and hashCode uses the same two values so it
 * agrees with equals.
 */
public class UxUseCaseRepositoryHolderKey {
  private final OlapRoleApplicationPermissions perms;
  private final UxBabylonService babylon;

  public UxUseCaseRepositoryHolderKey(OlapRoleApplicationPermissions perms, UxBabylonService babylon) {
    this.perms = perms;
    this.babylon = babylon;
  }

  @Override
  public boolean equals(Object o) {
    if( this == o )
      return true;
    // Exact class check, so an instance of a subclass never equals a key of this class.
    if( o == null || getClass() != o.getClass() )
      return false;
    UxUseCaseRepositoryHolderKey that = (UxUseCaseRepositoryHolderKey)o;
    return Objects.equals(perms, that.perms) && Objects.equals(babylon, that.babylon);
  }

  @Override
  public int hashCode() {
    return Objects.hash(perms, babylon);
  }
}
