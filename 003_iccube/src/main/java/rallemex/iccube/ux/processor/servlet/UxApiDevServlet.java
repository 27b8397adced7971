/*
 * Variant of the UX API servlet on a separate dev entry point that makes sure the session carries
 * an OlapPrincipal before the normal handling runs. If none is present, it creates the session as
 * needed and stores an internal principal built from fixed values and the English locale. An
 * existing principal is left unchanged.
 */
package rallemex.iccube.ux.processor.servlet;

import rallemex.iccube.pub.principal.OlapInternalPrincipal;
import rallemex.iccube.pub.principal.OlapPrincipal;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.Locale;

public class UxApiDevServlet
  extends UxApiServlet {

  private static final long serialVersionUID = -1571049680759867523L;

  @Override
  public String getEntryPoint() {
    return "/icCube/ux-api-dev/*";
  }

  @Override
  protected void doHandle(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    //
    // establish a icCube principal and attach it to the session
    //
    final HttpSession session = request.getSession();
    // The principal is stored before super.doHandle, under the same key the default UX API filter
    // reads.
    OlapPrincipal principal = (OlapPrincipal) session.getAttribute("icCube.principal");
    if ( principal == null ) {
      principal = new OlapInternalPrincipal("icCube", "administrator", Locale.ENGLISH);
      session.setAttribute("icCube.principal", principal);
    }
    super.doHandle(request, response);
  }
}
