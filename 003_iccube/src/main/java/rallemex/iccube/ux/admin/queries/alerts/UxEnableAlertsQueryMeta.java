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

/**
 * <p>
 * Enable Alerts query.
 * </p>
 */
public class UxEnableAlertsQueryMeta extends UxAbstractAlertsScheduleQueryMeta {
    //--------------------------------------------------------------------
    // A T T R I B U T E S
    //--------------------------------------------------------------------
    /**
     * the static instance.
     */
    public static final UxEnableAlertsQueryMeta EnableAlerts = new UxEnableAlertsQueryMeta();

    //--------------------------------------------------------------------
    // C O N S T R U C T O R
    //--------------------------------------------------------------------
    /**
     * Creates a new object - singleton
     */
    protected UxEnableAlertsQueryMeta() {
        super(UxConsoleConstants.QueryName.EnableAlerts);
    }

    //--------------------------------------------------------------------
    // I M P L E M E N T A T I O N
    //--------------------------------------------------------------------

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // The revision number arrives under the parameter name "usecase", and the selected alerts
        // under "selection".
        int usecase = params.getExistingIntegerParameter("usecase");
        List<UxBuilderEntityUniqueName> names = params.getSchemaEntityNamesParameter("selection");
        return new UxEnableAlertsQuery(this, params.getRequestId(), usecase, names);
    }

    //--------------------------------------------------------------------
    // S T A T I C
    //--------------------------------------------------------------------

    /**
     * Creates an enable action
     *
     * @param context   the performance context
     * @param revNumber the revision number
     * @return action
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context, int revNumber) {
        UxBabylonService babylon = context.getUxBabylonService();

        return new UxActionBuilder(context, EnableAlerts)
                .withOkCancel()
                .withPlacement(1)
                .withParams(
                        new UxField(babylon, "usecase",
                                new UxFieldMeta(UxFieldTypes.STRINGS, false, true, true),
                                new UxFieldValue(String.valueOf(revNumber))),
                        new UxField(babylon, "selection",
                                new UxFieldMeta(UxFieldTypes.STRINGS, false, false, true),
                                new UxFieldValue())
                )
                .build();
    }
}
