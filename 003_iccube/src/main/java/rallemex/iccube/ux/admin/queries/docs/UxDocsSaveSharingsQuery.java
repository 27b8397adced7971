/*
 * Saves the sharing permissions of one docs entry. The request text is parsed as a
 * docs-permissions expression, the entry path is resolved, and the parsed result is stored in the
 * repository chosen by the repository type. Parsing runs before the repository is touched, so text
 * that fails to parse changes nothing. Scanner and parser failures become a DOCS_PERMS_ERROR reply
 * that carries the failing line. Other failures, such as OlapDocsErrorException, pass to the
 * caller.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorLocation;
import rallemex.common.mdx.scanner.exception.CdMdxScannerException;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.component.properties.OlapProperties;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.mdx.parser.MdxParser;
import rallemex.iccube.mdx.parser.MdxParsingContext;
import rallemex.iccube.mdx.parser.ast.expression.authorization.MdxDocsPermsExpression;
import rallemex.iccube.mdx.parser.exception.MdxParserException;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.entity.properties.member.OlapIntrinsicMemberPropertyManager;
import rallemex.iccube.olap.eval.function.OlapFunctionRepository;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchemaFunctionRepository;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxDocsSaveSharingsQuery extends UxAbstractDocsQuery {
    private final UxDocsRepositoryType repositoryType;
    private final UxDocsEntryPath path;
    /**
     * Raw permissions text from the request; it may be null or blank, and both are parsed as an
     * empty string.
     */
    @Nullable
    private final String content;

    public UxDocsSaveSharingsQuery(UxQueryMeta meta, OlapRequestId requestId, UxDocsRepositoryType repositoryType, UxDocsEntryPath path, @Nullable String content) {
        super(meta, requestId);

        this.repositoryType = repositoryType;
        this.path = path;
        this.content = content;
    }

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) throws OlapDocsErrorException {
        // The meta parser already rejects a null or empty path, but this query can also be built
        // directly, so the check is repeated and returns an error reply instead of throwing.
        if ((path == null) || path.isEmpty()) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.ERROR_UNEXPECTED, "path = <null> or <empty>"));
        }

        try {
            // Parsing comes first so that a bad definition returns an error before any path is set
            // up or any repository is opened.
            @Nullable MdxDocsPermsExpression perms = validateProfile(queryContext);
            OlapPath absPath = setupOlapPath(path);

            OlapDocsRepository repository = queryContext.getDocsRepository(repositoryType);
            IOlapDocsRequestContext docsContext = queryContext.createDocsRequestContext();

            // The parsed expression is passed on as returned by the parser, with no null check of
            // its own.
            repository.saveOrUpdateEntityPermissions(docsContext, absPath, perms);
            return UxReply.actionSuccess();
        } catch (CdMdxScannerException | MdxParserException e) {
            CdErrorLocation location = e.getLocation();
            // Falls back to -1 when the exception has no location, so the log text and the reply
            // always have a number, for example "[line:-1]".
            int lineNumber = (location != null) ? location.lineNumber() : -1;

            OlapLoggers.UX_REQUEST.error("[UX] docs perms: invalid definition [line:" + lineNumber + "]", e);
            // Only the message and line go back to the client; the full exception is written to
            // the log just above.
            return UxReply.error(queryContext, CdError.create(UxErrorCode.DOCS_PERMS_ERROR, lineNumber, e.getMessage()));
        }
    }

    /**
     * Builds a new parsing context from the engine's properties and function repository on each
     * call, then parses the content; nothing is cached between requests.
     */
    private MdxDocsPermsExpression validateProfile(UxQueryContext context) throws CdMdxScannerException, MdxParserException {
        OlapEngineRequestContext eContext = context.getOlapEngineRequestContext();
        OlapEngineComponent engine = eContext.getOlapEngineComponent();
        OlapProperties properties = eContext.getOlapEngineProperties();

        OlapFunctionRepository functionRepository = engine.getFunctionRepository();
        OlapSchemaFunctionRepository schemaFunctionRepository = new OlapSchemaFunctionRepository(functionRepository);
        OlapIntrinsicMemberPropertyManager memberPropertyManager = new OlapIntrinsicMemberPropertyManager(true);

        MdxParsingContext parsingContext = new MdxParsingContext(properties, functionRepository, schemaFunctionRepository.createSnapshot(), memberPropertyManager, true);
        // A null or blank content becomes "", so the parser never receives null; the third
        // argument is passed unchanged.
        MdxDocsPermsExpression perms = MdxParser.parseDocsPerms(parsingContext, CdStringUtils.isNotNullAndNotBlank(content) ? content : "", "docs-perms-no-hash");

        return perms;
    }
}
