/*
 * Answers a login request by optionally confirming that the session's authenticated user is the
 * one the client named, then returning a one-row table with that user's name, role and locale. All
 * values are read from the session context of the server request carried by the query context. The
 * two constructor fields drive only the optional name check and its error message. If the check
 * fails, an error response is returned in place of the table.
 */
package rallemex.iccube.server.gvi.request.getmembers;

import rallemex.iccube.gvi.table.GviColumnDescription;
import rallemex.iccube.gvi.table.GviTable;
import rallemex.iccube.gvi.table.GviTableRow;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.gvi.request.common.GviDataTableResponse;
import rallemex.iccube.server.gvi.request.common.GviGenericErrorResponse;
import rallemex.iccube.server.gvi.request.common.GviQuery;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class GviLoginQuery extends GviQuery {

    /**
     * Name the client expects to be logged in as; it is compared with the session user only when
     * userNameCheck is true, and it is echoed as the first parameter of the mismatch error.
     */
    private final String userName;
    /**
     * When false, the session user is reported without any comparison against userName.
     */
    private final boolean userNameCheck;

    public GviLoginQuery(String uuid, String userName, boolean userNameCheck) {
        super(uuid);

        this.userName = userName;
        this.userNameCheck = userNameCheck;
    }

    //---------------------------------------------------------------------------//
    //                                                                           //
    //                              >>> ACCESSORS <<<                            //
    //                                                                           //
    //---------------------------------------------------------------------------//

    @Override
    public boolean isForMdxConsole() {
        return true;
    }

    /**
     * No schema is touched because only session data is read, so null is returned and
     * isSchemaWrite below reports false.
     */
    @Nullable
    @Override
    public String getSchema() {
        return null;
    }

    @Override
    public boolean isSchemaWrite() {
        return false;
    }

    @Override
    public String getUserFriendlyTypeName() {
        return "GVI Login";
    }

    //---------------------------------------------------------------------------//
    //                                                                           //
    //                               >>> EXECUTE <<<                             //
    //                                                                           //
    //---------------------------------------------------------------------------//

    @Override
    public GviResponse execute(GviQueryContext queryContext) {
        // With the check off, whoever owns the session gets the table, whatever userName holds.
        if (userNameCheck) {
            final String currentUserName = queryContext.getIcCubeServerRequestContext()
                    .getSessionContext()
                    .getUserName();

            // String.equals makes the comparison exact and case-sensitive: expecting "Admin" while
            // the session holds "admin" yields USER_MISMATCH, with the expected name first and the
            // session name second.
            if (!currentUserName.equals(userName)) {
                return new GviGenericErrorResponse(new GviError(GviErrorCode.USER_MISMATCH, userName, currentUserName));
            }
        }

        // The same session context as in the check above is read again here, so both paths report
        // the user of the current request.
        final IcCubeServerSessionContext sessionContext = queryContext.getIcCubeServerRequestContext().getSessionContext();
        final String authUserName = sessionContext.getUserName();
        final String authUserRole = sessionContext.getUserRoleName();
        final Locale authUserLocale = sessionContext.getUserLocale();

        // Column order (name, role, locale) fixes the cell order of the single row built below.
        final GviTable table = new GviTable();
        table.addColumn(new GviColumnDescription("auth-user-name", "Auth User Name"));
        table.addColumn(new GviColumnDescription("auth-user-role", "Auth User Role"));
        table.addColumn(new GviColumnDescription("auth-user-locale", "Auth User Locale"));

        final GviTableRow row = new GviTableRow();
        row.addCell(authUserName);
        row.addCell(authUserRole);
        // The locale is sent as its Locale.toString form, for example Locale.US becomes "en_US".
        row.addCell(authUserLocale.toString());
        table.addRow(row);

        // The table always holds exactly one row, describing the current session user.
        return new GviDataTableResponse(queryContext, table);
    }
}
