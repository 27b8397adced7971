/*
 * Defines the DeleteBackups meta. It builds a URL carrying only schemaName, parses that parameter
 * back into a UxDeleteBackupsQuery, and creates an OK/Cancel action that continues to the Backups
 * use case. The parameter name must match in both places, otherwise the query sees null and
 * replies BACKUP_MISSING. Authorization is the same as for listing backups.
 */
package rallemex.iccube.ux.admin.queries.schema.backup;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDeleteBackupsQueryMeta extends UxAbstractSchemaQueryMeta {
    public static final UxDeleteBackupsQueryMeta DeleteBackups = new UxDeleteBackupsQueryMeta();

    private UxDeleteBackupsQueryMeta() {
        super(UxConsoleConstants.QueryName.DeleteBackups);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        return UxBackupsQueryMeta.Backups.isAuthorized(context);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // This may be null; the query checks it at execution time.
        String schema = params.getStringParameter("schemaName");

        return new UxDeleteBackupsQuery(this, params.getRequestId(), schema);
    }

    public UxUrl createQueryUrl(String schema) {
        // Uses the same parameter name that parseQuery reads.
        return createQueryUrl().addParam("schemaName", schema);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, String schema) {
        UxUrl url = DeleteBackups.createQueryUrl(schema);

        // Unlike the single-delete action, the confirmation carries no name parameter, because
        // withOkCancel is used here instead of withOkCancelWithParam.
        return new UxActionBuilder(context, DeleteBackups)
                .withOkCancel()
                .withContinuation(context.getUseCase(UxAdminUseCaseName.Backups))
                .withUrl(url)
                .build();
    }
}
