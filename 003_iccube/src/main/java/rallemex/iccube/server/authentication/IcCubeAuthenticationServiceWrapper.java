/*
 * Forwards every IOlapAuthenticationService call unchanged to a delegate, which must be set
 * through setService before any other method is used, because each method dereferences that field.
 * The only added behaviour is in authenticate: when the delegate returns a non-null principal, an
 * info line with the principal's name, its role name and the client IP address is written to the
 * authentication logger. The same principal, or null, is then returned to the caller.
 */
package rallemex.iccube.server.authentication;

import rallemex.iccube.authentication.definition.OlapUserDefinition;
import rallemex.iccube.http.OlapHttpUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.pub.authentication.IOlapUserDefinition;
import rallemex.iccube.pub.authentication.IOlapUserDefinitions;
import rallemex.iccube.pub.authentication.OlapAuthenticationServiceException;
import rallemex.iccube.pub.authorization.OlapPermissionsException;
import rallemex.iccube.pub.common.IOlapProtocol;
import rallemex.iccube.pub.common.IOlapServiceConfiguration;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.pub.principal.OlapPrincipalPhoto;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * icCube Authentication Service - Wrapper.
 */
public class IcCubeAuthenticationServiceWrapper implements IOlapAuthenticationService {

  /**
   * Delegate that receives all calls. It is null until setService runs, so any earlier call fails
   * with a NullPointerException.
   */
  private IOlapAuthenticationService service;

  @Override
  public void configure(final IOlapServiceConfiguration configuration) throws OlapAuthenticationServiceException {
    // The configuration is passed through as is, and any OlapAuthenticationServiceException from
    // the delegate propagates unchanged.
    service.configure(configuration);
  }

  @Override
  public void clearExternalData(@Nullable final String tenant) {
    service.clearExternalData(tenant);
  }

  @Override
  public void shutdownNow() {
    service.shutdownNow();
  }

  @Override
  public @Nullable String getLogoutRedirectUrl() {
    return service.getLogoutRedirectUrl();
  }

  @Override
  public boolean isUserDefinitionWithPassword() {
    return service.isUserDefinitionWithPassword();
  }

  @Override
  public boolean isUserNameCaseSensitive() {
    return service.isUserNameCaseSensitive();
  }

  @Override
  public int getPasswordMinLength() {
    return service.getPasswordMinLength();
  }

  @Override
  public String getName() {
    return service.getName();
  }

  @Override
  public boolean isEditable() {
    return service.isEditable();
  }

  @Override
  public int getRevisionNumber() {
    return service.getRevisionNumber();
  }

  @Override
  public @Nullable OlapPrincipalPhoto getUserPhoto(final String user) {
    return service.getUserPhoto(user);
  }

  @Override
  public List<String> getUserNames() {
    return service.getUserNames();
  }

  @Override
  public List<OlapUserDefinition> getSortedUserDefinitions() {
    return service.getSortedUserDefinitions();
  }

  @Override
  public @Nullable OlapUserDefinition getUserDefinitionByUUID(final String name) {
    return service.getUserDefinitionByUUID(name);
  }

  @Override
  public @Nullable OlapUserDefinition getUserDefinitionByName(final String name) {
    return service.getUserDefinitionByName(name);
  }

  @Override
  public boolean isSameUser(final OlapPrincipal principal, final String userName) {
    return service.isSameUser(principal, userName);
  }

  @Override
  public boolean isNewOrUpdated(final IOlapUserDefinition definition) {
    return service.isNewOrUpdated(definition);
  }

  @Override
  public void refresh(final IOlapUserDefinitions userDefinitions) throws OlapAuthenticationServiceException {
    service.refresh(userDefinitions);
  }

  @Override
  public boolean assertPrincipal(final HttpServletRequest request, final OlapPrincipal principal) {
    return service.assertPrincipal(request, principal);
  }

  @Override
  public OlapPrincipal authenticate(final IOlapProtocol protocol, final HttpServletRequest request, final boolean allowAnonymousLogon, @Nullable final String username, @Nullable final String password, @Nullable final String roleName) throws OlapPermissionsException {
    // An OlapPermissionsException thrown by the delegate propagates without being logged here, so
    // only successful results reach the log line.
    final OlapPrincipal authUser = service.authenticate(protocol, request, allowAnonymousLogon, username, password, roleName);
    // A null result means the delegate produced no principal. Nothing is logged, and null is
    // handed back as is.
    if (authUser != null) {
      OlapLoggers.AUTHENTICATION.info("[auth] user authenticated : " + authUser.getName() + " / " + authUser.getRoleName() + " / " + OlapHttpUtils.getClientIpAddr(request));
    }
    return authUser;
  }

  /**
   * There is no null check, and calling this again swaps the delegate, so later calls go to the
   * new one.
   */
  public void setService(final IOlapAuthenticationService service) {
    this.service = service;
  }

  @Override
  public void logout(final HttpSession session) {
    // Session clean-up on logout is left entirely to the delegate.
    service.logout(session);
  }

}
