/*
 * Serves MDX code-completion requests. Given source text and a caret offset, it asks the OLAP
 * code-completion engine for at most maxCount suggestions and returns them as completion/caption
 * pairs. The kind chooses between a cell-properties context and a schema context. A named schema
 * is opened under a READ lock, the same mode getSchemaAccessLockMode reports.
 */
package rallemex.iccube.ux.mdx.queries.completion;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.naming.OlapRequestNamesContext;
import rallemex.iccube.olap.goodies.codecompletion.OlapCodeCompletion;
import rallemex.iccube.olap.goodies.codecompletion.OlapCodeCompletionCellPropertiesContextInfo;
import rallemex.iccube.olap.goodies.codecompletion.OlapCodeCompletionContextInfo;
import rallemex.iccube.olap.goodies.codecompletion.OlapCodeCompletionSchemaContextInfo;
import rallemex.iccube.olap.goodies.codecompletion.OlapCodeCompletionSuggestion;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.mdx.UxMdxConsoleQuery;
import rallemex.iccube.ux.mdx.queries.completion.result.UxMdxCompletion;
import rallemex.iccube.ux.mdx.queries.completion.result.UxMdxSuggestion;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public class UxMdxCompletionQuery extends UxMdxConsoleQuery {

    private final UxMdxCompletionKind completionKind;
    private final int maxCount;

    @Nullable
    private final String schemaName;

    private final String mdx;
    private final int offset;

    protected UxMdxCompletionQuery(UxQueryMeta meta,
                                   OlapRequestId requestId,
                                   UxMdxCompletionKind completionKind,
                                   int maxCount,
                                   @Nullable String schemaName,
                                   String mdx,
                                   int offset) {
        super(meta, requestId);
        this.completionKind = completionKind;
        this.maxCount = maxCount;
        // A blank or null schema name is normalised to null, so "  " becomes null, which then
        // gives lock mode NONE and a schema context with no schema.
        this.schemaName = CdStringUtils.isNullOrBlank(schemaName) ? null : schemaName;
        this.mdx = mdx;
        this.offset = offset;
    }

    @Override
    @Nullable
    public String getSchemaName() {
        return schemaName;
    }

    @Override
    public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
        // Only a named schema has to be read, so without one no schema lock is asked for.
        return schemaName != null
                ? IcCubeSchemaAccessLockMode.READ
                : IcCubeSchemaAccessLockMode.NONE;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        final OlapEngineRequestContext engineRequestContext = queryContext.getOlapEngineRequestContext();
        final OlapRequestNamesContext nameContext = engineRequestContext.getNameContext();

        // Built first because getSuggestions takes it together with permissions and the name
        // context; maxCount, mdx and offset pass through unchanged from the request.
        final OlapCodeCompletionContextInfo contextInfo = setupContextInfo(engineRequestContext);

        final List<OlapCodeCompletionSuggestion> options = OlapCodeCompletion.getSuggestions(
                engineRequestContext.getCurrentPermissions(),
                nameContext, maxCount, contextInfo, mdx, offset);

        // Each engine suggestion keeps only its completion text and caption, in the order the
        // engine returned them.
        final List<UxMdxSuggestion> suggestions = options.stream()
                .map(option -> new UxMdxSuggestion(option.getCompletion(), option.getCaption()))
                .collect(Collectors.toList());

        return UxReply.actionSuccess(new UxMdxCompletion(suggestions));
    }

    private OlapCodeCompletionContextInfo setupContextInfo(OlapEngineRequestContext engineRequestContext) {
        // Cell-properties completion ignores schemaName entirely, even when one was given.
        if (completionKind == UxMdxCompletionKind.CELL_PROPERTIES) {
            return new OlapCodeCompletionCellPropertiesContextInfo(engineRequestContext);
        }

        final OlapSchema schema;
        if (schemaName != null) {
            final OlapEngineComponent olapEngine = engineRequestContext.getOlapEngineComponent();
            // The schema is fetched through the engine's authorization check under the same READ
            // mode that getSchemaAccessLockMode reports for a named schema.
            schema = olapEngine.getAuthorizedSchema(engineRequestContext,
                    IcCubeSchemaAccessLockMode.READ, schemaName);
        } else {
            // Without a schema name the schema context is still built, but with a null schema.
            schema = null;
        }
        return new OlapCodeCompletionSchemaContextInfo(engineRequestContext, schema);
    }
}
