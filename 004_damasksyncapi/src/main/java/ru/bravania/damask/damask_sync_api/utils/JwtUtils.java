package ru.bravania.damask.damask_sync_api.utils;

import org.springframework.security.oauth2.jwt.Jwt;

import ru.bravania.damask.damask_sync_api.model.security.UserDetails;

public class JwtUtils {

  /**
   * The "sub" claim becomes the username and the "uid" claim becomes the uid. A missing claim
   * leaves that property null.
   */
  public static UserDetails getUserDetailsFromToken(Jwt jwt) {
    UserDetails res = new UserDetails();
    res.setUsername(jwt.getClaimAsString("sub"));
    res.setUid(jwt.getClaimAsString("uid"));
    return res;
  }
}
