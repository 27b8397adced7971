/*
 * Singleton metadata for the "create schema schedule" query. It declares itself a create
 * operation, borrows the help link of the schemas-schedule page, and parses requests into a
 * UxCreateSchemaScheduleQuery. Its static createAction builds the UI action that opens the empty
 * form, carrying the CreateSchemaSchedule use case and a placement value.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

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

public class UxCreateSchemaScheduleQueryMeta extends UxAbstractSchemasScheduleQueryMeta {
    public static final UxCreateSchemaScheduleQueryMeta CreateSchemaSchedule = new UxCreateSchemaScheduleQueryMeta();

    protected UxCreateSchemaScheduleQueryMeta() {
        super(UxConsoleConstants.QueryName.CreateSchemaSchedule);
    }

    @Override
    @Nullable
    public UxUrl helpUrl() {
        // Shares the schemas-schedule page's help link, so both screens point to the same
        // documentation.
        return UxSchemasScheduleQueryMeta.SchemasSchedule.helpUrl();
    }

    @Override
    public boolean isCreate() {
        return true;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        return new UxCreateSchemaScheduleQuery(this, params.getRequestId());
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        // The same use case is attached to the reply by UxCreateSchemaScheduleQuery.attachUseCase,
        // so the action and its result carry a matching use case.
        UxUseCase useCase = context.getUseCase(UxAdminUseCaseName.CreateSchemaSchedule);
        return new UxActionBuilder(context, CreateSchemaSchedule)
                .withPlacement(8)
                .withUseCase(useCase).build();
    }
}
