/*
 * Holds the single CleanAllBackups query meta. It reuses the Backups meta's permission check,
 * turns a request into a UxCleanAllBackupsQuery carrying only the request id, and builds the
 * console action that starts it.
 */
package rallemex.iccube.ux.admin.queries.schema.backup;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxCleanAllBackupsQueryMeta extends UxAbstractSchemaQueryMeta {
    /**
     * The constructor is private, so this is the only instance.
     */
    public static final UxCleanAllBackupsQueryMeta CleanAllBackups = new UxCleanAllBackupsQueryMeta();

    private UxCleanAllBackupsQueryMeta() {
        super(UxConsoleConstants.QueryName.CleanAllBackups);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // Delegating means the same permission guards listing backups and cleaning them.
        return UxBackupsQueryMeta.Backups.isAuthorized(context);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        return new UxCleanAllBackupsQuery(this, params.getRequestId());
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        // Placed at position 2 with an OK/Cancel confirmation; no URL parameters are added because
        // the query reads none.
        return new UxActionBuilder(context, UxCleanAllBackupsQueryMeta.CleanAllBackups)
                .withPlacement(2)
                .withOkCancel()
                .build();
    }
}
