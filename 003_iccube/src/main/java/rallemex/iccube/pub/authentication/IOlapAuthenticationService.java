package rallemex.iccube.pub.authentication;

import rallemex.iccube.authentication.definition.OlapUserDefinition;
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
 * The (pluggable) authentication service: checks the credentials of a request and creates its principal.
 */
public interface IOlapAuthenticationService {

    void configure(IOlapServiceConfiguration configuration) throws OlapAuthenticationServiceException;

    /**
     * Clears the data (e.g. cached external information) of the given tenant (all if null).
     */
    void clearExternalData(@Nullable String tenant);

    void shutdownNow();

    @Nullable
    String getLogoutRedirectUrl();

    boolean isUserDefinitionWithPassword();

    boolean isUserNameCaseSensitive();

    int getPasswordMinLength();

    String getName();

    boolean isEditable();

    int getRevisionNumber();

    @Nullable
    OlapPrincipalPhoto getUserPhoto(String user);

    List<String> getUserNames();

    List<OlapUserDefinition> getSortedUserDefinitions();

    @Nullable
    OlapUserDefinition getUserDefinitionByUUID(String uuid);

    @Nullable
    OlapUserDefinition getUserDefinitionByName(String name);

    boolean isSameUser(OlapPrincipal principal, String userName);

    boolean isNewOrUpdated(IOlapUserDefinition definition);

    void refresh(IOlapUserDefinitions userDefinitions) throws OlapAuthenticationServiceException;

    /**
     * Checks a principal found in the HTTP session is still the one of the request.
     */
    boolean assertPrincipal(HttpServletRequest request, OlapPrincipal principal);

    /**
     * @return the authenticated principal or null if the request is not authenticated.
     */
    @Nullable
    OlapPrincipal authenticate(IOlapProtocol protocol, HttpServletRequest request, boolean allowAnonymousLogon, @Nullable String username, @Nullable String password, @Nullable String roleName) throws OlapPermissionsException;

    void logout(HttpSession session);
}
