/*
 * Carries the result of the docs browse query: the repositories offered, the repository type in
 * effect, the entry listing and the actions for the current path. The fields are only assigned in
 * the constructor; the unused-warning suppressions mark that nothing in this class reads them.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

import java.util.List;

public class UxDocsReplyPayload extends UxReplyPayload {

    //region Fields

    @SuppressWarnings("unused")
    private final List<UxDocsRepository> repositories;
    @SuppressWarnings("unused")
    private final UxDocsRepositoryType repository;
    @SuppressWarnings("unused")
    private final UxDocsEntryList listing;
    @SuppressWarnings("unused")
    private final List<UxAction> actions;

    //endregion
    //region Constructors

    public UxDocsReplyPayload(List<UxDocsRepository> repositories, UxDocsRepositoryType repository, UxDocsEntryList listing, List<UxAction> actions) {
        this.repositories = repositories;
        this.repository = repository;
        this.listing = listing;
        this.actions = actions;
    }

    //endregion

}
