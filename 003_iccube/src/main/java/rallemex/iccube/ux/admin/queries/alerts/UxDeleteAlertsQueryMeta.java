/*
 * Describes the bulk delete query. createAction emits an action that asks for confirmation and has
 * two parameter fields, and parseQuery reads those same two keys back. The "usecase" field carries
 * the revision number as text and is read back as an integer. The "selection" field starts empty
 * and is read as a list of schema entity names.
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

public class UxDeleteAlertsQueryMeta extends UxAbstractAlertsScheduleQueryMeta {
    public static final UxDeleteAlertsQueryMeta DeleteAlerts = new UxDeleteAlertsQueryMeta();

    protected UxDeleteAlertsQueryMeta() {
        super(UxConsoleConstants.QueryName.DeleteAlerts);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // The revision travels under the "usecase" key; for example, createAction with 12 writes
        // "12", and this call reads back 12.
        int revNumber = params.getExistingIntegerParameter("usecase");
        // The selected entities; null is allowed here because the query replaces it with an empty
        // list.
        List<UxBuilderEntityUniqueName> names = params.getSchemaEntityNamesParameter("selection");
        return new UxDeleteAlertsQuery(this, params.getRequestId(), revNumber, names);
    }

    public static @Nullable UxAction createAction(UxQueryContext context, int revNumber) {
        UxBabylonService babylon = context.getUxBabylonService();
        // Both fields are typed STRINGS and differ in the second flag of their field meta and in
        // their value: "usecase" is prefilled with the revision, while "selection" starts empty.
        return new UxActionBuilder(context, DeleteAlerts)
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
