/*
 * Query meta for ReportingPrintReport that reads the print parameters from a request and builds a
 * UxReportingPrintReportQuery. It extends the gvi UxReportingQueryMeta, not the reporting one
 * whose parseQuery always throws.
 */
package rallemex.iccube.ux.admin.queries.reporting.printing;

import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.gvi.UxReportingQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxReportingPrintReportQueryMeta extends UxReportingQueryMeta {

  public static final UxReportingPrintReportQueryMeta ReportingPrintReport = new UxReportingPrintReportQueryMeta();
      
  public UxReportingPrintReportQueryMeta() {
    super( UxConsoleConstants.QueryName.ReportingPrintReport );
  }
  
  @Override
  public boolean isForMdxConsole() {
    // The query is not offered to the MDX console.
    return false;
  }
  
  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // retrieve parameters
    String reportPath = params.getExistingStringParameter("reportPath");
    // A missing withPDF flag is read as a boolean by the request params helper; only when it is
    // true does the reply include the PDF.
    boolean withPDF = params.getBooleanParameter("withPDF");
    // page - optional parameters
    String pageSize = params.getStringParameter("pageSize", "A4");
    // Page settings default to "A4" and "portrait". The size name must match a configured paper
    // size, or execution fails when the job is built.
    String pageOrientation = params.getStringParameter("pageOrientation", "portrait");
    // ... timeout (seconds)
    int timeoutS = params.getIntegerParameter("timeoutS", 60);
    
    // Timeout defaults to 60 seconds; the request id from the params travels with the query.
    return new UxReportingPrintReportQuery(this, params.getRequestId(), reportPath, withPDF, pageSize, pageOrientation, timeoutS);
  }

}
