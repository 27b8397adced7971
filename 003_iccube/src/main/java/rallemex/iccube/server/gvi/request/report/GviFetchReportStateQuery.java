/*
 * Answers a report-state request with a data table of one column and one row that holds the report
 * state kept on the current HTTP session. Only read rights are required. doExecute takes the
 * HttpSession from the server session context. A state can be found only when that session is an
 * IcCubePrintServletHttpSession. In every other case, or when that session holds no state, the
 * single cell is an empty string. Callers therefore always get a one-row table and never an error
 * for a missing state.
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
import rallemex.iccube.server.request.processor.print.IcCubePrintState;

import jakarta.servlet.http.HttpSession;

public class GviFetchReportStateQuery extends GviAbstractReportQuery {

    public GviFetchReportStateQuery(String uuid) {
        super(uuid);
    }

    @Override
    public String getUserFriendlyTypeName() {
        return "GVI Fetch Report State";
    }

    @Override
    protected void assertAccessRights(OlapRoleApplicationPermissions perms) throws OlapRoleAuthorizationException {
        assertReadAccess(perms);
    }

    @Override
    protected GviResponse doExecute(GviQueryContext queryContext) throws OlapDocsErrorException {
        if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
            OlapLoggers.DOC_REPOSITORY.debug("[docs] fetching report state");
        }
        // Stays null unless the session is a print session that carries a state; the table step
        // below relies on this null to write an empty cell.
        IcCubePrintState reportState = null;
        IcCubeServerSessionContext sessionContext = queryContext.getIcCubeServerRequestContext().getSessionContext();
        HttpSession session = sessionContext.getHttpSession();
        // Any other HttpSession type carries no report state here, so control goes straight to
        // building the table with an empty value.
        if(session instanceof IcCubePrintServletHttpSession printSession){
            reportState = printSession.getReportState();
            // Both branches only log: a missing state is not an error and still gives a normal
            // table response.
            if(reportState == null){
                if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
                    OlapLoggers.DOC_REPOSITORY.debug("[docs] fetching report state: none");
                }
            }
            else{
                if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
                    OlapLoggers.DOC_REPOSITORY.debug("[docs] fetching report state: ok");
                }
            }
        }
        // The column is added before the row, so the row's single cell lines up with the one
        // "report-state" column.
        GviTable table = new GviTable();
        table.addColumn(new GviColumnDescription("report-state", "Report State"));
        GviTableRow row = new GviTableRow();
        // getAsString is called only on a non-null state; for example, a plain HttpSession leads
        // to the cell value "".
        row.addCell(reportState == null ? "" : reportState.getAsString());
        table.addRow(row);

        return new GviDataTableResponse(queryContext, table);
    }
}
