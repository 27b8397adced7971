/*
 * Returns the report patches stored on the current HTTP session as a one-row, one-column table.
 * Only a print session (IcCubePrintServletHttpSession) can carry patches. Any other session type,
 * or a print session without patches, yields an empty-string cell. Report reader access is
 * required through the base execute before anything is read.
 */
package rallemex.iccube.server.gvi.request.report;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gvi.table.GviColumnDescription;
import rallemex.iccube.gvi.table.GviTable;
import rallemex.iccube.gvi.table.GviTableRow;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.gvi.request.common.GviDataTableResponse;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.request.processor.print.IcCubePrintServletHttpSession;

import jakarta.servlet.http.HttpSession;

public class GviFetchReportPatchesQuery extends GviAbstractReportQuery {

    public GviFetchReportPatchesQuery(String uuid) {
        super(uuid);
    }

    //---------------------------------------------------------------------------//
    //                                                                           //
    //                              >>> ACCESSORS <<<                            //
    //                                                                           //
    //---------------------------------------------------------------------------//

    @Override
    public String getUserFriendlyTypeName() {
        return "GVI Fetch Report Patches";
    }

    //---------------------------------------------------------------------------//
    //                                                                           //
    //                                >>> LOGIC <<<                              //
    //                                                                           //
    //---------------------------------------------------------------------------//

    @Override
    protected void assertAccessRights(OlapRoleApplicationPermissions perms) throws OlapRoleAuthorizationException {
        // Reading patches needs only reader rights, not writer rights.
        assertReadAccess(perms);
    }

    @Override
    protected GviResponse doExecute(GviQueryContext queryContext) throws OlapDocsErrorException {
        // The isDebugEnabled guards affect logging only and never the returned table.
        if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
            OlapLoggers.DOC_REPOSITORY.debug("[docs] fetching report patches");
        }

        // Stays null unless a print session supplies patches.
        String reportPatches = null;

        final IcCubeServerSessionContext sessionContext = queryContext.getIcCubeServerRequestContext().getSessionContext();
        final HttpSession session = sessionContext.getHttpSession();

        // Pattern matching both tests the session type and binds the print session; any other
        // session skips straight to building the table.
        if (session instanceof IcCubePrintServletHttpSession printSession) {
            reportPatches = printSession.getReportPatches();

            // A print session without patches is logged as "none" and, like a non-print session,
            // produces an empty cell.
            if (reportPatches == null) {
                if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
                    OlapLoggers.DOC_REPOSITORY.debug("[docs] fetching report patches: none");
                }
            }
            else {
                if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
                    OlapLoggers.DOC_REPOSITORY.debug("[docs] fetching report patches: ok");
                }
            }
        }

        final GviTable table = new GviTable();
        table.addColumn(new GviColumnDescription("report-patches", "Report Patches"));

        final GviTableRow row = new GviTableRow();
        // Null is mapped to "" so the client always receives a string cell and never a null one.
        row.addCell(reportPatches == null ? "" : reportPatches);
        table.addRow(row);

        // The table always holds exactly one row, whether or not patches were found.
        return new GviDataTableResponse(queryContext, table);
    }
}
