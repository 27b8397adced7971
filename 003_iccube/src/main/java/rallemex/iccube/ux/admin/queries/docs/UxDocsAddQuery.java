/*
 * Adds a label with the requested name under an entry path in the chosen docs repository. A
 * missing or blank name succeeds without touching the repository. Repository errors propagate to
 * the base class, which turns them into error replies.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxDocsAddQuery extends UxAbstractDocsQuery {

  private final UxDocsRepositoryType repositoryType;
  @Nullable
  private final UxDocsEntryPath path;
  @Nullable
  private final String name;

  public UxDocsAddQuery(UxQueryMeta meta, OlapRequestId requestId, UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path, @Nullable String name) {
    super(meta, requestId);
    this.repositoryType = repositoryType;
    this.path = path;
    this.name = name;
  }

  @Override
  protected UxReply doExecuteQuery(UxQueryContext queryContext) throws OlapDocsErrorException {
    // A null or blank name returns success before any repository or context is created, so an
    // empty submission is a no-op.
    if (CdStringUtils.isNullOrBlank(name)) {
      return UxReply.actionSuccess();
    }
    OlapDocsRepository repository = queryContext.getDocsRepository(repositoryType);
    IOlapDocsRequestContext docsContext = queryContext.createDocsRequestContext();
    // The nullable entry path is converted by the inherited `setupOlapPath` before `addLabel`
    // receives it.
    OlapPath absPath = setupOlapPath(path);
    repository.addLabel(docsContext, absPath, name);
    return UxReply.actionSuccess();
  }

}
