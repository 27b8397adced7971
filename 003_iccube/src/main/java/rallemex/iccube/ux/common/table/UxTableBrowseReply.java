/*
 * Action result pairing a browse-page action with the first page, both stored as given.
 */
package rallemex.iccube.ux.common.table;

import rallemex.iccube.ux.UxActionResult;
import rallemex.iccube.ux.builder.queries.datatable.browse.UxTablePage;
import rallemex.iccube.ux.common.action.UxAction;

public class UxTableBrowseReply extends UxActionResult {

    private final UxAction      browsePage;
    private final UxTablePage   firstPage;

    public UxTableBrowseReply(UxAction browsePage, UxTablePage firstPage) {
        this.browsePage = browsePage;
        this.firstPage = firstPage;
    }

}
