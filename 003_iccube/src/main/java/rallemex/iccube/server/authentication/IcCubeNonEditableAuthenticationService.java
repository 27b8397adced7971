/*
 * Abstract base for authentication services whose users cannot be managed through the server: it
 * reports itself as not editable with case-sensitive user names, lists no users, never flags a
 * definition as new or updated, and ignores refresh.
 */
package rallemex.iccube.server.authentication;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authentication.IOlapUserDefinition;
import rallemex.iccube.pub.authentication.IOlapUserDefinitions;
import rallemex.iccube.pub.authentication.IcCubeAbstractAuthenticationService;
import rallemex.iccube.pub.authentication.OlapAuthenticationServiceException;
import rallemex.iccube.pub.common.IOlapServiceConfiguration;

import java.util.ArrayList;
import java.util.List;

public abstract class IcCubeNonEditableAuthenticationService extends IcCubeAbstractAuthenticationService {

    @Override
    public void configure(final IOlapServiceConfiguration configuration) throws OlapAuthenticationServiceException {
        super.configure(configuration);
        OlapLoggers.AUTHENTICATION.info("[auth] configure Non Editable Authentication Service");
    }

    @Override
    public boolean isUserNameCaseSensitive() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * A fresh empty list on every call, so a caller that adds to it changes nothing shared.
     */
    @Override
    public List<String> getUserNames() {
        return new ArrayList<>();
    }

    @Override
    public boolean isNewOrUpdated(final IOlapUserDefinition userDefinition) {
        return false;
    }

    @Override
    public void refresh(final IOlapUserDefinitions userDefinitions) throws OlapAuthenticationServiceException {
    }
}
