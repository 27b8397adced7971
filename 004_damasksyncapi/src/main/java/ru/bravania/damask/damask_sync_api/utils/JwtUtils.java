package ru.bravania.damask.damask_sync_api.utils;

import org.springframework.security.oauth2.jwt.Jwt;

import ru.bravania.damask.damask_sync_api.config.SecurityConfig;
import ru.bravania.damask.damask_sync_api.model.security.UserDetails;

public class JwtUtils {

  /**
   * The "sub" claim becomes the username, the "uid" claim the uid and the "roles" claim the roles.
   * A missing claim leaves that property null.
   */
  public static UserDetails getUserDetailsFromToken(Jwt jwt) {
    UserDetails res = new UserDetails();
    res.setUsername(jwt.getClaimAsString("sub"));
    res.setUid(jwt.getClaimAsString("uid"));
    res.setRoles(jwt.getClaimAsStringList(SecurityConfig.AUTHORITIES_CLAIM_NAME));
    return res;
  }
}
