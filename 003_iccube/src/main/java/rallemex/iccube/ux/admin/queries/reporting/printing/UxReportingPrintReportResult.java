/*
 * Action result of a server print: a done flag plus the PDF name and bytes, which are set only
 * when the PDF was requested. The one-argument constructor leaves both null.
 */
package rallemex.iccube.ux.admin.queries.reporting.printing;

import rallemex.iccube.ux.UxActionResult;

import org.jetbrains.annotations.Nullable;

public class UxReportingPrintReportResult extends UxActionResult {

  private final boolean done;
  private final @Nullable String pdfName;
  private final @Nullable byte[] pdfContent;
  
  public UxReportingPrintReportResult(boolean done) {
    this.done = done;
    this.pdfName = null;
    this.pdfContent = null;
  }
  
  public UxReportingPrintReportResult(boolean done, String pdfName, byte[] pdfContent) {
    this.done = done;
    this.pdfName = pdfName;
    this.pdfContent = pdfContent;
  }
}
