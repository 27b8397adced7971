/*
 * Report print job for scheduled or batch output, built from one print-parameter object. It
 * derives report path, parameters and output name from those parameters, hands report state and
 * patches to the job's print session, and wraps the same parameters in a multi-format command
 * line. It can also describe a single widget export, whose format defaults to xlsx and whose file
 * name falls back to one derived from the PDF name.
 */
package rallemex.iccube.server.request.processor.print;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.gvi.request.report.GviPrintParams;
import rallemex.iccube.server.scheduler.definition.AlertAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;

public class IcCubePrintReportBatchJob extends IcCubeAbstractPrintReportJob {
    private final String reportPath;
    @Nullable
    private final String reportParams;
    @Nullable
    private final IcCubePrintState reportState;
    private final String pdfName;
    @Nullable
    private final String widgetId;
    @Nullable
    private final String widgetFormat;
    @Nullable
    private final String widgetFileName;
    private final AlertAttachmentType attachementType;

    public IcCubePrintReportBatchJob(@NotNull IcCubePrintService printService, @NotNull String requestUUID, @NotNull OlapPrincipal principal, @NotNull GviPrintParams printParams, @Nullable IcCubePrintState reportState) {
        // Plain PDF export: no widget id, format or file name.
        this(printService, requestUUID, principal, printParams, reportState, AlertAttachmentType.PDF, (String) null, (String) null, (String) null);
    }

    public IcCubePrintReportBatchJob(@NotNull IcCubePrintService printService, @NotNull String requestUUID, @NotNull OlapPrincipal principal, @NotNull GviPrintParams printParams, @Nullable IcCubePrintState reportState, @NotNull AlertAttachmentType attachementType, @Nullable String widgetId, @Nullable String widgetFormat, @Nullable String widgetFileName) {
        // The same parameter object feeds both the command line and this job; no root version is
        // given.
        super(printService, requestUUID, principal, null, printParams.getTimeout(), new IcCubePrintJobCommandLineMF(printParams.getReportPath(), printParams.getReportParams(), printParams));
        this.reportPath = printParams.getReportPath();
        this.reportParams = printParams.getReportParams();
        this.reportState = reportState;
        this.attachementType = attachementType;
        this.pdfName = setupPdfName(this.reportPath, printParams.getFileName());
        // Stored on the job's print session rather than only in this object; both state and
        // patches may be null.
        this.requestingPrincipalHttpSession.setReportState(reportState);
        this.requestingPrincipalHttpSession.setReportPatches(printParams.getPatches());
        if (reportState == null) {
            if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
                OlapLoggers.DOC_REPOSITORY.debug("[docs] set report state: none");
            }
        } else if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
            OlapLoggers.DOC_REPOSITORY.debug("[docs] set report state: ok");
        }

        this.widgetId = widgetId;
        this.widgetFormat = widgetFormat;
        this.widgetFileName = widgetFileName;
    }

    private static String setupPdfName(@NotNull String reportPath, @Nullable String fileName) {
        if (fileName != null) {
            // The extension check ignores case, so "Q1.PDF" is kept as is while "Q1" becomes
            // "Q1.pdf".
            if (fileName.toLowerCase().endsWith(".pdf")) {
                return fileName;
            } else {
                return fileName + ".pdf";
            }
        } else {
            String name = "icCube-report.pdf";

            try {
                // The last path segment names the file: "sales/east/Q1" gives "Q1.pdf", "a/b/"
                // gives "b.pdf" because split drops trailing empty segments, and "/" yields no
                // parts and keeps the default.
                String[] parts = reportPath.split("/");
                if (parts != null && parts.length > 0) {
                    name = parts[parts.length - 1] + ".pdf";
                }
            } catch (RuntimeException ex) {
                OlapLoggers.PRINT.warn("[printing] could not setup the report PDF name for : " + reportPath, ex);
            }

            return name;
        }
    }

    @Override
    public String getReportPath() {
        return this.reportPath;
    }

    @Override
    @Nullable
    public String getReportParams() {
        return this.reportParams;
    }

    @Override
    @Nullable
    public IcCubePrintState getReportState() {
        return this.reportState;
    }

    @Override
    public String getPdfName() {
        return this.pdfName;
    }

    @Override
    public AlertAttachmentType getAttachmentType() {
        return this.attachementType;
    }

    @Override
    @Nullable
    public String getWidgetId() {
        return this.widgetId;
    }

    @Override
    public String getWidgetFormat() {
        // A null or blank format falls back to "xlsx"; any given format is lower-cased, so "CSV"
        // becomes "csv".
        return CdStringUtils.isNotNullAndNotBlank(this.widgetFormat) ? this.widgetFormat.toLowerCase() : "xlsx";
    }

    @Override
    public String getWidgetFileName() {
        String ext = "." + this.getWidgetFormat();
        if (CdStringUtils.isNotNullAndNotBlank(this.widgetFileName)) {
            // The comparison ignores case: "data.XLSX" with format xlsx is returned unchanged,
            // while "data" becomes "data.xlsx".
            if (this.widgetFileName.toLowerCase().endsWith(ext)) {
                return this.widgetFileName;
            } else {
                return this.widgetFileName + ext;
            }
        } else {
            // Without an explicit name, every ".pdf" in the PDF name, in any case, becomes the
            // widget id plus extension, so "Q1.pdf" with widget w1 and default format gives
            // "Q1.w1.xlsx"; quoteReplacement keeps any $ or \ in the id literal.
            return this.getPdfName().replaceAll("(?i)\\.pdf", Matcher.quoteReplacement("." + this.widgetId + ext));
        }
    }

    @Override
    public boolean hasWidgetFileName() {
        // True only for a non-blank explicit name; a name derived by getWidgetFileName does not
        // count.
        return CdStringUtils.isNotNullAndNotBlank(this.widgetFileName);
    }
}
