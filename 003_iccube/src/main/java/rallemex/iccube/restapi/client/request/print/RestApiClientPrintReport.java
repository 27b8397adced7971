/*
 * Tenant-aware request for the console ReportingPrintReport endpoint that takes a report path and
 * a PDF flag; its reply payload is parsed as a plain Object.
 */
package rallemex.iccube.restapi.client.request.print;

import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

/**
 * @noinspection unused
 */

public class RestApiClientPrintReport extends RestApiClientTenantRequest<RestApiClientPrintReport, Object> {

    @Override
    public String getCommandUrl() {
        return URL_CONSOLE + "/ReportingPrintReport";
    }

    @Override
    public Class<Object> getReplyClass() {
        return Object.class;
    }

    public RestApiClientPrintReport setReportPath(String reportPath) {
        return (RestApiClientPrintReport) addParam("reportPath", reportPath);
    }

    /**
     * A false flag is still sent, as withPDF=false, rather than left out.
     */
    public RestApiClientPrintReport setWithPDF(boolean withPDF) {
        return (RestApiClientPrintReport) addParam("withPDF", String.valueOf(withPDF));
    }
}
