/*
 * Generic reply event pairing a typed payload with the client UUID of the query it answers. The
 * UUID is copied from the query at construction, and neither field changes afterwards.
 */
package rallemex.iccube.gwt.base.shared.comm;

import rallemex.iccube.gwt.base.shared.comm.request.GwtQuery;
import rallemex.iccube.gwt.base.shared.event.GwtReplyEvent;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;

public class GwtReply<REPLY extends GwtInfo> implements GwtReplyEvent {
    private static final long serialVersionUID = 5107831977211454321L;

    private String queryClientUUID;
    private REPLY payload;

    protected GwtReply() {
    }

    /**
     * The query must be non-null, since its UUID is read at once. The payload may be null, as
     * GwtExceptionReply passes.
     */
    public GwtReply(GwtQuery query, REPLY payload) {
        this.queryClientUUID = query.getClientUUID();
        this.payload = payload;
    }

    public String getRequestClientUUID() {
        return queryClientUUID;
    }

    public REPLY getPayload() {
        return payload;
    }
}
