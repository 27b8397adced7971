package rallemex.iccube.pub.authentication;

import rallemex.iccube.authentication.definition.OlapUserDefinition;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.common.IOlapServiceConfiguration;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.pub.principal.OlapPrincipalPhoto;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the authentication services: defaults for a service without (editable) user definitions.
 */
public abstract class IcCubeAbstractAuthenticationService implements IOlapAuthenticationService {

    /**
     * Whether the server runs with AI (configuration property "withAI").
     */
    protected boolean isWithAI;

    @Override
    public void configure(final IOlapServiceConfiguration configuration) throws OlapAuthenticationServiceException {
        try {
            this.isWithAI = configuration.getConfigurationBooleanProperty("withAI", false);
        } catch (OlapConfigurationException ex) {
            throw new OlapAuthenticationServiceException(true, ex.getMessage(), ex);
        }
    }

    @Override
    public void clearExternalData(@Nullable final String tenant) {
    }

    @Override
    public void shutdownNow() {
    }

    @Override
    public @Nullable String getLogoutRedirectUrl() {
        return null;
    }

    @Override
    public boolean isUserDefinitionWithPassword() {
        return true;
    }

    @Override
    public int getPasswordMinLength() {
        return 0;
    }

    @Override
    public int getRevisionNumber() {
        return 0;
    }

    @Override
    public @Nullable OlapPrincipalPhoto getUserPhoto(final String user) {
        return null;
    }

    @Override
    public List<OlapUserDefinition> getSortedUserDefinitions() {
        return new ArrayList<>();
    }

    @Override
    public @Nullable OlapUserDefinition getUserDefinitionByUUID(final String uuid) {
        return null;
    }

    @Override
    public @Nullable OlapUserDefinition getUserDefinitionByName(final String name) {
        return null;
    }

    @Override
    public boolean isSameUser(final OlapPrincipal principal, final String userName) {
        return isUserNameCaseSensitive() ? principal.getName().equals(userName) : principal.getName().equalsIgnoreCase(userName);
    }

    /**
     * No consistency check by default.
     */
    @Override
    public boolean assertPrincipal(final HttpServletRequest request, final OlapPrincipal principal) {
        return true;
    }

    /**
     * Checks the request carries the same header values the principal was built from (see {@link OlapPrincipal#getAuthInfo()}).
     *
     * @param active           false: no check at all
     * @param ignoreEmptyHeader true: a missing/empty header is not an inconsistency
     */
    public static boolean assertPrincipal(final HttpServletRequest request, final OlapPrincipal principal, final boolean active, final boolean ignoreEmptyHeader) {
        if (!active) {
            return true;
        }
        for (final Map.Entry<String, String> entry : principal.getAuthInfo().entrySet()) {
            final String actual = request.getHeader(entry.getKey());
            if (actual == null || actual.isBlank()) {
                if (ignoreEmptyHeader) {
                    continue;
                }
                OlapLoggers.AUTHENTICATION.warn("[auth] principal inconsistency : missing header [" + entry.getKey() + "] " + principal.logInfo());
                return false;
            }
            if (!actual.equals(entry.getValue())) {
                OlapLoggers.AUTHENTICATION.warn("[auth] principal inconsistency : header [" + entry.getKey() + "] changed " + principal.logInfo());
                return false;
            }
        }
        return true;
    }

    @Override
    public void logout(final HttpSession session) {
        session.removeAttribute("icCube.principal");
    }
}
