/*
 * Base for sources of MF report page templates: the public createHtml delegates to the subclass's
 * doCreateHtml and turns checked docs and I/O failures into a logged error and a null result.
 * Callers therefore get null both when no template exists and when loading failed, while unchecked
 * exceptions are not caught and reach the caller.
 */
package rallemex.iccube.gwt.server.reporting.component.template.origin;

import rallemex.iccube.gwt.server.reporting.component.template.OlapReportHtml;
import rallemex.iccube.gwt.server.reporting.component.template.OlapReportHtmlInfo;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public abstract class OlapReportHtmlOriginMF {

  public @Nullable OlapReportHtml createHtml(IcCubeServerRequestContext requestContext, OlapReportHtmlInfo templateInfo) {
    try {
      OlapReportHtml html = doCreateHtml(requestContext, templateInfo);
      return html;
    } catch (OlapDocsErrorException | IOException ex) {
      OlapLoggers.DOC_REQUEST.error("[docs] /icCube/report error", ex);
    }
    return null;
  }

  protected abstract @Nullable OlapReportHtml doCreateHtml(IcCubeServerRequestContext requestContext, OlapReportHtmlInfo templateInfo) throws OlapDocsErrorException, IOException;
}
