/*
 * Servlet filter guarding the UX API. A request passes down the chain only if it already has a
 * session holding an OlapPrincipal under "icCube.principal". Otherwise the request is stopped and
 * answered with a UX error payload, in English, asking the client to refresh. The filter never
 * creates a session, so a request without one is always rejected.
 */
package rallemex.iccube.ux.processor.servlet;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.authentication.IcCubeAbstractAuthenticationServletFilter;
import rallemex.iccube.ux.common.reply.UxApi;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxErrorReplyPayload;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.payload.UxReplyStatus;
import rallemex.iccube.ux.processor.UxBabylonService;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

public class UxApiDefaultAuthenticationServletFilter
  extends IcCubeAbstractAuthenticationServletFilter {

  @Override
  public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
    throws ServletException, IOException {
    HttpServletRequest request = (HttpServletRequest) servletRequest;
    // getSession(false) does not create a session for a caller without one; a missing session goes
    // straight to the rejection below.
    HttpSession session = request.getSession(false);
    if ( session != null ) {
      final OlapPrincipal icCubePrincipal = (OlapPrincipal) session.getAttribute("icCube.principal");
      if ( icCubePrincipal != null ) {
        // The guard avoids building the message string when debug logging is off.
        if ( OlapLoggers.AUTHENTICATION.isDebugEnabled() ) {
          OlapLoggers.AUTHENTICATION.debug("[UX] (ux-api) [" + icCubePrincipal.getName() + "] [" + icCubePrincipal.getRoleName() + "]");
        }
        filterChain.doFilter(servletRequest, servletResponse);
        // Returning here keeps the rejection reply from also being written after the chain has
        // handled the request.
        return;
      }
    }
    HttpServletResponse response = (HttpServletResponse) servletResponse;
    replyNotAuthUxApi(request, response);
  }

  /**
   * Builds an ERROR-status reply carrying the NOT_AUTHORIZED_REFRESH code and writes it with the
   * English message service, always in UxApi.UX form whatever API was called.
   */
  protected static void replyNotAuthUxApi(HttpServletRequest request, HttpServletResponse response)
    throws IOException {
    UxPayloadReply reply = new UxPayloadReply(UxReplyStatus.ERROR, new UxErrorReplyPayload(UxErrorCode.NOT_AUTHORIZED_REFRESH.getValue(), "not authorized (please refresh your browser)"));
    reply.writeResponse(UxBabylonService.ENGLISH(UxApi.UX), request, response, UxApi.UX);
  }
}
