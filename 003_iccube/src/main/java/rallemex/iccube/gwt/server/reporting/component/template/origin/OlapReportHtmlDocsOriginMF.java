/*
 * Loads the MF report page template from the session's docs repository and wraps its lines in an
 * OlapReportHtml. Each call gets the docs repository from the request's session context and builds
 * a repository request context around the server request. It then asks for the template with the
 * dev and help flags only; the wmf flag of the info is not passed on. Repository errors propagate
 * as OlapDocsErrorException to the base class, which logs them and returns null.
 */
package rallemex.iccube.gwt.server.reporting.component.template.origin;

import rallemex.iccube.gwt.server.reporting.component.OlapReportingComponentConfiguration;
import rallemex.iccube.gwt.server.reporting.component.template.OlapReportHtml;
import rallemex.iccube.gwt.server.reporting.component.template.OlapReportHtmlInfo;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.requesthandler.reporting.OlapReportRepositoryRequestContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OlapReportHtmlDocsOriginMF extends OlapReportHtmlOriginMF {
  private final OlapReportingComponentConfiguration configuration;

  public OlapReportHtmlDocsOriginMF(OlapReportingComponentConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override
  protected @Nullable OlapReportHtml doCreateHtml(IcCubeServerRequestContext requestContext, OlapReportHtmlInfo templateInfo) throws OlapDocsErrorException {
    OlapDocsRepository repository = requestContext.getSessionContext().getDocsRepository(requestContext.asRuntimeContext());
    IOlapDocsRequestContext repReqCtxt = new OlapReportRepositoryRequestContext(requestContext, null, true);

    List<String> html = repository.getReportHtmlTemplateMF(repReqCtxt, templateInfo.isDev(), templateInfo.isHelp());
    // A missing template yields null rather than an empty page, and the base createHtml hands that
    // null straight to its caller.
    if (html == null)
      return null;
    return new OlapReportHtml(html);
  }
}
