/*
 * Carries the execute action and the sample request text that UxRestApiConsoleQuery returns for
 * the console page.
 */
package rallemex.iccube.ux.admin.queries.restapi;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

public class UxRestApiConsoleReplyPayload extends UxReplyPayload {
    private final UxAction actionExecute;
    private final String description;

    public UxRestApiConsoleReplyPayload(UxAction actionExecute, String description) {
        this.description = description;
        this.actionExecute = actionExecute;
    }
}
