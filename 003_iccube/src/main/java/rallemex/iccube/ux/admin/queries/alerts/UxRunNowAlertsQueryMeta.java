/*
 * Registers the RunNowAlerts query: it turns request parameters into a UxRunNowAlertsQuery and
 * builds the UI action that sends those parameters. The "usecase" parameter carries a revision
 * number and "selection" carries the alert names. createAction pre-fills "usecase" with the
 * revision as text and leaves "selection" empty for the client to fill. The filled-in action then
 * comes back as a request to parseQuery. A single shared instance, RunNowAlerts, serves as the
 * meta for every query it creates.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.ux.builder.model.UxBuilderEntityUniqueName;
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

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxRunNowAlertsQueryMeta extends UxAbstractAlertsScheduleQueryMeta {
    /**
     * Shared instance passed both as the query's meta and to the action builder.
     */
    public static final UxRunNowAlertsQueryMeta RunNowAlerts = new UxRunNowAlertsQueryMeta();

    protected UxRunNowAlertsQueryMeta() {
        super(UxConsoleConstants.QueryName.RunNowAlerts);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Read back as an integer from the text written by createAction; for example, revision 12
        // is sent as "12" and parsed to 12.
        int revNumber = params.getExistingIntegerParameter("usecase");
        // May be null; the query then treats the selection as empty.
        List<UxBuilderEntityUniqueName> names = params.getSchemaEntityNamesParameter("selection");
        return new UxRunNowAlertsQuery(this,
                                       params.getRequestId(),
                                       revNumber,
                                       names);
    }

    /**
     * Declared nullable, so callers must handle a null action.
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context,
                                        int revNumber) {
        UxBabylonService babylon = context.getUxBabylonService();
        // Shown as an OK/Cancel action at placement 1.
        return new UxActionBuilder(context, RunNowAlerts).withOkCancel()
                                                         .withPlacement(1)
                                                         .withParams(new UxField(babylon,
                                                                                 "usecase",
                                                                                 new UxFieldMeta(UxFieldTypes.STRINGS,
                                                                                                 false,
                                                                                                 true,
                                                                                                 true),
                                                                                 new UxFieldValue(String.valueOf(revNumber))),
                                                                     new UxField(babylon,
                                                                                 "selection",
                                                                                 new UxFieldMeta(UxFieldTypes.STRINGS,
                                                                                                 false,
                                                                                                 false,
                                                                                                 true),
                                                                                 new UxFieldValue()))
                                                         .build();
    }

}
