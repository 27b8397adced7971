/*
 * Registers the single "Complete" console query and connects it to the client. parseQuery reads
 * the type, info, initialValue and input request parameters into an UxCompleteQuery. createAction
 * builds the client action that later issues this query. The action prefills the completion type
 * and info, leaves initialValue and input empty, and sets attribute bits from the caching flag and
 * from the type's canCache.
 */
package rallemex.iccube.ux.admin.queries.completion;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.UxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxCompleteQueryMeta extends UxConsoleQueryMeta {

    /**
     * Shared instance: the constructor is private, and actions built below point at it.
     */
    public static final UxCompleteQueryMeta Complete = new UxCompleteQueryMeta();

    private UxCompleteQueryMeta() {
        super(UxConsoleConstants.QueryName.Complete);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // Only the console-level check runs here. Permissions for each completion kind are checked
        // inside UxCompleteQuery.
        return super.isAuthorized(context);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) {
        String type = params.getStringParameter("type");
        List<String> initialValue = params.getStringsParameter("initialValue");
        String input = params.getStringParameter("input");
        // info and initialValue are read as string lists and type and input as single strings,
        // matching the fields createAction declares.
        List<String> info = params.getStringsParameter("info");

        return new UxCompleteQuery(this, params.getRequestId(), type, info, initialValue, input);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxCompletionType type, String... info) {
        return createAction(context, true, type, info);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, boolean useCaseCaching, UxCompletionType type, String... info) {
        UxBabylonService babylon = context.getUxBabylonService();

        // Bit 0x100 follows useCaseCaching and bit 8 follows canCache. For example,
        // groupByAggregations with the default overload gets 0x108, which is 264.
        int attrs = 0;
        if (useCaseCaching) {
            attrs |= 0x100;
        }
        if (type.canCache()) {
            attrs |= 8;
        }

        // info receives the varargs in order, so callers pass the schema name first, then the
        // table UUID or data source name, as UxCompleteQuery reads them.
        UxActionBuilder builder = new UxActionBuilder(context, Complete)
                .withContinuation(UxActionContinuationKind.RESULT)
                .withAttrs(attrs)
                .withParams(
                        new UxField(babylon, "type", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(type.name())),
                        new UxField(babylon, "info", new UxFieldMeta(UxFieldTypes.STRING, false, true, false), new UxFieldValue(info)),
                        new UxField(babylon, "initialValue", new UxFieldMeta(UxFieldTypes.STRING, false, true, false), new UxFieldValue()),
                        new UxField(babylon, "input", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue())
                );

        return builder.build();
    }

}
