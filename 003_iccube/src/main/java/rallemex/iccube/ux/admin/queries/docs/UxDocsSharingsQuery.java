/*
 * Shows the current sharing permissions of one docs entry as an editable text file. When a path is
 * given, the entry is loaded; a missing or ghost entry fails with DOC_NOT_FOUND_X. Otherwise
 * setupProfile writes its permissions text into a builder, and a save action pointing at the same
 * repository and path is attached. With no path, the reply is an empty "permissions.txt" with no
 * save action. The use case added to the reply is built from the same repository type and path.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorCode;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsEntity;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxFileUtils;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxDocsSharingsQuery extends UxAbstractDocsQuery {
    private final UxDocsRepositoryType repositoryType;
    @Nullable
    private final UxDocsEntryPath path;

    public UxDocsSharingsQuery(UxQueryMeta meta, OlapRequestId requestId, UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path) {
        super(meta, requestId);

        // A missing repository type falls back to WEB_DOCS, so later calls always get a non-null
        // type.
        this.repositoryType = (repositoryType != null) ? repositoryType : UxDocsRepositoryType.WEB_DOCS;
        this.path = path;
    }

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) throws OlapDocsErrorException {
        // The platform line separator is handed to setupProfile, so the text's line endings depend
        // on the server's system.
        final String lineSeparator = System.getProperty("line.separator");
        final StringBuilder sb = new StringBuilder();
        final UxAction save;

        if ((path != null) && !path.isEmpty()) {
            OlapDocsRepository repository = queryContext.getDocsRepository(repositoryType);
            IOlapDocsRequestContext docsContext = queryContext.createDocsRequestContext();
            OlapPath absPath = setupOlapPath(path);
            OlapDocsEntity entity = repository.getEntity(docsContext, absPath, false);


            // A ghost entry is treated like an absent one, and the error names the entry by its
            // simple path.
            if ((entity == null) || entity.isGhost()) {
                throw new OlapDocsErrorException(OlapDocsErrorCode.DOC_NOT_FOUND_X, absPath.toSimplePath());
            }

            // The text in sb comes only from this call; when this branch is skipped, the file
            // stays empty.
            setupProfile(repository, docsContext, absPath, entity, null, sb, lineSeparator);
            // The save action carries the same repository type and path, so edited text is written
            // back to the entry that was read.
            save = UxDocsSaveSharingsQueryMeta.createAction(queryContext, repositoryType, path);
        } else {
            save = null;
        }

        // File name, MIME type and the last tag are passed unchanged to the file wrapper.
        UxFileWrapper wrapper = UxFileWrapper.forString("permissions.txt", sb.toString(), "text/plain", "cm-docs-perms");
        return UxFileUtils.createFileContent(queryContext, meta.queryName(), wrapper, save);
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        reply.withUseCase(UxDocsSharingsQueryMeta.createUseCase(queryContext, repositoryType, path));
    }
}
