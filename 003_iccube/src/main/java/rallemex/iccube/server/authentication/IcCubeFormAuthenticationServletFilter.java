/*
 * Implements HTML form login as a servlet filter. doInit resolves the login page file, either from
 * the "loginPage" init parameter or from a default under the UX or web install directory, and
 * reads an optional demo user name. On each request, a principal already in the session lets the
 * request through unless a new login is posted. A posted j_security_check triggers anonymous or
 * regular login, the ic3demo parameter triggers demo login when configured, and anything else gets
 * the login page. The page is streamed line by line, with resource paths rewritten and $...$
 * placeholders replaced by translated labels, the escaped user name and any error message.
 */
package rallemex.iccube.server.authentication;

import rallemex.common.configuration.CdConfigurationUtils;
import rallemex.common.credentials.CdCredentials;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authorization.OlapPermissionsException;
import rallemex.iccube.pub.common.IOlapProtocol;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;

import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.Nullable;

/**
 * icCube FORM Authentication.
 */
public class IcCubeFormAuthenticationServletFilter extends IcCubeAbstractAuthenticationServletFilter {

  /**
   * Resolved once in doInit and read for every login-page reply. getLoginHtml guards against it
   * being null.
   */
  private File loginPage;
  /**
   * Demo user name. Blank values are normalised to null, so doFilter needs only a null check to
   * know that demo login is off.
   */
  private @Nullable String ic3demo;

  public IcCubeFormAuthenticationServletFilter() {}

  @Override
  public void doInit(final IcCubeServerApplicationContext applicationContext, final FilterConfig configuration) throws ServletException {
    super.doInit(applicationContext, configuration);

    final String loginPageConfiguration = configuration.getInitParameter("loginPage");
    // A blank or whitespace-only value counts as absent, just like null.
    if (loginPageConfiguration == null || loginPageConfiguration.trim().isEmpty()) {
      if (applicationContext.isUxActive()) {
        final File web = runtime.getInstallUxDirectory();
        loginPage = new File(web, "icCube_login.html");
      } else {
        final File web = new File(runtime.getInstallWebDirectory(), "icCube");
        loginPage = new File(web, "icCube_login.html");
      }
    } else {
      // Variables in the configured path are substituted before it is turned into a File.
      final String value = CdConfigurationUtils.substVars(loginPageConfiguration);
      loginPage = new File(value);
    }
    // A missing or non-file page fails init only when the runtime requires a login page. Otherwise
    // the path is kept, and a problem only surfaces when a reply tries to read the file.
    if (runtime.requiresLoginPage() && (!loginPage.exists() || !loginPage.isFile())) {
      throw new ServletException("icCube HTTP FORM authentication filter error - invalid login page : " + loginPage.getAbsolutePath());
    }

    ic3demo = configuration.getInitParameter("ic3demo");
    if (CdStringUtils.isNullOrBlank(ic3demo)) {
      ic3demo = null;
    }
  }

