/*
 * Authentication service that accepts nobody. authenticate returns null for every call, whatever
 * the protocol, credentials or anonymous flag. configure only adds a log line after the inherited
 * configuration, and the service reports its name as "icCube-empty".
 */
package rallemex.iccube.server.authentication;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authentication.OlapAuthenticationServiceException;
import rallemex.iccube.pub.authorization.OlapPermissionsException;
import rallemex.iccube.pub.common.IOlapProtocol;
import rallemex.iccube.pub.common.IOlapServiceConfiguration;
import rallemex.iccube.pub.principal.OlapPrincipal;

import jakarta.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.Nullable;

/**
 * icCube Empty Authentication Service.
 */
public class IcCubeEmptyAuthenticationService extends IcCubeNonEditableAuthenticationService {

  @Override
  public String getName() {
    return "icCube-empty";
  }

  @Override
  public void configure(final IOlapServiceConfiguration configuration) throws OlapAuthenticationServiceException {
    super.configure(configuration);

    OlapLoggers.AUTHENTICATION.info("[auth] configure Empty Authentication Service");
  }

  @Override
  public OlapPrincipal authenticate(final IOlapProtocol protocol, final HttpServletRequest request, final boolean allowAnonymousLogon, @Nullable final String username, @Nullable final String password, @Nullable final String roleName) throws OlapPermissionsException {
    // Null tells callers that no principal was produced, so, for example, the wrapper logs no
    // successful login.
    return null;
  }

}
