/*
 * Describes the bulk disable query, which mirrors the bulk delete meta. createAction emits an
 * action that asks for confirmation; its "usecase" field holds the revision number as text and its
 * "selection" field starts empty. parseQuery reads the same keys back as an integer revision and a
 * list of schema entity names.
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

public class UxDisableAlertsQueryMeta extends UxAbstractAlertsScheduleQueryMeta {
    public static final UxDisableAlertsQueryMeta DisableAlerts = new UxDisableAlertsQueryMeta();

    protected UxDisableAlertsQueryMeta() {
        super(UxConsoleConstants.QueryName.DisableAlerts);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Same "usecase" key as the bulk delete: createAction with revision 7 writes "7", which is
        // read back here as 7.
        int revNumber = params.getExistingIntegerParameter("usecase");
        // May be null; UxDisableAlertsQuery turns that into an empty list and returns success.
        List<UxBuilderEntityUniqueName> names = params.getSchemaEntityNamesParameter("selection");
        return new UxDisableAlertsQuery(this, params.getRequestId(), revNumber, names);
    }

    public static @Nullable UxAction createAction(UxQueryContext context, int revNumber) {
        UxBabylonService babylon = context.getUxBabylonService();
        // Keep these field keys in step with parseQuery; renaming one side alone means parseQuery
        // no longer finds the value the action sent.
        return new UxActionBuilder(context, DisableAlerts)
                .withOkCancel()
                .withPlacement(1)
                .withParams(new UxField(babylon, "usecase",
                                new UxFieldMeta(UxFieldTypes.STRINGS, false, true, true),
                                new UxFieldValue(String.valueOf(revNumber))),
                        new UxField(babylon, "selection",
                                new UxFieldMeta(UxFieldTypes.STRINGS, false, false, true),
                                new UxFieldValue()))
                .build();
    }
}
