/*
 * Base for responses that write themselves out. Subclasses implement writeResponse using the
 * babylon service, the request and the servlet response, and may throw IOException.
 */
package rallemex.iccube.ux.common.response;

import rallemex.iccube.ux.processor.UxBabylonService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public abstract class UxResponse {

    protected UxResponse() {}

    public abstract void writeResponse(UxBabylonService babylon, HttpServletRequest request,
                                       HttpServletResponse response) throws IOException;

}
