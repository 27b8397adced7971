/*
 * Describes the code-completion query. A single shared instance parses request parameters into a
 * UxCodeCompletionQuery and builds the client action that declares those same parameters. The
 * names used in parseQuery and createAction must stay the same, because the action announces the
 * fields that the parser later reads back.
 */
package rallemex.iccube.ux.builder.code.queries;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxBuilderQueryMeta;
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
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxCodeCompletionQueryMeta extends UxBuilderQueryMeta {

    /**
     * Shared instance, used both as the meta given to each parsed query and as the query that
     * createAction targets.
     */
    public static final UxCodeCompletionQueryMeta CodeCompletion = new UxCodeCompletionQueryMeta();

    protected UxCodeCompletionQueryMeta() {
        super(UxConsoleConstants.QueryName.CodeCompletion);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        UxCodeCompletionKind completionKind = params.getExistingEnumParameter(UxCodeCompletionKind.class, "completionKind");
        // maxCount defaults to 20 and code to an empty string when they are absent; completionKind
        // and offset are read through the getExisting variants.
        int maxCount = params.getIntegerParameter("maxCount", 20);
        String code = params.getStringParameter("code", "");
        int offset = params.getExistingIntegerParameter("offset");

        return new UxCodeCompletionQuery(this, params.getRequestId(), completionKind, maxCount, code, offset);
    }

    /**
     * As the annotation declares, callers must allow for a null action.
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context, UxCodeCompletionKind kind) {
        UxBabylonService babylon = context.getUxBabylonService();
        // completionKind is filled with the enum constant's name, which is the form parseQuery
        // reads back as an enum; maxCount, code and offset start with empty values for the client
        // to fill.
        return new UxActionBuilder(context, CodeCompletion)
                .withParams(
                        new UxField(babylon, "completionKind", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(kind.name())),
                        new UxField(babylon, "maxCount", new UxFieldMeta(UxFieldTypes.INTEGER, true, false, false), new UxFieldValue()),
                        new UxField(babylon, "code", new UxFieldMeta(UxFieldTypes.STRING, true, false, false), new UxFieldValue()),
                        new UxField(babylon, "offset", new UxFieldMeta(UxFieldTypes.INTEGER, true, false, true), new UxFieldValue())
                )
                .withContinuation(UxActionContinuationKind.RESULT)
                .build();
    }
}
