/*
 * Registers the SaveAlertsFile query and builds the form that edits the alerts definition file.
 * parseQuery builds a UxSaveAlertsFileQuery from the "content" request parameter alone.
 * createAction shows a "file" field pre-filled with the alerts file name taken from the scheduler
 * kind, and an empty text field for the new content. Its continuation is RESULT.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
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
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSaveAlertsFileQueryMeta extends UxAbstractAlertsScheduleQueryMeta {
    /**
     * Shared instance used as the meta of every query it creates and as the target of its actions.
     */
    public static final UxSaveAlertsFileQueryMeta SaveAlertsFile = new UxSaveAlertsFileQueryMeta();

    protected UxSaveAlertsFileQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveAlertsFile);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // The path stays null whatever the request holds, so the query is always built with a null
        // path.
        String filePath = null;
        // Passed on as read; the query keeps it as nullable content.
        String fileContent = params.getStringParameter("content");

        return new UxSaveAlertsFileQuery(this,
                                         params.getRequestId(),
                                         filePath,
                                         fileContent);
    }

    /**
     * Declared nullable, so callers must handle a null action.
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        UxBabylonService babylon = context.getUxBabylonService();

        return new UxActionBuilder(context,
                                   SaveAlertsFile)
                                                 .withParams(new UxField(babylon,
                                                                         "file",
                                                                         new UxFieldMeta(UxFieldTypes.STRING,
                                                                                         false,
                                                                                         true,
                                                                                         true),
                                                                         new UxFieldValue(IcCubeSchedulerKind.ALERTS.fullFileName())),
                                                             new UxField(babylon,
                                                                         "content",
                                                                         new UxFieldMeta(UxFieldTypes.TEXT,
                                                                                         true,
                                                                                         false,
                                                                                         true),
                                                                         new UxFieldValue()))
                                                 .withContinuation(UxActionContinuationKind.RESULT)
                                                 .build();
    }
}
