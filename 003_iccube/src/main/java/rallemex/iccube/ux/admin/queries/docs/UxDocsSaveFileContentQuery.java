/*
 * Overwrites the content of one file in a docs repository. It resolves the requested path to an
 * absolute path, picks the repository by type, and hands the content to that repository within a
 * fresh docs request context. A plain action success is returned only after the update call
 * returns. An `OlapDocsErrorException` from the repository propagates to the caller.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxDocsSaveFileContentQuery extends UxAbstractDocsQuery {

    //region Fields

    private final UxDocsRepositoryType repositoryType;
    @Nullable
    private final UxDocsEntryPath path;
    @Nullable
    private final String content;

    //endregion
    //region Constructors

    public UxDocsSaveFileContentQuery(UxQueryMeta meta, OlapRequestId requestId, UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path, String content) {
        super(meta, requestId);
        this.repositoryType = repositoryType;
        this.path = path;
        // The content is stored as received, with no check for null or empty text before it is
        // written.
        this.content = content;
    }

    //endregion
    //region Public methods

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) throws OlapDocsErrorException {
        // `path` names the file itself; it is resolved to an absolute path the same way as in the
        // other docs queries.
        OlapPath absPath = setupOlapPath(path);
        OlapDocsRepository repository = queryContext.getDocsRepository(repositoryType);
        IOlapDocsRequestContext docsContext = queryContext.createDocsRequestContext();
        // There is no existence check here; missing files and write failures are left to the
        // repository.
        repository.updateFileContent(docsContext, absPath, content);
        return UxReply.actionSuccess();
    }

    //endregion

}
