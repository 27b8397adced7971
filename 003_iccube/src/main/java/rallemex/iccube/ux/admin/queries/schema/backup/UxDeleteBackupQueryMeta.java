/*
 * Defines the DeleteBackup meta. It builds URLs carrying schemaName and timestamp, parses those
 * same parameters back into a UxDeleteBackupQuery, and creates a confirmation action. The
 * parameter names in createQueryUrl and parseQuery must stay equal. Otherwise the query receives
 * nulls and answers BACKUP_MISSING. Authorization is delegated to the Backups meta.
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

public class UxDeleteBackupQueryMeta extends UxAbstractSchemaQueryMeta {
    public static final UxDeleteBackupQueryMeta DeleteBackup = new UxDeleteBackupQueryMeta();

    private UxDeleteBackupQueryMeta() {
        super(UxConsoleConstants.QueryName.DeleteBackup);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        return UxBackupsQueryMeta.Backups.isAuthorized(context);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Absent parameters are passed on as null; they are checked when the query executes, not
        // here.
        String schema = params.getStringParameter("schemaName");
        String timestamp = params.getStringParameter("timestamp");

        return new UxDeleteBackupQuery(this, params.getRequestId(), schema, timestamp);
    }

    public UxUrl createQueryUrl(String schema, String timestamp) {
        // Appends both parameters to this meta's base query URL, under the names parseQuery reads.
        return createQueryUrl().addParam("schemaName", schema).addParam("timestamp", timestamp);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, String schema, String timestamp) {
        UxUrl url = DeleteBackup.createQueryUrl(schema, timestamp);
        // This label is shown in the confirmation; schema "sales" with timestamp "t1" gives "sales
        // : t1".
        String name = schema + " : " + timestamp;

        // The Backups use case is passed as the continuation, and the URL carries the parameters
        // the query needs.
        return new UxActionBuilder(context, DeleteBackup)
                .withOkCancelWithParam(name)
                .withContinuation(context.getUseCase(UxAdminUseCaseName.Backups))
                .withUrl(url)
                .build();
    }
}
