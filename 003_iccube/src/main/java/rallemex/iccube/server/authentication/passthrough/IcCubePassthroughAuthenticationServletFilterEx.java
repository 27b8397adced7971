/*
 * Specialises the passthrough filter so that its authentication error replies become bare HTTP
 * status codes with no body. A missing role gives 401, while GVI extended errors, forbidden pages
 * and exceeded user limits give 500. The plain GVI reply is kept as inherited.
 */
package rallemex.iccube.server.authentication.passthrough;

import rallemex.iccube.pub.authorization.OlapMaxUserExceededException;
import rallemex.iccube.pub.authorization.OlapMissingRoleException;
import rallemex.iccube.pub.common.IOlapProtocol;
import rallemex.iccube.server.gvi.request.common.errors.GviError;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class IcCubePassthroughAuthenticationServletFilterEx extends IcCubePassthroughAuthenticationServletFilter {

    @Override
    protected void replyNotAuthGvi(HttpServletRequest request, HttpServletResponse response, @Nullable String username, GviError error) throws IOException {
        super.replyNotAuthGvi(request, response, username, error);
    }

    @Override
    protected void replyNotAuthGviEx(HttpServletResponse response, GviError error) throws IOException {
        // The GVI error detail is discarded and only status 500 is sent.
        reply500(response);
    }

    @Override
    protected void replyForbiddenPage(HttpServletResponse response, String message) throws IOException {
        reply500(response);
    }

    @Override
    protected void replyNotAuthMissingRole(HttpServletRequest request, HttpServletResponse response, IOlapProtocol protocol, OlapMissingRoleException ex) throws IOException {
        // The exception detail is not reported; the client sees only 401.
        reply401(response);
    }

    @Override
    protected void replyNotAuthMaxUserExceeded(HttpServletRequest request, HttpServletResponse response, IOlapProtocol protocol, OlapMaxUserExceededException ex) throws IOException {
        // An exceeded user limit is reported as a server error (500) rather than an authorization
        // failure.
        reply500(response);
    }

    /**
     * sendError commits the response, so nothing may be written to it afterwards.
     */
    private void reply401(HttpServletResponse response) throws IOException {
        response.sendError(401);
    }

    private void reply500(HttpServletResponse response) throws IOException {
        response.sendError(500);
    }
}
