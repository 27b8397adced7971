/*
 * Registers the SaveAlert query: parseQuery turns the "model" request parameter into a
 * UxSaveAlertQuery. createAction builds the UI action, with one empty "model" field for the client
 * to fill. When asked to, it also attaches a continuation that opens the alert with the given uuid
 * after the save.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSaveAlertQueryMeta extends UxAbstractAlertsScheduleQueryMeta {
    /**
     * Shared instance used as the meta of every query it creates and as the target of its actions.
     */
    public static final UxSaveAlertQueryMeta SaveAlert = new UxSaveAlertQueryMeta();

    protected UxSaveAlertQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveAlert);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // May be null; the query then replies with a missing alert definition error.
        UxModel model = params.getModelParameter("model");
        return new UxSaveAlertQuery(this, params.getRequestId(), model);
    }

    /**
     * Declared nullable, so callers must handle a null action.
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context,
                                        boolean navigateTo,
                                        String uuid) {
        UxBabylonService babylon = context.getUxBabylonService();

        UxUseCase continuation;
        // For example, navigateTo true with a given uuid builds the alert's use case, with both
        // remaining arguments null.
        if (navigateTo) {
            continuation = UxAlertQueryMeta.createUseCase(context, uuid, null, null);
        } else {
            // A null continuation is passed to the builder unchanged.
            continuation = null;
        }

        // The "model" field starts empty; the client supplies the alert definition as a string.
        return new UxActionBuilder(context, SaveAlert).withParams(new UxField(babylon,
                                                                              "model",
                                                                              new UxFieldMeta(UxFieldTypes.STRING,
                                                                                              false,
                                                                                              false,
                                                                                              true),
                                                                              new UxFieldValue())).withContinuation(continuation).build();
    }

}
