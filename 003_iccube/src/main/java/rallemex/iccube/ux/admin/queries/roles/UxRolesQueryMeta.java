/*
 * Serves the roles listing screen through one shared instance. It offers the toolbar actions, an
 * optional file-upload descriptor for roles files, and turns each request into a UxRolesQuery that
 * carries the request's table options. When roles are unavailable in the context, it offers no
 * actions; the upload descriptor needs three separate permission checks to pass.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.file.UxFileUploadCardinality;
import rallemex.iccube.ux.common.file.UxFileUploadMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.console.queries.upload.UxFileType;
import rallemex.iccube.ux.console.queries.upload.UxUploadFileQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxRolesQueryMeta extends UxAbstractRoleQueryMeta {
    /**
     * Shared instance used by callers; the constructor is protected, so this field is the usual
     * way to reach the meta.
     */
    public static final UxRolesQueryMeta Roles = new UxRolesQueryMeta();

    protected UxRolesQueryMeta() {
        super(UxConsoleConstants.QueryName.Roles);
    }

    @Override
    public List<UxAction> createActions(UxQueryContext context) {
        // Returns an empty mutable list rather than null, so callers can iterate or add without a
        // null check.
        if (!context.isRolesAvailable()) {
            return new ArrayList<>();
        }
        return UxArrays.asList(
                UxRefreshQueryMeta.createAction(context),
                UxCreateRoleQueryMeta.createAction(context),
                UxRolesFileQueryMeta.createAction(context),
                UxDownloadRolesFileQueryMeta.createAction(context),
                UxUploadFileQueryMeta.createActionForRoles(context)
        );
    }

    @Nullable
    @Override
    public UxFileUploadMeta createFileUpload(UxQueryContext context) {
        // All three checks must pass: this query's own authorization, the edit-roles check with a
        // null role id, and the upload query's authorization. If any fails, null is returned and
        // no upload is offered.
        if (isAuthorized(context) && context.canEditOwnsRole(null) && UxUploadFileQueryMeta.UploadFile.isAuthorized(context)) {
            UxBabylonService babylon = context.getUxBabylonService();
            String okCancel = babylon.translate("action.caption.UploadFile.ROLES.okCancel");
            // Describes a single-file upload of the ROLES file type, tagged "icc-roles", with a
            // translated OK/Cancel caption.
            return new UxFileUploadMeta(UxFileUploadCardinality.SINGLE, UxFileType.ROLES, "icc-roles", okCancel);
        }
        return null;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        UxTableOptions tableOptions = params.getTableOptions();
        // Only the request id and table options are taken from the request; no other parameter is
        // read here.
        return new UxRolesQuery(this, params.getRequestId(), tableOptions);
    }
}
