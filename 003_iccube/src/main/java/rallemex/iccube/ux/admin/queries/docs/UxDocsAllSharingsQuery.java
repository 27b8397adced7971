/*
 * Returns the whole permission listing of a docs repository as a downloadable plain-text file
 * named "permissions.txt". A null repository type defaults to web docs. When the repository
 * reports no permissions, the file holds a translated "empty" message instead. The reply is linked
 * to the all-sharings use case for the same repository type.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxFileUtils;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

public class UxDocsAllSharingsQuery extends UxAbstractDocsQuery {

  private final UxDocsRepositoryType repositoryType;

  public UxDocsAllSharingsQuery(UxQueryMeta meta, OlapRequestId requestId, UxDocsRepositoryType repositoryType) {
    super(meta, requestId);
    // Defaulting here means both the repository lookup and `attachUseCase` always have a non-null
    // type.
    this.repositoryType = (repositoryType != null) ? repositoryType : UxDocsRepositoryType.WEB_DOCS;
  }

  @Override
  protected UxReply doExecuteQuery(UxQueryContext queryContext) throws OlapDocsErrorException {
    OlapDocsRepository repository = queryContext.getDocsRepository(repositoryType);
    IOlapDocsRequestContext docsContext = queryContext.createDocsRequestContext();
    String content = repository.getAllPermissions(docsContext);
    // Null or blank content is replaced by the translated "permissionsEmpty" text after a newline,
    // so the downloaded file is never empty.
    if (CdStringUtils.isNullOrBlank(content)) {
      UxBabylonService babylon = queryContext.getUxBabylonService();
      content = "\n" + babylon.translate("permissionsEmpty");
    }
    UxFileWrapper wrapper = UxFileWrapper.forString("permissions.txt", content, "text/plain", "cm-docs-perms");
    // The file content reply is keyed by this query's name; the last argument is passed as null.
    return UxFileUtils.createFileContent(queryContext, meta.queryName(), wrapper, null);
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // The use case reuses the defaulted repository type, so it matches the repository whose
    // permissions were listed.
    reply.withUseCase(UxDocsAllSharingsQueryMeta.createUseCase(queryContext, repositoryType));
  }

}
