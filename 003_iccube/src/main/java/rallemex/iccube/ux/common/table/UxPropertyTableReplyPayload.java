/*
 * Reply payload that wraps one table. Its toRestFormat returns the table's REST form instead of
 * this object, so the inherited fields are not nulled.
 */
package rallemex.iccube.ux.common.table;

import rallemex.iccube.ux.UxRestReplyPayload;
import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

public class UxPropertyTableReplyPayload extends UxReplyPayload {
    
    private UxTable table;
    
    public UxPropertyTableReplyPayload(UxTable table) {
        this.table = table;
    }
    
    @Override
    public UxRestReplyPayload toRestFormat() {
        return table.toRestFormat();
    }
    
}
