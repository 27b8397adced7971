/*
 * Carries a parsed code-completion request and answers it. On execution it picks a provider from
 * the completion kind, runs it against the query context, and wraps the result in a successful
 * action reply. The kind, count, code and offset are passed unchanged to the provider's
 * constructor.
 */
package rallemex.iccube.ux.builder.code.queries;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxBuilderQuery;
import rallemex.iccube.ux.builder.code.queries.provider.UxCodeCompletionColumnDefs;
import rallemex.iccube.ux.builder.code.queries.provider.UxCodeCompletionEmpty;
import rallemex.iccube.ux.builder.code.queries.provider.UxCodeCompletionJava;
import rallemex.iccube.ux.builder.code.queries.provider.UxCodeCompletionJavascript;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxCodeCompletionQuery extends UxBuilderQuery {
    private final UxCodeCompletionKind completionKind;
    private final int maxCount;
    private final String code;
    private final int offset;

    protected UxCodeCompletionQuery(
            UxQueryMeta meta,
            OlapRequestId requestId,
            UxCodeCompletionKind completionKind,
            int maxCount,
            String code,
            int offset) {
        super(meta, requestId);
        this.completionKind = completionKind;
        this.maxCount = maxCount;
        this.code = code;
        this.offset = offset;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
        //
        // Complete the Code
        //
        UxCodeCompletionProvider provider;
        // All three Java kinds share one Java provider, which picks its own word lists from the
        // kind. Any kind without a case here falls to the default and gets no suggestions.
        switch (completionKind) {
            case COLUMN_DEFS -> provider = new UxCodeCompletionColumnDefs(completionKind, maxCount, code, offset);
            case JAVA_VIEW_IMPORT,
                    JAVA_VIEW_CODE_SIMPLE,
                    JAVA_VIEW_CODE -> provider = new UxCodeCompletionJava(completionKind, maxCount, code, offset);
            case JS -> provider = new UxCodeCompletionJavascript(completionKind, maxCount, code, offset);
            default -> provider = new UxCodeCompletionEmpty();

        }
        // The result is returned even when it holds no suggestions; an empty list is still sent as
        // a success reply.
        UxCodeCompletion completion = provider.complete(queryContext);
        //
        // Return the Completion
        //
        return UxReply.actionSuccess(completion);
    }

}
