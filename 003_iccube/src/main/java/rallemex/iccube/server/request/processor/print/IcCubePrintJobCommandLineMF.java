/*
 * Command line for the multi-format report viewer, driven by one print-parameter object. It builds
 * the browser URL that opens the viewer on a given report with a JSON data source and JSON print
 * settings, reports page size in inches from the configured units, and passes HTML through
 * untouched. Zoom and dpi are left null in the base class.
 */
package rallemex.iccube.server.request.processor.print;

import com.google.gson.GsonBuilder;

import rallemex.iccube.server.gvi.request.report.GviPrintParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IcCubePrintJobCommandLineMF extends IcCubePrintJobCommandLine {
    private final String reportPath;
    @Nullable
    private final String reportParams;
    private final GviPrintParams printParams;

    public IcCubePrintJobCommandLineMF(@NotNull String reportPath, @Nullable String reportParams, @NotNull GviPrintParams printParams) {
        super(null, null);
        this.reportPath = reportPath;
        this.reportParams = reportParams;
        this.printParams = printParams;
    }

    @Override
    public boolean isMF() {
        return true;
    }

    @Override
    public void print() {
        this.printParams.print();
    }

    @Override
    public String getChromeNavigateURL(@NotNull String listeningUrl, @NotNull String uuid) {
        // No separator is inserted, so any trailing slash has to be part of listeningUrl; every
        // endpoint below hangs off this prefix.
        String printUrl = listeningUrl + uuid;

        Map<String, Object> ic3dataSource = new HashMap<>();
        ic3dataSource.put("url", printUrl + "/gvi");
        String ic3dataSourceJS = (new GsonBuilder()).create().toJson(ic3dataSource);

        Map<String, Object> ic3printParams = new HashMap<>();
        String patches = this.printParams.getPatches();
        if (patches != null) {
            // Only the presence of patches is signalled, as the string "true"; the patch content
            // itself does not go into the URL.
            ic3printParams.put("patches", "true");
        }
        ic3printParams.put("scale", this.printParams.getScale());
        ic3printParams.put("pageSizeUnits", this.printParams.getPageSizeUnits());
        ic3printParams.put("pageWidth", this.printParams.getPageWidth());
        ic3printParams.put("pageHeight", this.printParams.getPageHeight());
        ic3printParams.put("marginTop", this.printParams.getMarginTop());
        ic3printParams.put("marginRight", this.printParams.getMarginRight());
        ic3printParams.put("marginBottom", this.printParams.getMarginBottom());
        ic3printParams.put("marginLeft", this.printParams.getMarginLeft());
        Map<String, String> options = this.printParams.getReportingOptions();
        // Applied after the fixed keys, so a reporting option with the same name, such as "scale",
        // overwrites the value taken from the print parameters.
        for (Map.Entry<String, String> option : options.entrySet()) {
            ic3printParams.put(option.getKey(), option.getValue());
        }
        String ic3printParamsJS = (new GsonBuilder()).create().toJson(ic3printParams);

        String url = printUrl + "/report/viewer";
        String appLocalUrl = printUrl + "/report/ic3-reporting/app-local";
        String appDocUrl = printUrl + "/report/ic3-reporting/doc";
        String appDocUrlEx = "";
        // Every query value, including both JSON strings, is form-encoded so characters such as &,
        // = and quotes cannot split the query string.
        return url + "?ic3mode=report" + "&ic3appLocalUrl=" + encodeParam(appLocalUrl) + "&ic3appDocUrl=" + encodeParam(appDocUrl) + "&ic3appDocUrlEx=" + encodeParam(appDocUrlEx) + "&ic3dataSource=" + encodeParam(ic3dataSourceJS) + "&ic3report=" + encodeParam(this.reportPath) + "&ic3printParams=" + encodeParam(ic3printParamsJS);
    }

    private static String encodeParam(@NotNull String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            // UTF-8 is a charset every Java runtime supports; the checked exception is rethrown
            // unchecked to keep the signature plain.
            throw new RuntimeException(ignored);
        }
    }

    @Override
    public String processBodySize(@NotNull String html) {
        return html;
    }

    @Override
    public int getDebugWaitTime() {
        return this.printParams.getDebugWaitingTime();
    }

    @Override
    public Double paperWidthInches() {
        return this.valueToInches(this.printParams.getPageWidth());
    }

    @Override
    public Double paperHeightInches() {
        return this.valueToInches(this.printParams.getPageHeight());
    }

    private double valueToInches(double value) {
        String units = this.printParams.getPageSizeUnits();
        if (units.equals("mm")) {
            // Example: a 210 mm page gives 210 / 25.4 ≈ 8.27 inches; 21 cm gives the same through
            // 2.54.
            return value / 25.4;
        } else if (units.equals("cm")) {
            return value / 2.54;
        } else {
            // Any other unit string, including "in", returns the value unchanged, so it is treated
            // as inches.
            return units.equals("in") ? value : value;
        }
    }
}
