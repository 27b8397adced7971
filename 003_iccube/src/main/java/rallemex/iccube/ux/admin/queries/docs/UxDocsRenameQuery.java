/*
 * Renames one entry inside a docs folder and, on success, tells the client to navigate to the
 * entry under its new name. Invalid or no-op input is answered with a success reply that carries
 * no continuation, and the repository is not called. A rename that the repository reports as
 * failed is also answered this way.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.fs.OlapPathEntry;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxDocsRenameQuery extends UxAbstractDocsQuery {

    //region Fields

    private final UxDocsRepositoryType repositoryType;
    @Nullable
    private final UxDocsEntryPath path;
    @Nullable
    private final String nameFrom;
    @Nullable
    private final String nameTo;

    //endregion
    //region Constructors

    public UxDocsRenameQuery(UxQueryMeta meta, OlapRequestId requestId, UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path, @Nullable String nameFrom, @Nullable String nameTo) {
        super(meta, requestId);
        this.repositoryType = repositoryType;
        this.path = path;
        this.nameFrom = nameFrom;
        this.nameTo = nameTo;
    }

    //endregion
    //region Public methods

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) throws OlapDocsErrorException {
        // Stays null unless the rename succeeds, so every return path is a success reply and only
        // a completed rename adds navigation.
        UxActionContinuation continuation = null;

        // Null or blank names, or identical names such as "a" to "a", end here with a plain
        // success reply and no repository call.
        if (!CdStringUtils.isNotNullAndNotBlank(nameFrom) || !CdStringUtils.isNotNullAndNotBlank(nameTo) || nameFrom.equals(nameTo)) {
            return UxReply.actionSuccess(continuation);
        }

        OlapPath absPath = setupOlapPath(path);
        OlapDocsRepository repository = queryContext.getDocsRepository(repositoryType);
        IOlapDocsRequestContext docsContext = queryContext.createDocsRequestContext();
        // `path` names the folder holding the entry, and `nameFrom` and `nameTo` are entry names
        // inside it. A false result still returns success, just without navigation.
        boolean ok = repository.renameEntity(docsContext, absPath, nameFrom, nameTo);
        if (ok) {
            // The navigation target is the folder path with one more entry, `nameTo`; for a folder
            // with entries [x, y] and `nameTo` "z", the target is [x, y, z].
            continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE, UxDocsQueryMeta.createUseCase(queryContext, repositoryType, absPath.append(new OlapPathEntry[]{OlapPathEntry.create(nameTo)})));
        }

        return UxReply.actionSuccess(continuation);
    }

    //endregion

}