  @Override
  public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse, final FilterChain filterChain) throws IOException, ServletException {
    // Encodings are set before any parameter is read, so posted user names and passwords are
    // decoded as UTF-8.
    servletRequest.setCharacterEncoding(UTF_8);
    servletResponse.setCharacterEncoding(UTF_8);

    if (!(servletRequest instanceof HttpServletRequest)) {
      return;
    }

    final HttpServletRequest request = (HttpServletRequest) servletRequest;
    final HttpServletResponse response = (HttpServletResponse) servletResponse;

    final HttpSession session = request.getSession();
    if (session == null) {
      requestLogin(response);
      return;
    }

    final OlapPrincipal principal = (OlapPrincipal) session.getAttribute("icCube.principal");
    if (principal != null) {
      // A new login posted while already logged in drops the stored session context and
      // invalidates the session before authenticating again.
      if (request.getParameter(ICCUBE_SECURITY_CHECK) != null) {
        session.removeAttribute("icCubeServer.sessionContext");
        session.invalidate();

        performLogin(request, response, filterChain);
        return;
      }
      filterChain.doFilter(request, response);
      return;
    }

    if (request.getParameter(ICCUBE_SECURITY_CHECK) != null) {
      performLogin(request, response, filterChain);
    } else if (ic3demo != null && request.getParameter(ICCUBE_DEMO) != null) {
      performDemoLogin(request, response, filterChain, ic3demo);
    } else {
      requestLogin(response);
    }
  }

  private void performLogin(final HttpServletRequest request, final HttpServletResponse response, final FilterChain filterChain) throws ServletException, IOException {
    final String userInformation = request.getParameter(ICCUBE_USERNAME);
    // Anonymous login happens only when anonymous logon is on and the posted user name is null or
    // blank. With it off, an empty name still goes through regular authentication.
    if (anonymousLogon && (userInformation == null || userInformation.trim().isEmpty())) {
      performAnonymousLogin(request, response, filterChain);
    } else {
      performRegularLogin(request, response, filterChain, userInformation);
    }
  }

  private void performAnonymousLogin(final HttpServletRequest request, final HttpServletResponse response, final FilterChain filterChain) throws ServletException, IOException {

    try {
      final OlapPrincipal authenticatedPrincipal = createAuthenticatedAnonymousPrincipal("HTTP Form");
      // Records how this principal logged in: the security-check parameter name paired with the
      // value "a".
      authenticatedPrincipal.setAuthHttpParams(new String[] {ICCUBE_SECURITY_CHECK, "a"});

      onAuthenticationOk(request, response, filterChain, authenticatedPrincipal, false);
    } catch (final OlapPermissionsException ex) {
      OlapLoggers.AUTHENTICATION.warn("anonymous authentication failed", ex);
      // The exception's message, localised through babylon, is shown on the page with no user name
      // prefilled.
      requestLogin(response, ex.getLocalizedMessage(babylon), null);
    }
  }

  private void performRegularLogin(final HttpServletRequest request, final HttpServletResponse response, final FilterChain filterChain, @Nullable final String userInformation) throws ServletException, IOException {
    final String password = request.getParameter(ICCUBE_PASSWORD);
    // The inherited extractCredentials splits the form's user information and password into the
    // userName, userPassword and userRole used below.
    final CdCredentials credentials = extractCredentials(userInformation, password);

    try {
      final OlapPrincipal authenticatedPrincipal = authenticate("HTTP Form", IOlapProtocol.NA, request, credentials.userName, credentials.userPassword, credentials.userRole);
      if (authenticatedPrincipal != null) {
        authenticatedPrincipal.setAuthHttpParams(new String[] {ICCUBE_SECURITY_CHECK, "a", ICCUBE_USERNAME, userInformation, ICCUBE_PASSWORD, password});

        onAuthenticationOk(request, response, filterChain, authenticatedPrincipal, false);
      } else {
        // The rejected user name is echoed back so the form is refilled; replyFile HTML-escapes
        // it.
        requestLogin(response, babylon.translate("invalidLogin"), userInformation);
      }
    } catch (final OlapPermissionsException ex) {
      OlapLoggers.AUTHENTICATION.warn("authentication failed", ex);
      requestLogin(response, babylon.translate("invalidLogin"), userInformation);
    }
  }

  private void performDemoLogin(final HttpServletRequest request, final HttpServletResponse response, final FilterChain filterChain, final String userName) throws ServletException, IOException {
    try {
      // The request is wrapped so that the service sees the auth type "IC3_DEMO". No password or
      // role is passed, only the configured demo user name.
      final OlapPrincipal authenticatedPrincipal = authenticate("icCube Demo", IOlapProtocol.NA, new Ic3DemoRequestWrapper(request), userName, null, null);
      if (authenticatedPrincipal != null) {
        authenticatedPrincipal.setAuthHttpParams(new String[] {ICCUBE_DEMO, "a"});

        onAuthenticationOk(request, response, filterChain, authenticatedPrincipal, true);
      } else {
        requestLogin(response, babylon.translate("invalidLogin"), userName);
      }
    } catch (final OlapPermissionsException ex) {
      OlapLoggers.AUTHENTICATION.warn("authentication failed", ex);
      requestLogin(response, babylon.translate("invalidLogin"), userName);
    }
  }

  private void requestLogin(final HttpServletResponse response) throws IOException, ServletException {
    replyFile(response, getLoginHtml());
  }

  private void requestLogin(final HttpServletResponse response, final String error, final String userName) throws IOException, ServletException {
    replyFile(response, getLoginHtml(), error, userName);
  }

  private File getLoginHtml() throws ServletException {
    // doInit assigns loginPage on every branch, so this fires only if a reply is attempted before
    // init has run.
    if (loginPage == null) {
      throw new ServletException("icCube internal error (missing HTTP FORM login page).");
    }
    return loginPage;
  }

  private void replyFile(final HttpServletResponse response, final File file) throws IOException {
    replyFile(response, file, null, null);
  }

  private void replyFile(final HttpServletResponse response, final File file, final @Nullable String message, final @Nullable String userName) throws IOException {
    response.setContentType(CONTENT_TYPE_TEXT_HTML);

    final Writer out = response.getWriter();
    String line;
    // The file is read as UTF-8. Only this reader is closed in the finally block, while the
    // response writer stays open.
    final BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    try {
      while ((line = in.readLine()) != null) {
        // Quoted relative resource paths get the /icCube prefix, so "js/app.js" becomes
        // "/icCube/js/app.js" and no longer depends on the request URL.
        line = line.replace("\"js/", "\"/icCube/js/");
        line = line.replace("'js/", "'/icCube/js/");
        line = line.replace("\"css/", "\"/icCube/css/");
        line = line.replace("'css/", "'/icCube/css/");
        line = line.replace("\"images/", "\"/icCube/images/");
        line = line.replace("'images/", "'/icCube/images/");

        if (userName == null) {
          line = line.replace("$userValue$", "");
        } else {
          // The user name is HTML-escaped before insertion, so characters such as < or & appear as
          // text in the form.
          line = line.replace("$userValue$", StringEscapeUtils.escapeHtml4(userName));
        }

        if (message != null) {
          line = line.replace("$message$", message);
          // $error-class$ becomes "error" only when a message is present; otherwise $message$ is
          // filled with &nbsp; and the class is left empty.
          line = line.replace("$error-class$", "error");
        } else {
          line = line.replace("$message$", "&nbsp;");
          line = line.replace("$error-class$", "");
        }

        line = line.replace("$login-caption$", babylon.translate("login_DialogCaption"));
        line = line.replace("$username$", babylon.translate("login_UserName"));
        line = line.replace("$enter-username$", babylon.translate("login_UserName_Enter"));
        // The long-form placeholders and $action$ are always blanked, whatever the arguments.
        line = line.replace("$password-long$", "");
        line = line.replace("$username-long$", "");
        line = line.replace("$password$", babylon.translate("login_Password"));
        line = line.replace("$login-button$", babylon.translate("login_DialogButton"));

        line = line.replace("$action$", "");

        out.write(line);
        out.write("\n");
      }
    } finally {
      IOUtils.closeQuietly(in);
    }
  }

  /**
   * Overrides only getAuthType, so every other call reaches the wrapped request.
   */
  static class Ic3DemoRequestWrapper extends HttpServletRequestWrapper {

    public Ic3DemoRequestWrapper(final HttpServletRequest request) {
      super(request);
    }

    @Override
    public String getAuthType() {
      return "IC3_DEMO";
    }

  }

  /**
   * Parameter names shared by the page and the filter. The presence of the security-check or demo
   * parameter, not its value, selects the login path.
   */
  public static final String ICCUBE_SECURITY_CHECK = "j_security_check";
  public static final String ICCUBE_USERNAME = "j_username";
  public static final String ICCUBE_PASSWORD = "j_password";
  public static final String ICCUBE_DEMO = "ic3demo";

  private static final String UTF_8 = "UTF-8";
  private static final String CONTENT_TYPE_TEXT_HTML = "text/html";

}
