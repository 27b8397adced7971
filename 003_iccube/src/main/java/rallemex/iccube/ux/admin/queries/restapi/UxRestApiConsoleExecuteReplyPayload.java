/*
 * Carries the map parsed from a console REST call's JSON output as the reply payload.
 */
package rallemex.iccube.ux.admin.queries.restapi;

import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

public class UxRestApiConsoleExecuteReplyPayload extends UxReplyPayload {
    private final Object payload;

    public UxRestApiConsoleExecuteReplyPayload(Object payload) {
        this.payload = payload;
    }
}
