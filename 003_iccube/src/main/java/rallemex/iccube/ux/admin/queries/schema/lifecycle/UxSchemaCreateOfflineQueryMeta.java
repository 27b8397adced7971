/*
 * Describes the create-offline query: it parses request parameters into a
 * UxSchemaCreateOfflineQuery and builds its URL. It also builds the console action that runs it.
 * The action shows OK/Cancel and progress info, and then continues to the Offlines use case.
 */
package rallemex.iccube.ux.admin.queries.schema.lifecycle;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.offline.UxOfflinesQueryMeta;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSchemaCreateOfflineQueryMeta extends UxAbstractSchemaQueryMeta {

    /**
     * Shared instance used by createAction to build both the URL and the action.
     */
    public static final UxSchemaCreateOfflineQueryMeta SchemaCreateOffline = new UxSchemaCreateOfflineQueryMeta();

    public UxSchemaCreateOfflineQueryMeta() {
        super(UxConsoleConstants.QueryName.SchemaCreateOffline);
    }

    @Override
    public boolean isAuthorized(final UxQueryContext context) {
        // Delegates to the Offlines meta, so a caller allowed there is allowed to create offline
        // snapshots as well.
        return UxOfflinesQueryMeta.Offlines.isAuthorized(context);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Optional: null when absent, passed on as the query timeout.
        final Integer timeoutS = params.getIntegerParameter("timeoutS");
        // Read with getExistingStringParameter, unlike the optional timeoutS.
        final String schemaFile = params.getExistingStringParameter("schemaFile");
        return new UxSchemaCreateOfflineQuery(this, params.getRequestId(), timeoutS, schemaFile);
    }

    public UxUrl createQueryUrl(final String schemaFile) {
        // The parameter name must stay "schemaFile" to match parseQuery.
        return createQueryUrl().addParam("schemaFile", schemaFile);
    }

    /**
     * factoryFileName becomes the "schemaFile" URL parameter, so the executed query loads that
     * file.
     */
    public static @Nullable UxAction createAction(final UxQueryContext context, final String factoryFileName) {
        final UxUrl url = SchemaCreateOffline.createQueryUrl(factoryFileName);
        // After completion the UI moves to the Offlines use case, where the new snapshot is
        // listed.
        final UxUseCase continuation = context.getUseCase(UxAdminUseCaseName.Offlines);
        return new UxActionBuilder(context, SchemaCreateOffline)
                .withOkCancel()
                .withUrl(url)
                .withProgressInfo(
                        createProgressInfoAction(context),
                        createProgressInfoActionRefreshS(context),
                        createProgressContinuationAction(context)
                )
                .withContinuation(continuation)
                .build();
    }

}
