/*
 * Base class for report-repository requests that fixes the order of work in a final execute: check
 * the report server license, let the subclass assert its permissions, then run doExecute.
 * Repository errors and authorization failures thrown along the way become GVI error responses
 * instead of propagating. It also supplies the docs repository and its request context to the
 * inherited query machinery, shared reader and writer permission checks, and a confirmation table
 * that subclasses can return. These requests use no schema, so getSchema is null and isSchemaWrite
 * is false.
 */
package rallemex.iccube.server.gvi.request.report;

import rallemex.common.exception.CdError;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationRuntimeException;
import rallemex.iccube.gvi.table.GviColumnDescription;
import rallemex.iccube.gvi.table.GviTable;
import rallemex.iccube.gvi.table.GviTableRow;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.requesthandler.reporting.OlapReportRepositoryRequestContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.gvi.request.common.GviQuery;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class GviAbstractReportQuery extends GviQuery {

    public GviAbstractReportQuery(String uuid) {
        super(uuid);
    }

    //---------------------------------------------------------------------------//
    //                                                                           //
    //                              >>> ACCESSORS <<<                            //
    //                                                                           //
    //---------------------------------------------------------------------------//

    @Nullable
    @Override
    public String getSchema() {
        return null;
    }

    @Override
    public boolean isSchemaWrite() {
        return false;
    }

    //---------------------------------------------------------------------------//
    //                                                                           //
    //                                >>> ABSTRACT <<<                           //
    //                                                                           //
    //---------------------------------------------------------------------------//

    @Override
    public final GviResponse execute(GviQueryContext queryContext) {
        // The order matters: doExecute is reached only after the license and the subclass
        // permission check both pass. Because execute is final, no subclass can skip either step.
        try {
            if (!queryContext.isReportServerLicensed()) {
                // An unlicensed server answers NOT_AUTH_USER with the user name and "Web
                // Reporting" as parameters, before any permission is looked at.
                return asError(new GviError(GviErrorCode.NOT_AUTH_USER, queryContext.getUserName(), "Web Reporting"));
            }

            final OlapRoleApplicationPermissions perms = queryContext.getOlapEngineRequestContext().getApplicationPermissions();
            // A denial throws OlapRoleAuthorizationException, which is caught below and mapped to
            // NOT_AUTH; returning normally grants access.
            assertAccessRights(perms);
            return doExecute(queryContext);
        }
        catch (OlapDocsErrorException ex) {
            // Only repository errors are logged; the authorization failures below are returned
            // without a log entry.
            OlapLoggers.GVI_REQUEST.error("GVI reporting error", ex);
            final CdError error = ex.getError();
            // The repository's own error code and parameters are copied, so the client sees the
            // original code rather than a generic one.
            return asError(new GviError(error.getCode(), error.getParams()));
        }
        catch (OlapRoleAuthorizationException ex) {
            // The message is rendered through the request's Babylon service. The checked and
            // runtime authorization exceptions are handled identically.
            final String error = ex.getError().asMessage(queryContext.getIcCubeServerRequestContext().getBabylonService());
            return asError(new GviError(GviErrorCode.NOT_AUTH, error));
        }
        catch (OlapRoleAuthorizationRuntimeException ex) {
            final String error = ex.getError().asMessage(queryContext.getIcCubeServerRequestContext().getBabylonService());
            return asError(new GviError(GviErrorCode.NOT_AUTH, error));
        }
    }

    /**
     * Subclasses deny by throwing; an empty body grants access to any caller that passed the
     * license check.
     */
    protected abstract void assertAccessRights(OlapRoleApplicationPermissions perms) throws OlapRoleAuthorizationException;

    protected void assertReadAccess(OlapRoleApplicationPermissions perms) throws OlapRoleAuthorizationException {
        // Shared check for operations that only read reports or dashboards.
        perms.assertReportDashboardReaderEnabled();
    }

    protected void assertWriteAccess(OlapRoleApplicationPermissions perms) throws OlapRoleAuthorizationException {
        // Shared check for operations that change reports or dashboards.
        perms.assertReportDashboardWriterEnabled();
    }

    /**
     * Runs only after the license and access checks succeed. An OlapDocsErrorException thrown here
     * is logged and returned as a GVI error by execute.
     */
    protected abstract GviResponse doExecute(GviQueryContext queryContext) throws OlapDocsErrorException;

    //----------------------------------------------------------------------------//
    //                                                                            //
    //                           >>> REPOSITORY <<<                               //
    //                                                                            //
    //----------------------------------------------------------------------------//

    @Override
    protected IOlapDocsRequestContext createRepositoryContext(GviQueryContext queryContext) {
        final IcCubeServerRequestContext serverRequestContext = queryContext.getIcCubeServerRequestContext();
        // Builds the repository context from the server request context and the inherited version
        // field, with null as the third argument.
        return new OlapReportRepositoryRequestContext(serverRequestContext, version, null);
    }

    @Override
    protected OlapDocsRepository getDocsRepository(GviQueryContext queryContext) {
        final IcCubeServerRequestContext serverRequestContext = queryContext.getIcCubeServerRequestContext();
        // The repository is looked up through the application context using the runtime form of
        // this query context.
        return serverRequestContext.getApplicationContext().getDocsRepository(queryContext.asRuntimeContext());
    }

    //----------------------------------------------------------------------------//
    //                                                                            //
    //                              >>> CONFIRMATION <<<                          //
    //                                                                            //
    //----------------------------------------------------------------------------//

    protected GviTable askForConfirmationNG() {
        // Builds a one-column, one-row table whose single OBJECT cell is the map {"existing":
        // true}.
        final GviTable table = new GviTable();

        table.addColumn(new GviColumnDescription("report-info", "OBJECT", "Report Info."));

        // A new map on every call, so callers may change the returned table without affecting
        // later calls.
        final Map<String, Object> confirmation = new HashMap<>();
        confirmation.put("existing", true);

        final GviTableRow row = new GviTableRow();
        row.addCell(confirmation);
        table.addRow(row);

        return table;
    }
}
