/*
 * Parses MDX completion requests into UxMdxCompletionQuery objects and builds the client action
 * that invokes them. parseQuery reads the five parameters named in createAction, so the field
 * names in both methods must stay in step.
 */
package rallemex.iccube.ux.mdx.queries.completion;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.mdx.UxMdxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxMdxCompletionQueryMeta extends UxMdxConsoleQueryMeta {

    /**
     * Shared singleton used as the meta of every parsed query and as the target of built actions.
     */
    public final static UxMdxCompletionQueryMeta MdxCompletion = new UxMdxCompletionQueryMeta();

    protected UxMdxCompletionQueryMeta() {
        super(UxConsoleConstants.QueryName.MdxCompletion);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // completionKind and offset are read with getExisting methods, while maxCount, schema and
        // code fall back to defaults when absent.
        final UxMdxCompletionKind completionKind = params.getExistingEnumParameter(UxMdxCompletionKind.class,
                "completionKind");
        // Without maxCount, at most 20 suggestions are requested; code defaults to an empty string
        // and schema may stay null.
        final int maxCount = params.getIntegerParameter("maxCount", 20);
        final String schema = params.getStringParameter("schema");
        final String mdx = params.getStringParameter("code", "");
        final int offset = params.getExistingIntegerParameter("offset");
        return new UxMdxCompletionQuery(this, params.getRequestId(), completionKind,
                maxCount, schema, mdx, offset);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxMdxCompletionKind kind) {
        // Convenience overload that builds the action with no preset schema.
        return createAction(context, kind, null);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxMdxCompletionKind kind, @Nullable String schema) {
        final UxBabylonService babylon = context.getUxBabylonService();
        // Only completionKind and schema carry preset values, with completionKind as the enum
        // constant name so getExistingEnumParameter can read it back. maxCount, code and offset
        // start empty.
        return new UxActionBuilder(context, MdxCompletion)
                .withParams(
                        new UxField(babylon, "completionKind",
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                new UxFieldValue(kind.name())),
                        new UxField(babylon, "maxCount",
                                new UxFieldMeta(UxFieldTypes.INTEGER, true, false, false),
                                new UxFieldValue()),
                        new UxField(babylon, "schema",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, false),
                                new UxFieldValue(schema)),
                        new UxField(babylon, "code",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, false),
                                new UxFieldValue()),
                        new UxField(babylon, "offset",
                                new UxFieldMeta(UxFieldTypes.INTEGER, true, false, true),
                                new UxFieldValue())
                )
                .withContinuation(UxActionContinuationKind.RESULT)
                .build();
    }
}
