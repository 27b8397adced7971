/*
 * Holds the settings of a server-side print request: application URLs, report path and parameters,
 * patches, timeout, page geometry, output file name and extra reporting options. It is built once
 * with every value, exposes them through getters and has no setters. The constructor treats only
 * debugWaitingTime specially, turning null into 0. print writes most of the settings to the PRINT
 * logger at info level. The static helpers asInt and asDouble turn null or blank text into 0 and
 * parse anything else.
 */
package rallemex.iccube.server.gvi.request.report;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class GviPrintParams {

    private final String appUrl;
    private final String appLocalUrl;
    private final String appCustomizationUrl;
    private final String reportPath;
    /**
     * May be null; callers read it through getReportParams and must allow for the missing case.
     */
    @Nullable
    private final String reportParams;
    /**
     * May be null, and it is logged as "null" by print when absent.
     */
    @Nullable
    private final String patches;
    /**
     * Read by GviPrintExQuery at construction, which keeps its own copy of it.
     */
    private final int timeout;
    /**
     * Never null after construction, because a missing value is stored as 0.
     */
    private final int debugWaitingTime;
    /**
     * The scale is stored as given; no range check is applied here.
     */
    private final double scale;
    /**
     * The units that pageWidth, pageHeight and the four margins are expressed in; the value is
     * stored as given.
     */
    private final String pageSizeUnits;
    private final double pageWidth;
    private final double pageHeight;
    private final double marginTop;
    private final double marginRight;
    private final double marginLeft;
    private final double marginBottom;
    /**
     * May be null, and print then logs "null" for it.
     */
    @Nullable
    private final String fileName;
    /**
     * Stored as the same map that was passed in, not a copy, so later changes made through the
     * caller's reference show through getReportingOptions.
     */
    private final Map<String, String> reportingOptions;

    public GviPrintParams(String appUrl,
                          String appLocalUrl,
                          String appCustomizationUrl,
                          String reportPath,
                          @Nullable String reportParams,
                          @Nullable String patches,
                          int timeout,
                          @Nullable Integer debugWaitingTime,
                          double scale,
                          String pageSizeUnits,
                          double pageWidth,
                          double pageHeight,
                          double marginTop,
                          double marginRight,
                          double marginLeft,
                          double marginBottom,
                          @Nullable String fileName,
                          Map<String, String> reportingOptions) {
        this.appUrl = appUrl;
        this.appLocalUrl = appLocalUrl;
        this.appCustomizationUrl = appCustomizationUrl;
        this.reportPath = reportPath;
        this.reportParams = reportParams;
        this.patches = patches;
        this.timeout = timeout;
        // Unboxes with a default: a null debugWaitingTime gives 0, while 1500 stays 1500.
        this.debugWaitingTime = debugWaitingTime != null ? debugWaitingTime : 0;
        this.scale = scale;
        this.pageSizeUnits = pageSizeUnits;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginLeft = marginLeft;
        this.marginBottom = marginBottom;
        this.fileName = fileName;
        this.reportingOptions = reportingOptions;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppLocalUrl() {
        return appLocalUrl;
    }

    public String getAppCustomizationUrl() {
        return appCustomizationUrl;
    }

    public String getReportPath() {
        return reportPath;
    }

    @Nullable
    public String getReportParams() {
        return reportParams;
    }

    @Nullable
    public String getPatches() {
        return patches;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getDebugWaitingTime() {
        return debugWaitingTime;
    }

    public double getScale() {
        return scale;
    }

    public String getPageSizeUnits() {
        return pageSizeUnits;
    }

    public double getPageWidth() {
        return pageWidth;
    }

    public double getPageHeight() {
        return pageHeight;
    }

    public double getMarginTop() {
        return marginTop;
    }

    public double getMarginRight() {
        return marginRight;
    }

    public double getMarginLeft() {
        return marginLeft;
    }

    public double getMarginBottom() {
        return marginBottom;
    }

    @Nullable
    public String getFileName() {
        return fileName;
    }

    public Map<String, String> getReportingOptions() {
        return reportingOptions;
    }

    /**
     * Logs a block of settings at info level; appLocalUrl, appCustomizationUrl and reportParams
     * are left out of the output.
     */
    public void print() {
        // @off @formatter:off
        OlapLoggers.PRINT.info("[printing] ");
        OlapLoggers.PRINT.info("[printing] server options (MF)");
        OlapLoggers.PRINT.info("[printing] ");
        OlapLoggers.PRINT.info("[printing]            app URL : " + appUrl);
        OlapLoggers.PRINT.info("[printing]             report : " + reportPath);
        OlapLoggers.PRINT.info("[printing]            timeout : " + timeout);
        OlapLoggers.PRINT.info("[printing]   debugWaitingTime : " + debugWaitingTime);
        OlapLoggers.PRINT.info("[printing] ");
        OlapLoggers.PRINT.info("[printing]           fileName : " + fileName);
        OlapLoggers.PRINT.info("[printing] ");
        OlapLoggers.PRINT.info("[printing]            patches : " + patches);
        OlapLoggers.PRINT.info("[printing] ");
        OlapLoggers.PRINT.info("[printing]              scale : " + scale);
        OlapLoggers.PRINT.info("[printing]      pageSizeUnits : " + pageSizeUnits);
        OlapLoggers.PRINT.info("[printing]          pageWidth : " + pageWidth);
        OlapLoggers.PRINT.info("[printing]         pageHeight : " + pageHeight);
        OlapLoggers.PRINT.info("[printing]          marginTop : " + marginTop);
        OlapLoggers.PRINT.info("[printing]        marginRight : " + marginRight);
        OlapLoggers.PRINT.info("[printing]       marginBottom : " + marginBottom);
        OlapLoggers.PRINT.info("[printing]         marginLeft : " + marginLeft);
        OlapLoggers.PRINT.info("[printing] ");
        OlapLoggers.PRINT.info("[printing] reporting options (MF)");
        OlapLoggers.PRINT.info("[printing] ");
        // Each reporting option is logged as "key : value", in the map's own iteration order.
        for (Map.Entry<String, String> e: reportingOptions.entrySet()) {
            OlapLoggers.PRINT.info("[printing] " + e.getKey() + " : " + e.getValue());
        }
        OlapLoggers.PRINT.info("[printing] ");
        // @on @formatter:on
    }

    /**
     * Null or blank text, as judged by CdStringUtils, yields 0: "" gives 0 and "42" gives 42. Text
     * that is not blank and not an integer, such as "4x", makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int asInt(String value) {
        if (CdStringUtils.isNotNullAndNotBlank(value)) {
            return Integer.parseInt(value);
        } else {
            return 0;
        }
    }

    /**
     * Same rule for decimals: null or blank gives 0.0 and "1.5" gives 1.5, while text that is not
     * a number makes Double.parseDouble throw NumberFormatException.
     */
    public static double asDouble(String value) {
        if (CdStringUtils.isNotNullAndNotBlank(value)) {
            return Double.parseDouble(value);
        } else {
            return 0;
        }
    }

}
