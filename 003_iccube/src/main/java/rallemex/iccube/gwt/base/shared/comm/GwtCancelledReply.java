/*
 * Reply for a cancelled query. It copies the query's client UUID and carries an empty GwtEmptyInfo
 * payload, so no result data is sent.
 */
package rallemex.iccube.gwt.base.shared.comm;

import rallemex.iccube.gwt.base.shared.comm.request.GwtQuery;
import rallemex.iccube.gwt.base.shared.model.GwtEmptyInfo;

public class GwtCancelledReply extends GwtReply<GwtEmptyInfo> {
    private static final long serialVersionUID = 2383681166512571687L;

    protected GwtCancelledReply() {
    }

    public GwtCancelledReply(GwtQuery command) {
        super(command, new GwtEmptyInfo());
    }
}
